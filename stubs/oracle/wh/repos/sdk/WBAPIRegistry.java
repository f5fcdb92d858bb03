/* Stand-in for the host design tool: the registry handing out the repository API factory. */
package oracle.wh.repos.sdk;

public class WBAPIRegistry
{
  private static final APIFactory s_factory = new APIFactory();

  private WBAPIRegistry()
  {
  }

  public static APIFactory getAPIFactory()
  {
    return s_factory;
  }

  /** The API factory; this single-user stand-in holds the write lock on every object. */
  public static class APIFactory
  {
    public boolean hasWriteLock(WBContext context)
    {
      return true;
    }
  }
}
