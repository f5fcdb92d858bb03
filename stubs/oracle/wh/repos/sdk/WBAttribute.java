/* Stand-in for the host design tool: a column of a repository table, made by WBEntity.addAttribute. */
package oracle.wh.repos.sdk;

public class WBAttribute extends WBTypedElement implements WBGenericAttribute
{
  private WBEntity m_owningEntity;

  WBAttribute(WBEntity owner, String name, String dataType, int length, int precision, int scale)
  {
    super(name, dataType, length, precision, scale);
    m_owningEntity = owner;
  }

  public String getDataType()
  {
    return getDatatype();
  }

  public WBEntity getOwningEntity()
  {
    return m_owningEntity;
  }
}
