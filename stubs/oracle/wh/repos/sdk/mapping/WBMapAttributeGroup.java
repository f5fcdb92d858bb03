/* Stand-in for the host design tool: a group of an operator, with a direction and its attributes. */
package oracle.wh.repos.sdk.mapping;

import java.util.Vector;

import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;

public class WBMapAttributeGroup extends WBMapObject
{
  private WBMapOperator m_operator;
  private int m_direction;
  private Vector m_attributes = new Vector();

  WBMapAttributeGroup(WBMapOperator operator, String name, int direction)
  {
    super(name);
    m_operator = operator;
    m_direction = direction;
  }

  protected String getPropertyOperatorType()
  {
    return m_operator.getOperatorType();
  }

  protected String getPropertyLevel()
  {
    return "GROUP";
  }

  public WBMapOperator getOperator()
  {
    return m_operator;
  }

  /** 1 input, 2 output, 3 in/out. */
  public int getDirection()
  {
    return m_direction;
  }

  public WBMapAttribute createAttribute(String name)
  {
    WBMapAttribute attr = new WBMapAttribute(this, WBMapHelper.getUniqueMappableName(this, name, true));
    if (m_operator.getBoundName() != null)
      attr.setBoundName(name);   // a bound operator binds a new attribute to the column of that name
    m_attributes.addElement(attr);
    m_operator.attributeAdded(this, attr);
    return attr;
  }

  public WBMapAttribute createAttribute(String name, boolean unique)
  {
    return createAttribute(name);
  }

  public void removeAttribute(WBMapAttribute attr)
  {
    attr.disconnect();
    m_attributes.removeElement(attr);
  }

  public WBMapAttribute[] getAttributes()
  {
    WBMapAttribute[] attrs = new WBMapAttribute[m_attributes.size()];
    m_attributes.copyInto(attrs);
    return attrs;
  }

  public int getAttributeCount()
  {
    return m_attributes.size();
  }

  int indexOf(WBMapAttribute attr)
  {
    return m_attributes.indexOf(attr);
  }

  public void connectTo(WBMapAttributeGroup target) throws WBConnectionFailureException
  {
    WBMapAttribute[] attrs = getAttributes();
    for (int i = 0; i < attrs.length; i++)
      attrs[i].connectTo(target);
  }
}
