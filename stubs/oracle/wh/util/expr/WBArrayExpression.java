/* Stand-in for the host design tool: an expression over child expressions. */
package oracle.wh.util.expr;

public class WBArrayExpression extends WBExpression
{
  public WBArrayExpression(String template, WBExpression[] children)
  {
    super(template, children);
  }

  /** The children joined by the separator, e.g. ALIAS.COLUMN. */
  public WBArrayExpression(char separator, WBExpression[] children)
  {
    super(join(separator, children.length), children);
  }

  private static String join(char separator, int count)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < count; i++)
      buf.append(i == 0 ? "" : String.valueOf(separator)).append(getEscape(i));
    return buf.toString();
  }
}
