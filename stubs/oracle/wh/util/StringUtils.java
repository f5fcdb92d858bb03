/* Stand-in for the host design tool: plain string helpers. */
package oracle.wh.util;

public class StringUtils
{
  private StringUtils()
  {
  }

  /** The first maxLen characters of s (all of s if shorter); null stays null, a negative maxLen gives "". */
  public static String getTruncatedString(String s, int maxLen)
  {
    if (s == null)
    {
      return null;
    }
    if (maxLen < 0)
    {
      return "";
    }
    return (s.length() <= maxLen) ? s : s.substring(0, maxLen);
  }
}
