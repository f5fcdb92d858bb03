/* Stand-in for the host design tool: the debugger's temporary table that stages a source's rows. */
package oracle.wh.service.impl.mapping.debugger;

import oracle.wh.service.impl.mapping.generation.SqlQuery;
import oracle.wh.service.impl.mapping.generation.WBMappingGeneratorAssembler;

public class PlSqlTempStagingTable
{
  private String m_name;
  private SqlQuery m_query;

  /** name is given quoted; the table takes the query's columns. */
  public PlSqlTempStagingTable(String name, SqlQuery query)
  {
    m_name = name;
    m_query = query;
  }

  public void createTempTableObject(WBMappingGeneratorAssembler assembler, String handlerClass)
  {
    assembler.addResult(handlerClass, this);
  }

  public String toSQL()
  {
    return "CREATE GLOBAL TEMPORARY TABLE " + m_name + " ON COMMIT PRESERVE ROWS AS " + m_query.toSQL();
  }
}
