/* Stand-in for the host design tool: thrown for an unknown reconcile matching strategy name. */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class InvalidMatchingStrategyException extends CMPException
{
  public InvalidMatchingStrategyException(String message)
  {
    super(message);
  }
}
