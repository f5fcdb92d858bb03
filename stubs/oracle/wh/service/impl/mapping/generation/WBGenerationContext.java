/* Stand-in for the host design tool: the context one operator hands to the next during code generation. */
package oracle.wh.service.impl.mapping.generation;

import oracle.wh.util.expr.WBExpression;

public interface WBGenerationContext
{
  /** A copy whose lists can change without touching this context. */
  WBGenerationContext cloneContext();

  WBExpression[] getContextExpressions();

  WBExpression[] getContextAliases();
}
