/* Stand-in for the host design tool: thrown when a mapping connection cannot be made. */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class WBConnectionFailureException extends CMPException
{
  public WBConnectionFailureException(String message)
  {
    super(message);
  }
}
