/* Stand-in for the host design tool: what holds operators (a map). */
package oracle.wh.repos.sdk.mapping;

import oracle.wh.repos.sdk.CMPException;

public interface WBMapOperatorOwner
{
  WBMapOperator createOperator(boolean bound, String operatorType, String name) throws CMPException;

  WBMapOperator[] getOperators();
}
