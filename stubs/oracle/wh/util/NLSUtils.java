/* Stand-in for the host design tool: translated labels, read from NLSUtils.properties beside this class. */
package oracle.wh.util;

import java.io.InputStream;
import java.util.Properties;

public class NLSUtils
{
  private static Properties s_labels;

  private NLSUtils()
  {
  }

  /**
   * The label for key. All bundles share one file, so bundleId does not change the answer. A null
   * key gives null; an empty or unknown key (or a missing file) gives the key back.
   */
  public static String getNLSString(int bundleId, String key)
  {
    if (key == null)
    {
      return null;
    }
    String label = getLabels().getProperty(key);
    return (label == null) ? key : label;
  }

  private static synchronized Properties getLabels()
  {
    if (s_labels == null)
    {
      s_labels = new Properties();
      InputStream in = NLSUtils.class.getResourceAsStream("NLSUtils.properties");
      if (in == null)
      {
        System.err.println("NLSUtils: resource oracle/wh/util/NLSUtils.properties not found; keys are shown untranslated.");
      }
      else
      {
        try
        {
          s_labels.load(in);
        }
        catch (java.io.IOException e)
        {
          System.err.println("NLSUtils: cannot read NLSUtils.properties: " + e.getMessage());
        }
        finally
        {
          try
          {
            in.close();
          }
          catch (java.io.IOException e)
          {
            // nothing more to do
          }
        }
      }
    }
    return s_labels;
  }
}
