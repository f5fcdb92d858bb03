/* Stand-in for the host design tool: any object of a mapping (operator, group, attribute). */
package oracle.wh.repos.sdk.mapping;

import oracle.wh.repos.sdk.extended.WBExtensible;

public interface WBMappable extends WBExtensible
{
  boolean isPersistent();

  String getUOID();

  void setUOID(String uoid);
}
