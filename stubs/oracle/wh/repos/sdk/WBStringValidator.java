/* Stand-in for the host design tool: a check on a name. */
package oracle.wh.repos.sdk;

import oracle.wh.repos.sdk.exceptions.WBException;

public interface WBStringValidator
{
  void validate(String name) throws WBException;
}
