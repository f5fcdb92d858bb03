/* Stand-in for the host design tool: a DELETE of the target rows that match a query's rows. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;

import oracle.wh.util.expr.WBExpression;

public class SqlDeleteStatement extends SqlDmlStatement
{
  private ArrayList m_onIn = new ArrayList();
  private ArrayList m_onOut = new ArrayList();
  private boolean m_useNullCheck;
  private WBExpression m_condition;

  public SqlDeleteStatement(SqlQuery query)
  {
    super(query);
  }

  public void addDeleteOnInColumn(String quotedTargetColumn)
  {
    m_onIn.add(quotedTargetColumn);
  }

  public void addDeleteOnOutColumn(WBExpression expr)
  {
    m_onOut.add(expr);
  }

  /** Whether two NULLs match. */
  public void setUseNullCheck(boolean useNullCheck)
  {
    m_useNullCheck = useNullCheck;
  }

  public void setDeleteCondition(WBExpression condition)
  {
    m_condition = condition;
  }

  public String toSQL()
  {
    StringBuffer sql = new StringBuffer("DELETE " + getHintText() + "FROM " + getTargetText(true) + " WHERE EXISTS (SELECT 1 FROM (" + getQuery().toSQL() + ") " + getAlias() + " WHERE ");
    for (int i = 0; i < m_onIn.size(); i++)
    {
      String in = getTargetName() + "." + m_onIn.get(i);
      String out = ((WBExpression) m_onOut.get(i)).expand();
      sql.append(i == 0 ? "" : " AND ").append(m_useNullCheck ? "(" + in + " = " + out + " OR (" + in + " IS NULL AND " + out + " IS NULL))" : in + " = " + out);
    }
    return sql.append(")").append(m_condition == null ? "" : " AND (" + m_condition.expand() + ")").append(getErrorClause()).toString();
  }
}
