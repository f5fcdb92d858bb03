/* Stand-in for the host design tool: thrown when a property is not defined on an object. */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class PropertyNotExistException extends CMPException
{
  public PropertyNotExistException(String message)
  {
    super(message);
  }
}
