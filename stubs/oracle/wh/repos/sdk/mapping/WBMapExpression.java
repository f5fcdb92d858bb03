/* Stand-in for the host design tool: expression text whose attribute escapes name map attributes. */
package oracle.wh.repos.sdk.mapping;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WBMapExpression
{
  private static final Pattern ESCAPE = Pattern.compile("\\$\\{A[0-9]+\\}");

  private String m_text;

  public WBMapExpression(WBMapOperator owner, String text)
  {
    m_text = text;
  }

  public WBMapExpression(WBMapOperator owner, String text, boolean validate)
  {
    this(owner, text);
  }

  public String getText()
  {
    return m_text;
  }

  public WBMapAttribute[] getUsedAttributes()
  {
    Vector used = new Vector();
    Matcher m = ESCAPE.matcher(m_text);
    while (m.find())
    {
      WBMapAttribute attr = WBMapAttribute.forEscape(m.group());
      if (attr != null && !used.contains(attr))
        used.addElement(attr);
    }
    WBMapAttribute[] attrs = new WBMapAttribute[used.size()];
    used.copyInto(attrs);
    return attrs;
  }

  /** The text with each escape replaced by GROUP.ATTRIBUTE. */
  public String expand()
  {
    StringBuffer buf = new StringBuffer();
    Matcher m = ESCAPE.matcher(m_text);
    while (m.find())
    {
      WBMapAttribute attr = WBMapAttribute.forEscape(m.group());
      String name = attr == null ? m.group()
        : attr.getAttributeGroup().getPhysicalName() + "." + attr.getPhysicalName();
      m.appendReplacement(buf, Matcher.quoteReplacement(name));
    }
    m.appendTail(buf);
    return buf.toString();
  }

  public String toString()
  {
    return expand();
  }
}
