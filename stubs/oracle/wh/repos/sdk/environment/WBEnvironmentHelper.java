/* Stand-in for the host design tool: where the objects of a design are deployed. */
package oracle.wh.repos.sdk.environment;

import oracle.wh.repos.sdk.WBLocation;
import oracle.wh.repos.sdk.extended.WBExtensible;

public class WBEnvironmentHelper
{
  /** The location set in the operator's LOCATION property, or null. */
  public static WBLocation getOperatorLocation(WBExtensible operator)
  {
    Object location = operator.getProperty("LOCATION");
    return location instanceof WBLocation ? (WBLocation) location : null;
  }
}
