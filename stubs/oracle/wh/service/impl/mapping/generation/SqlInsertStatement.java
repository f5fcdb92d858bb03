/* Stand-in for the host design tool: an INSERT of a query's rows into a target table. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;

public class SqlInsertStatement extends SqlDmlStatement
{
  private boolean m_truncateErrorTable;
  private boolean m_truncateTarget;
  private boolean m_deleteTarget;
  private boolean m_remoteTarget;
  private ArrayList m_columns = new ArrayList();

  public SqlInsertStatement(SqlQuery query)
  {
    super(query);
  }

  public void setTruncateErrorTable(boolean truncate)
  {
    m_truncateErrorTable = truncate;
  }

  public void setTruncateTarget(boolean truncate)
  {
    m_truncateTarget = truncate;
  }

  public boolean isTruncateTarget()
  {
    return m_truncateTarget;
  }

  public void setDeleteTarget(boolean delete)
  {
    m_deleteTarget = delete;
  }

  public boolean isDeleteTarget()
  {
    return m_deleteTarget;
  }

  public void setRemoteTarget(boolean remote)
  {
    m_remoteTarget = remote;
  }

  public boolean isRemoteTarget()
  {
    return m_remoteTarget;
  }

  /** quotedColumn is given already quoted. */
  public void addInsertColumn(String quotedColumn)
  {
    m_columns.add(quotedColumn);
  }

  protected String getColumnList()
  {
    StringBuffer buf = new StringBuffer("(");
    for (int i = 0; i < m_columns.size(); i++)
      buf.append(i == 0 ? "" : ", ").append(m_columns.get(i));
    return buf.append(")").toString();
  }

  protected boolean hasColumns()
  {
    return !m_columns.isEmpty();
  }

  public String toSQL()
  {
    return "INSERT " + getHintText() + "INTO " + getTargetText(false) + " " + getColumnList() + " " + getQuery().toSQL() + getErrorClause();
  }
}
