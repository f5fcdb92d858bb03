/* Stand-in for the host design tool: a mapping that cannot be generated. */
package oracle.wh.service.impl.mapping.generation;

public class WBMappingAnalysisException extends Exception
{
  public WBMappingAnalysisException(String message)
  {
    super(message);
  }
}
