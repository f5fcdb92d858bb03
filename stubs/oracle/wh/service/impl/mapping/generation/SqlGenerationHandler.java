/* Stand-in for the host design tool: a generator of an operator's SQL code. */
package oracle.wh.service.impl.mapping.generation;

import oracle.wh.repos.sdk.CMPException;

public interface SqlGenerationHandler
{
  boolean isHandlerSupported(String handlerClass, int direction) throws CMPException;

  void prepareOutputContext(String handlerClass, WBGenerationContext[] inputContexts, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException;

  String[] getStepTypes(String handlerClass) throws CMPException;
}
