/* Stand-in for the host design tool: a SELECT: FROM items, context expressions with their aliases, hints. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;

import oracle.wh.util.expr.WBExpression;

public class SqlQuery implements WBGenerationContext
{
  private boolean m_ansiSyntax;
  private ArrayList m_from = new ArrayList();
  private ArrayList m_fromAliases = new ArrayList();
  private ArrayList m_exprs = new ArrayList();
  private ArrayList m_aliases = new ArrayList();
  private ArrayList m_hints = new ArrayList();
  private ArrayList m_orderBy = new ArrayList();
  private WBExpression m_dataProviderName;
  private WBExpression m_rootDataProviderName;
  private boolean m_rowKeyEnabled;
  private WBExpression m_rowKeyExpr;
  private String m_rowKeyAlias;

  public void setANSISQLSyntax(boolean ansi)
  {
    m_ansiSyntax = ansi;
  }

  public void addFromClauseTable(RelationalSourceTarget table, WBExpression alias, WBGenerationMessageLog logger)
  {
    m_from.add(table);
    m_fromAliases.add(alias);
  }

  /** An inline view. */
  public void addFromClauseQuery(SqlQuery query, WBExpression alias)
  {
    m_from.add(query);
    m_fromAliases.add(alias);
  }

  public void setDataProviderName(WBExpression name)
  {
    m_dataProviderName = name;
  }

  public void setRootDataProviderName(WBExpression name)
  {
    m_rootDataProviderName = name;
  }

  public void addContextExpression(WBExpression expr, WBExpression alias)
  {
    m_exprs.add(expr);
    m_aliases.add(alias);
  }

  public WBExpression[] getContextExpressions()
  {
    return (WBExpression[]) m_exprs.toArray(new WBExpression[m_exprs.size()]);
  }

  public WBExpression[] getContextAliases()
  {
    return (WBExpression[]) m_aliases.toArray(new WBExpression[m_aliases.size()]);
  }

  /** Replaces the expressions, without aliases; null clears expressions and aliases. */
  public void setContextExpressions(WBExpression[] exprs)
  {
    m_exprs.clear();
    m_aliases.clear();
    for (int i = 0; exprs != null && i < exprs.length; i++)
      addContextExpression(exprs[i], null);
  }

  public void setColumnAliases(WBExpression[] aliases)
  {
    m_aliases.clear();
    for (int i = 0; i < aliases.length; i++)
      m_aliases.add(aliases[i]);
  }

  public void addHint(WBExpression hint)
  {
    m_hints.add(hint);
  }

  public void addOrderBy(WBExpression expr)
  {
    m_orderBy.add(expr);
  }

  public boolean contextContainsOrderBy()
  {
    return !m_orderBy.isEmpty();
  }

  public void setRowKeyEnabled(boolean enabled)
  {
    m_rowKeyEnabled = enabled;
  }

  /** quotedAlias is given already quoted. */
  public void setRowKeyExpression(WBExpression expr, String quotedAlias)
  {
    m_rowKeyExpr = expr;
    m_rowKeyAlias = quotedAlias;
  }

  public WBGenerationContext cloneContext()
  {
    SqlQuery copy = new SqlQuery();
    copy.m_ansiSyntax = m_ansiSyntax;
    copy.m_from.addAll(m_from);
    copy.m_fromAliases.addAll(m_fromAliases);
    copy.m_exprs.addAll(m_exprs);
    copy.m_aliases.addAll(m_aliases);
    copy.m_hints.addAll(m_hints);
    copy.m_orderBy.addAll(m_orderBy);
    copy.m_dataProviderName = m_dataProviderName;
    copy.m_rootDataProviderName = m_rootDataProviderName;
    copy.m_rowKeyEnabled = m_rowKeyEnabled;
    copy.m_rowKeyExpr = m_rowKeyExpr;
    copy.m_rowKeyAlias = m_rowKeyAlias;
    return copy;
  }

  public String toSQL()
  {
    StringBuffer sql = new StringBuffer("SELECT ").append(SqlDmlStatement.hintText(m_hints));
    for (int i = 0; i < m_exprs.size(); i++)
    {
      WBExpression alias = (WBExpression) m_aliases.get(i);
      sql.append(i == 0 ? "" : ", ").append(((WBExpression) m_exprs.get(i)).expand()).append(alias == null ? "" : " " + alias.expand());
    }
    if (m_rowKeyEnabled && m_rowKeyExpr != null)
      sql.append(m_exprs.isEmpty() ? "" : ", ").append(m_rowKeyExpr.expand()).append(" ").append(m_rowKeyAlias);
    sql.append(" FROM ");
    for (int i = 0; i < m_from.size(); i++)
    {
      Object item = m_from.get(i);
      sql.append(i == 0 ? "" : ", ").append(item instanceof SqlQuery ? "(" + ((SqlQuery) item).toSQL() + ")" : ((RelationalSourceTarget) item).toSQL())
        .append(" ").append(((WBExpression) m_fromAliases.get(i)).expand());
    }
    for (int i = 0; i < m_orderBy.size(); i++)
      sql.append(i == 0 ? " ORDER BY " : ", ").append(((WBExpression) m_orderBy.get(i)).expand());
    return sql.toString();
  }
}
