/* Stand-in for the host design tool: constants of the code generator. */
package oracle.wh.service.impl.mapping.generation;

import oracle.wh.util.expr.WBExpression;
import oracle.wh.util.expr.WBLiteralExpression;

public interface MapGenerationConstants
{
  /** The one expression given for an attribute that nothing feeds (compared by identity). */
  WBExpression NULL_EXPRESSION = new WBLiteralExpression("NULL");
}
