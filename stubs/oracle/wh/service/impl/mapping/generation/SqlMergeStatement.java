/* Stand-in for the host design tool: a MERGE of a query's rows into a target table. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;

import oracle.wh.util.expr.WBExpression;

public class SqlMergeStatement extends SqlInsertStatement
{
  private String m_loadType;
  private ArrayList m_onIn = new ArrayList();
  private ArrayList m_onOut = new ArrayList();
  private WBExpression m_condition;
  private ArrayList m_insertValues = new ArrayList();
  private ArrayList m_updateColumns = new ArrayList();
  private ArrayList m_updateValues = new ArrayList();
  private boolean m_is10g;

  public SqlMergeStatement(SqlQuery query)
  {
    super(query);
  }

  public void setLoadType(String loadType)
  {
    m_loadType = loadType;
  }

  public void addMergeOnInColumn(String quotedTargetColumn)
  {
    m_onIn.add(quotedTargetColumn);
  }

  public void addMergeOnOutColumn(WBExpression expr)
  {
    m_onOut.add(expr);
  }

  public void setMergeCondition(WBExpression condition)
  {
    m_condition = condition;
  }

  public void addInsertExpressionAlias(WBExpression value)
  {
    m_insertValues.add(value);
  }

  public void addUpdateColumn(String quotedTargetColumn)
  {
    m_updateColumns.add(quotedTargetColumn);
  }

  public void addUpdateExpression(WBExpression value)
  {
    m_updateValues.add(value);
  }

  public void setIs10g(boolean is10g)
  {
    m_is10g = is10g;
  }

  public String toSQL()
  {
    StringBuffer sql = new StringBuffer("MERGE " + getHintText() + "INTO " + getTargetText(true) + " USING (" + getQuery().toSQL() + ") " + getAlias() + " ON (");
    for (int i = 0; i < m_onIn.size(); i++)
      sql.append(i == 0 ? "" : " AND ").append(getTargetName() + "." + m_onIn.get(i) + " = " + ((WBExpression) m_onOut.get(i)).expand());
    sql.append(m_condition == null ? "" : " AND (" + m_condition.expand() + ")").append(")");
    for (int i = 0; i < m_updateColumns.size(); i++)
      sql.append(i == 0 ? " WHEN MATCHED THEN UPDATE SET " : ", ").append(m_updateColumns.get(i) + " = " + ((WBExpression) m_updateValues.get(i)).expand());
    if (hasColumns())
    {
      sql.append(" WHEN NOT MATCHED THEN INSERT " + getColumnList() + " VALUES (");
      for (int i = 0; i < m_insertValues.size(); i++)
        sql.append(i == 0 ? "" : ", ").append(((WBExpression) m_insertValues.get(i)).expand());
      sql.append(")");
    }
    return sql.append(getErrorClause()).toString();
  }
}
