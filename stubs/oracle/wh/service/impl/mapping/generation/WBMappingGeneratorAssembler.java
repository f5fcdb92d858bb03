/* Stand-in for the host design tool: collects, per handler, what the operators' generators produce. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;
import java.util.Hashtable;

public class WBMappingGeneratorAssembler
{
  private String m_generationType;
  private Hashtable m_results = new Hashtable();

  /** generationType is e.g. "TYPE_PLSQL_CODEGEN" or "TYPE_DEBUG_CODEGEN". */
  public WBMappingGeneratorAssembler(String generationType)
  {
    m_generationType = generationType;
  }

  public String getGenerationType()
  {
    return m_generationType;
  }

  public void addResult(String handlerClass, Object result)
  {
    getResults(handlerClass).add(result);
  }

  /** The handler's results in the order they were added. */
  public ArrayList getResults(String handlerClass)
  {
    ArrayList results = (ArrayList) m_results.get(handlerClass);
    if (results == null)
      m_results.put(handlerClass, results = new ArrayList());
    return results;
  }
}
