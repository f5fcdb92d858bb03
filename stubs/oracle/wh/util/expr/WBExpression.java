/* Stand-in for the host design tool: an expression tree, a template whose &k escapes stand for child k. */
package oracle.wh.util.expr;

public abstract class WBExpression implements Cloneable
{
  private String m_template;
  private WBExpression[] m_children;
  private String m_type;

  protected WBExpression(String template, WBExpression[] children)
  {
    m_template = template;
    m_children = children == null ? new WBExpression[0] : children;
  }

  public static String getEscape(int k)
  {
    return "&" + k;
  }

  public String getTemplate()
  {
    return m_template;
  }

  public void setTemplate(String template)
  {
    m_template = template;
  }

  public int getChildCount()
  {
    return m_children.length;
  }

  public WBExpression getChild(int k)
  {
    return m_children[k];
  }

  public void setType(String type)
  {
    m_type = type;
  }

  /** Whether this expression, or with deep one of its descendants, has the type. */
  public boolean isOfType(String type, boolean deep)
  {
    if (type.equals(m_type))
      return true;
    for (int i = 0; deep && i < m_children.length; i++)
    {
      if (m_children[i] != null && m_children[i].isOfType(type, true))
        return true;
    }
    return false;
  }

  /** The SQL text: the template with each &k replaced by child k's text (the longest k that names a child). */
  public String expand()
  {
    StringBuffer buf = new StringBuffer();
    int i = 0;
    while (i < m_template.length())
    {
      int end = i + 1;
      while (m_template.charAt(i) == '&' && end < m_template.length() && Character.isDigit(m_template.charAt(end)))
        end++;
      while (end > i + 2 && Integer.parseInt(m_template.substring(i + 1, end)) >= m_children.length)
        end--;
      if (end > i + 1 && Integer.parseInt(m_template.substring(i + 1, end)) < m_children.length)
      {
        WBExpression child = m_children[Integer.parseInt(m_template.substring(i + 1, end))];
        buf.append(child == null ? "" : child.expand());
        i = end;
      }
      else
        buf.append(m_template.charAt(i++));
    }
    return buf.toString();
  }

  /** A deep copy of the tree of the same classes; the stand-in keeps no parent links, so the flag changes nothing. */
  public WBExpression fullClone(boolean keepParent)
  {
    try
    {
      WBExpression copy = (WBExpression) clone();
      copy.m_children = new WBExpression[m_children.length];
      for (int i = 0; i < m_children.length; i++)
        copy.m_children[i] = m_children[i] == null ? null : m_children[i].fullClone(keepParent);
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String toString()
  {
    return expand();
  }
}
