/* Stand-in for the host design tool: a name (alias, provider or owner name), rendered as given. */
package oracle.wh.service.impl.codetemplate;

import oracle.wh.util.expr.WBExpression;

public class WBNameExpression extends WBExpression
{
  public WBNameExpression(String name)
  {
    super(name, null);
  }

  public String getName()
  {
    return getTemplate();
  }
}
