/* Stand-in for the host design tool: global feature switches. */
package oracle.wh.repos.sdk;

public class WBFeatureManager
{
  private static boolean s_orphanManagementEnabled = true;

  private WBFeatureManager()
  {
  }

  public static boolean isOrphanManagementEnabled()
  {
    return s_orphanManagementEnabled;
  }

  public static void setOrphanManagementEnabled(boolean enabled)
  {
    s_orphanManagementEnabled = enabled;
  }
}
