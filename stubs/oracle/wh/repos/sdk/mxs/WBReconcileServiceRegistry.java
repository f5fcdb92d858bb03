/* Stand-in for the host design tool: the reconcile service's factory of matching strategies. */
package oracle.wh.repos.sdk.mxs;

import oracle.wh.repos.sdk.exceptions.InvalidMatchingStrategyException;

public class WBReconcileServiceRegistry
{
  public static final String MATCH_BY_OBJECT_ID = "MATCH_BY_OBJECT_ID";
  public static final String MATCH_BY_OBJECT_NAME = "MATCH_BY_OBJECT_NAME";
  public static final String MATCH_BY_OBJECT_POSITION = "MATCH_BY_OBJECT_POSITION";

  public WBReconcileServiceRegistry()
  {
  }

  public WBMatchingStrategy createMatchingStrategy(String sourceType, String targetType, String strategyName)
    throws InvalidMatchingStrategyException
  {
    if (MATCH_BY_OBJECT_ID.equals(strategyName) || MATCH_BY_OBJECT_NAME.equals(strategyName)
        || MATCH_BY_OBJECT_POSITION.equals(strategyName))
    {
      return new WBMatchingStrategy(sourceType, targetType, strategyName);
    }
    throw new InvalidMatchingStrategyException("Unknown matching strategy " + strategyName
                                               + " for " + sourceType + " to " + targetType + ".");
  }
}
