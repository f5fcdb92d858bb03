/* Stand-in for the host design tool: a map generated from a data rule. */
package oracle.wh.repos.sdk.businessRule;

import oracle.wh.repos.sdk.mapping.WBMap;

public class WBDataRuleMap extends WBMap
{
  public WBDataRuleMap(String name)
  {
    super(name);
  }
}
