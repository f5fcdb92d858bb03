/*
 * Checks on sequences (NEXTVAL expressions, typed ETYPE_SEQUENCE) in generated queries.
 */
package oracle.wh.service.impl.mapping.component;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.service.impl.mapping.generation.SqlQuery;
import oracle.wh.service.impl.mapping.generation.WBGenerationContext;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingAnalysisException;
import oracle.wh.util.expr.WBExpression;

public class Sequence
{
  /** Error: a sequence in a query that has an ORDER BY (the database rejects it). */
  public static final int SEQUENCE_WITH_ORDER_BY = 2781;

  /** Logs a sequence used in an ordered query. */
  public static void doSequenceValidation(WBGenerationContext context, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
  {
    if (!(context instanceof SqlQuery) || !((SqlQuery) context).contextContainsOrderBy())
      return;
    WBExpression[] exprs = context.getContextExpressions();
    for (int i = 0; i < exprs.length; i++)
    {
      if (exprs[i].isOfType("ETYPE_SEQUENCE", true))
        logger.error(SEQUENCE_WITH_ORDER_BY, new String[] {exprs[i].expand()});
    }
  }
}
