/* Stand-in for the host design tool: a column of a repository table, made by WBEntity.addAttribute. */
package oracle.wh.repos.sdk;

public class WBAttribute extends WBElement implements WBGenericAttribute
{
  private WBEntity m_owningEntity;
  private String m_dataType;
  private int m_length;
  private int m_precision;
  private int m_scale;

  WBAttribute(WBEntity owner, String name, String dataType, int length, int precision, int scale)
  {
    super(name);
    m_owningEntity = owner;
    m_dataType = dataType;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
  }

  public String getDataType()
  {
    return m_dataType;
  }

  public int getLength()
  {
    return m_length;
  }

  public int getPrecision()
  {
    return m_precision;
  }

  public int getScale()
  {
    return m_scale;
  }

  public WBEntity getOwningEntity()
  {
    return m_owningEntity;
  }
}
