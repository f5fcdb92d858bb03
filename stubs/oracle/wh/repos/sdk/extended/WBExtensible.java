/* Stand-in for the host design tool: an object that holds properties. */
package oracle.wh.repos.sdk.extended;

public interface WBExtensible
{
  boolean isPropertyDefined(String name);

  Object getProperty(String name);

  void setProperty(String name, Object value);
}
