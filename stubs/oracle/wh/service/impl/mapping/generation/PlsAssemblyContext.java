/* Stand-in for the host design tool: the PL/SQL steps run before and after an operator's batch load. */
package oracle.wh.service.impl.mapping.generation;

import java.util.ArrayList;

import oracle.wh.service.impl.codetemplate.PlSqlFullTemplate;
import oracle.wh.service.impl.codetemplate.WBNameExpression;

public class PlsAssemblyContext
{
  private ArrayList m_pre = new ArrayList();
  private ArrayList m_post = new ArrayList();

  public void addPreBatchStatement(WBNameExpression owner, PlSqlFullTemplate step)
  {
    m_pre.add(new Object[] {owner, step});
  }

  public void addPostBatchStatement(WBNameExpression owner, PlSqlFullTemplate step)
  {
    m_post.add(new Object[] {owner, step});
  }

  /** The steps before (pre) or after the batch in order, each headed "-- NAME (owner)". */
  public String toSQL(boolean pre)
  {
    ArrayList steps = pre ? m_pre : m_post;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < steps.size(); i++)
    {
      Object[] step = (Object[]) steps.get(i);
      PlSqlFullTemplate template = (PlSqlFullTemplate) step[1];
      buf.append("-- ").append(template.getName()).append(" (").append(((WBNameExpression) step[0]).getName()).append(")\n")
        .append(template.toSQL()).append("\n");
    }
    return buf.toString();
  }
}
