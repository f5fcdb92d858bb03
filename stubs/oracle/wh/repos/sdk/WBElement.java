/* Stand-in for the host design tool: a design repository element with its names and UOID. */
package oracle.wh.repos.sdk;

public class WBElement
{
  private static int s_lastId = 0;

  private String m_name;
  private String m_physicalName;
  private String m_logicalName;
  private String m_uoid;
  private WBContext m_context;

  public WBElement(String name)
  {
    m_name = name;
    m_physicalName = name;
    m_logicalName = name;
    m_uoid = "E" + (++s_lastId);
    m_context = new WBContext(this);
  }

  public String getName()
  {
    return m_name;
  }

  public String getPhysicalName()
  {
    return m_physicalName;
  }

  public void setPhysicalName(String name)
  {
    m_physicalName = name;
  }

  public String getLogicalName()
  {
    return m_logicalName;
  }

  public void setLogicalName(String name)
  {
    m_logicalName = name;
  }

  public String getUOID()
  {
    return m_uoid;
  }

  public WBContext getContext()
  {
    return m_context;
  }

  public String toString()
  {
    return m_physicalName;
  }
}
