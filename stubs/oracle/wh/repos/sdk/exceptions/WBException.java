/* Stand-in for the host design tool: the checked exception a validator throws for a rejected name. */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class WBException extends CMPException
{
  public WBException(String message)
  {
    super(message);
  }
}
