/*
 * Checks a target operator's partition exchange loading (PEL) setting against the statement
 * generated to load it.
 */
package oracle.wh.service.impl.mapping.component.entity;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.service.impl.mapping.generation.SqlInsertStatement;
import oracle.wh.service.impl.mapping.generation.SqlMergeStatement;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingAnalysisException;

public class ValidatePEL
{
  /** With PARTITION_EXCHANGE_LOADING on, the load must be a plain INSERT into a local table. */
  public static void validatePEL(EntityGenerationDelegate op, WBGenerationMessageLog logger, SqlInsertStatement statement) throws CMPException, WBMappingAnalysisException
  {
    if (op.getBooleanProperty(op, "PARTITION_EXCHANGE_LOADING")
        && (statement instanceof SqlMergeStatement || op.getAccessInfo(op.getAttributeGroups(3)[0]).hasDatabaseLink()))
      logger.error(EntityConstants.PEL_NOT_SUPPORTED, new String[] {op.getName()});
  }
}
