/* Stand-in for the host design tool: what the INSERT, MERGE and DELETE statements share. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;

import oracle.wh.util.expr.WBExpression;

public abstract class SqlDmlStatement
{
  private SqlQuery m_query;
  private RelationalSourceTarget m_target;
  private String m_operatorType;
  private String m_errorTableName;
  private String m_maxErrors;
  private ArrayList m_hints = new ArrayList();
  private boolean m_is10gR2;
  private WBExpression m_alias;

  /** The statement reads the query when it renders, so later changes to the query show. */
  protected SqlDmlStatement(SqlQuery query)
  {
    m_query = query;
  }

  public SqlQuery getQuery()
  {
    return m_query;
  }

  public void setTarget(RelationalSourceTarget target)
  {
    m_target = target;
  }

  public void setOperatorType(String operatorType)
  {
    m_operatorType = operatorType;
  }

  public void setErrorTableName(String name)
  {
    m_errorTableName = name;
  }

  /** Empty or null: no limit. */
  public void setMaxErrors(String maxErrors)
  {
    m_maxErrors = maxErrors;
  }

  public void addHint(WBExpression hint)
  {
    m_hints.add(hint);
  }

  public void setIs10gR2(boolean is10gR2)
  {
    m_is10gR2 = is10gR2;
  }

  public void setStatementAlias(WBExpression alias)
  {
    m_alias = alias;
  }

  protected String getAlias()
  {
    return m_alias.expand();
  }

  /** The target's access name, then its name expression when withName. */
  protected String getTargetText(boolean withName)
  {
    return m_target.getAccessName() + (withName ? " " + getTargetName() : "");
  }

  protected String getTargetName()
  {
    return m_target.getNameExpression().expand();
  }

  protected String getHintText()
  {
    return hintText(m_hints);
  }

  /** The hints as one optimizer comment and a space, or "" when there is none. */
  static String hintText(ArrayList hints)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < hints.size(); i++)
      buf.append(i == 0 ? "/*+ " : " ").append(((WBExpression) hints.get(i)).expand());
    return hints.isEmpty() ? "" : buf.append(" */ ").toString();
  }

  /** DML error logging (10gR2) when an error table is set. */
  protected String getErrorClause()
  {
    if (m_errorTableName == null || !m_is10gR2)
      return "";
    boolean limit = m_maxErrors != null && m_maxErrors.length() > 0;
    return " LOG ERRORS INTO \"" + m_errorTableName + "\" REJECT LIMIT " + (limit ? m_maxErrors : "UNLIMITED");
  }

  public abstract String toSQL();
}
