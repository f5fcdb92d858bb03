/* Stand-in for the host design tool: the role a dimension plays in a cube. */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBElement;

public class WBDimensionRole extends WBElement
{
  public WBDimensionRole(String name)
  {
    super(name);
  }
}
