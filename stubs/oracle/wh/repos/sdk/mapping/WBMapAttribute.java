/* Stand-in for the host design tool: an attribute of a group, with its type, expression and connections. */
package oracle.wh.repos.sdk.mapping;

import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;

public class WBMapAttribute extends WBMapObject
{
  private static int s_lastEscape = 0;
  private static Hashtable s_byEscape = new Hashtable();

  private WBMapAttributeGroup m_group;
  private String m_escape;
  private String m_dataType;
  private int m_length;
  private int m_precision;
  private int m_scale;
  private WBMapExpression m_expression;
  private boolean[] m_connectionAllowed = {true, true, true};
  private Vector m_upstream = new Vector();
  private Vector m_downstream = new Vector();
  private Vector m_mirrors = new Vector();

  WBMapAttribute(WBMapAttributeGroup group, String name)
  {
    super(name);
    m_group = group;
    m_escape = "${A" + (++s_lastEscape) + "}";
    s_byEscape.put(m_escape, this);
  }

  static WBMapAttribute forEscape(String escape)
  {
    return (WBMapAttribute) s_byEscape.get(escape);
  }

  protected String getPropertyOperatorType()
  {
    return m_group.getOperator().getOperatorType();
  }

  protected String getPropertyLevel()
  {
    return "ATTRIBUTE";
  }

  public WBMapAttributeGroup getAttributeGroup()
  {
    return m_group;
  }

  /** The direction of its group. */
  public int getDirection()
  {
    return m_group.getDirection();
  }

  /** Index of the attribute in its group. */
  public int getPosition()
  {
    return m_group.indexOf(this);
  }

  /** The token that names this attribute inside expression text. */
  public String getExpressionEscape()
  {
    return m_escape;
  }

  public WBMapExpression getExpression()
  {
    return m_expression;
  }

  public void setExpression(WBMapExpression expression)
  {
    m_expression = expression;
  }

  public String getDataType()
  {
    return m_dataType;
  }

  public void setDataType(String dataType)
  {
    m_dataType = dataType;
    for (int i = 0; i < m_mirrors.size(); i++)
      ((WBMapAttribute) m_mirrors.elementAt(i)).setDataType(dataType);
  }

  public void setDataType(String dataType, int precision, int scale, int length, int fractionalPrecision)
  {
    setDataType(dataType);
    setPrecision(precision);
    setScale(scale);
    setLength(length);
  }

  public int getLength()
  {
    return m_length;
  }

  public void setLength(int length)
  {
    m_length = length;
    for (int i = 0; i < m_mirrors.size(); i++)
      ((WBMapAttribute) m_mirrors.elementAt(i)).setLength(length);
  }

  public int getPrecision()
  {
    return m_precision;
  }

  public void setPrecision(int precision)
  {
    m_precision = precision;
    for (int i = 0; i < m_mirrors.size(); i++)
      ((WBMapAttribute) m_mirrors.elementAt(i)).setPrecision(precision);
  }

  public int getScale()
  {
    return m_scale;
  }

  public void setScale(int scale)
  {
    m_scale = scale;
    for (int i = 0; i < m_mirrors.size(); i++)
      ((WBMapAttribute) m_mirrors.elementAt(i)).setScale(scale);
  }

  /** A mirror (an output made for this input) takes the logical name too. */
  public void setLogicalName(String name)
  {
    super.setLogicalName(name);
    for (int i = 0; i < m_mirrors.size(); i++)
      ((WBMapAttribute) m_mirrors.elementAt(i)).setLogicalName(name);
  }

  void addMirror(WBMapAttribute mirror)
  {
    m_mirrors.addElement(mirror);
  }

  /** Direction 1: connections into the attribute; 2: connections out of it. */
  public void setConnectionAllowed(int direction, boolean allowed)
  {
    m_connectionAllowed[direction] = allowed;
  }

  public void connectTo(WBMapAttribute target) throws WBConnectionFailureException
  {
    if (!m_connectionAllowed[2] || !target.m_connectionAllowed[1])
      throw new WBConnectionFailureException("Connection not allowed: " + WBMapHelper.getMappableFullName(this)
        + " -> " + WBMapHelper.getMappableFullName(target));
    m_downstream.addElement(target);
    target.m_upstream.addElement(this);
    if (target.m_dataType == null)
      target.setDataType(m_dataType, m_precision, m_scale, m_length, 0);
  }

  /** Creates an attribute like this one in the target group and connects to it, which gives it this one's type. */
  public void connectTo(WBMapAttributeGroup target) throws WBConnectionFailureException
  {
    WBMapAttribute attr = target.createAttribute(getPhysicalName());
    attr.setLogicalName(getLogicalName());
    connectTo(attr);
  }

  void disconnect()
  {
    for (int i = 0; i < m_upstream.size(); i++)
      ((WBMapAttribute) m_upstream.elementAt(i)).m_downstream.removeElement(this);
    for (int i = 0; i < m_downstream.size(); i++)
      ((WBMapAttribute) m_downstream.elementAt(i)).m_upstream.removeElement(this);
    m_upstream.clear();
    m_downstream.clear();
  }

  /** 1: the attributes feeding this one; 2: the attributes it feeds. */
  public WBMappable[] getConnectedMappable(int direction)
  {
    Vector found = direction == 1 ? m_upstream : m_downstream;
    WBMappable[] mappables = new WBMappable[found.size()];
    found.copyInto(mappables);
    return mappables;
  }
}
