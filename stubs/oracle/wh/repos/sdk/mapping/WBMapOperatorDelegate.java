/* Stand-in for the host design tool: the base of operator delegates; it knows its operator and its properties. */
package oracle.wh.repos.sdk.mapping;

import oracle.wh.repos.sdk.extended.WBExtensible;

public class WBMapOperatorDelegate implements WBExtensible
{
  private WBMapOperator m_operator;

  public void setOperator(WBMapOperator operator)
  {
    m_operator = operator;
  }

  public WBMapOperator getOperator()
  {
    return m_operator;
  }

  public WBMapAttributeGroup[] getAttributeGroups(int direction)
  {
    return m_operator.getAttributeGroups(direction);
  }

  public boolean isPropertyDefined(String name)
  {
    return m_operator.isPropertyDefined(name);
  }

  public Object getProperty(String name)
  {
    return m_operator.getProperty(name);
  }

  public void setProperty(String name, Object value)
  {
    m_operator.setProperty(name, value);
  }
}
