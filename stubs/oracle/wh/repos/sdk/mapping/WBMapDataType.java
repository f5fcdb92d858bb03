/* Stand-in for the host design tool: which size settings a data type takes. */
package oracle.wh.repos.sdk.mapping;

public class WBMapDataType
{
  public static boolean isPrecisionAllowed(String type)
  {
    return "NUMBER".equals(type) || "FLOAT".equals(type) || "TIMESTAMP".equals(type);
  }

  public static boolean isScaleAllowed(String type)
  {
    return "NUMBER".equals(type);
  }

  public static boolean isLengthAllowed(String type)
  {
    return type != null && (type.endsWith("CHAR") || type.endsWith("CHAR2") || "RAW".equals(type));
  }
}
