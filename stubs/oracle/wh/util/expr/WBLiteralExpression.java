/* Stand-in for the host design tool: literal SQL text. */
package oracle.wh.util.expr;

public class WBLiteralExpression extends WBExpression
{
  public WBLiteralExpression(String text)
  {
    super(text, null);
  }
}
