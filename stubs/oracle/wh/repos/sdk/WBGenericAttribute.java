/* Stand-in for the host design tool: anything that can serve as a column of a repository object. */
package oracle.wh.repos.sdk;

public interface WBGenericAttribute
{
  String getPhysicalName();
}
