/* Stand-in for the host design tool: a deployment location with its type. */
package oracle.wh.repos.sdk;

public class WBLocation extends WBElement
{
  public static final String DEFAULT_TYPE = "Database";

  private String m_locType;

  public WBLocation(String name)
  {
    this(name, DEFAULT_TYPE);
  }

  public WBLocation(String name, String locType)
  {
    super(name);
    m_locType = (locType == null) ? DEFAULT_TYPE : locType;
  }

  public String getLocType()
  {
    return m_locType;
  }

}
