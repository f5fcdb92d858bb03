/* Stand-in for the host design tool: string helpers measuring names in UTF-8 bytes. */
package oracle.wh.repos.sdk;

import java.nio.charset.StandardCharsets;

public class CommonUtilities
{
  private static final CommonUtilities s_instance = new CommonUtilities();

  private CommonUtilities()
  {
  }

  public static CommonUtilities getInstance()
  {
    return s_instance;
  }

  /** The number of UTF-8 bytes of s; 0 for null. */
  public int getByteLength(String s)
  {
    return (s == null) ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
  }

  /** The longest prefix of s (whole characters) that fits in maxBytes UTF-8 bytes; null stays null. */
  public String getByteLengthString(String s, int maxBytes)
  {
    if (s == null)
    {
      return null;
    }
    int bytes = 0;
    int end = 0;
    while (end < s.length())
    {
      int cp = s.codePointAt(end);
      int cpBytes = (cp < 0x80) ? 1 : (cp < 0x800) ? 2 : (cp < 0x10000) ? 3 : 4;
      if (bytes + cpBytes > maxBytes)
      {
        break;
      }
      bytes += cpBytes;
      end += Character.charCount(cp);
    }
    return s.substring(0, end);
  }
}
