/* Stand-in for the host design tool: a handle to a repository element. */
package oracle.wh.repos.sdk;

public class WBContext
{
  private WBElement m_element;

  public WBContext(WBElement element)
  {
    m_element = element;
  }

  public String getUOID()
  {
    return m_element.getUOID();
  }

  public WBElement instantiate()
  {
    return m_element;
  }
}
