/* Stand-in for the host design tool: property access, names and connection queries for map objects. */
package oracle.wh.repos.sdk.mapping;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.exceptions.PropertyNotExistException;
import oracle.wh.repos.sdk.extended.WBExtensible;

public class WBMapHelper
{
  public static boolean isPropertyDefined(WBExtensible obj, String prop)
  {
    return obj.isPropertyDefined(prop);
  }

  /** Whether operators of the type define the property. */
  public static boolean isPropertyDefined(String operatorType, String prop)
  {
    return WBMapPropertyTable.isDefined(operatorType, "OPERATOR", prop);
  }

  /** The value as text (an expression expanded); null when there is none. */
  public static String getStringProperty(WBExtensible obj, String prop) throws CMPException
  {
    Object value = obj.getProperty(prop);
    return value == null ? null : value.toString();
  }

  public static boolean getBooleanProperty(WBExtensible obj, String prop) throws CMPException
  {
    Object value = obj.getProperty(prop);
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue();
    return value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("YES"));
  }

  public static int getIntProperty(WBExtensible obj, String prop) throws CMPException
  {
    Object value = obj.getProperty(prop);
    if (value == null)
      throw new PropertyNotExistException("Property " + prop + " has no value");
    try
    {
      return Integer.parseInt(value.toString().trim());
    }
    catch (NumberFormatException e)
    {
      throw new CMPException("Property " + prop + " is not a number: " + value);
    }
  }

  public static void setStringProperty(WBExtensible obj, String prop, String value) throws CMPException
  {
    obj.setProperty(prop, value);
  }

  public static void setBooleanProperty(WBExtensible obj, String prop, boolean value) throws CMPException
  {
    obj.setProperty(prop, Boolean.valueOf(value));
  }

  public static void setExpressionProperty(WBExtensible obj, String prop, WBMapExpression expr) throws CMPException
  {
    obj.setProperty(prop, expr);
  }

  public static String getMappableFullName(WBMappable m)
  {
    return getMappableFullName(m, false);
  }

  /** OPERATOR.GROUP.ATTRIBUTE, with logical names when asked. */
  public static String getMappableFullName(WBMappable m, boolean logical)
  {
    WBMapObject obj = (WBMapObject) m;
    String name = logical ? obj.getLogicalName() : obj.getPhysicalName();
    if (m instanceof WBMapAttribute)
      return getMappableFullName(((WBMapAttribute) m).getAttributeGroup(), logical) + "." + name;
    if (m instanceof WBMapAttributeGroup)
      return getMappableFullName(((WBMapAttributeGroup) m).getOperator(), logical) + "." + name;
    return name;
  }

  /** A name starting with base that no operator of the owner has. */
  public static String getUniqueOperatorName(WBMapOperatorOwner owner, String base)
  {
    return unique(owner.getOperators(), base, true);
  }

  /** A name starting with base that no child of the owner (groups of an operator, attributes of a group) has. */
  public static String getUniqueMappableName(WBMappable owner, String base, boolean physical)
  {
    WBMapObject[] children = owner instanceof WBMapOperator ? (WBMapObject[]) ((WBMapOperator) owner).getAttributeGroups()
      : owner instanceof WBMapAttributeGroup ? (WBMapObject[]) ((WBMapAttributeGroup) owner).getAttributes()
      : (WBMapObject[]) ((WBMap) owner).getOperators();
    return unique(children, base, physical);
  }

  public static String getUnique2PartMappableName(WBMappable owner, String part1, String part2, boolean physical)
  {
    return getUniqueMappableName(owner, join(part1, part2), physical);
  }

  public static String getUnique3PartMappableName(WBMappable owner, String part1, String part2, String part3, boolean physical)
  {
    return getUniqueMappableName(owner, join(join(part1, part2), part3), physical);
  }

  /** Whether the attribute feeds something (outgoing) or something feeds it. */
  public static boolean isConnected(WBMapAttribute attr, boolean outgoing)
  {
    return attr.getConnectedMappable(outgoing ? 2 : 1).length > 0;
  }

  private static String join(String part1, String part2)
  {
    return part1.endsWith("_") ? part1 + part2 : part1 + "_" + part2;
  }

  private static String unique(WBMapObject[] objects, String base, boolean physical)
  {
    String name = base;
    for (int n = 1; ; n++)
    {
      boolean used = false;
      for (int i = 0; i < objects.length && !used; i++)
        used = name.equalsIgnoreCase(physical ? objects[i].getPhysicalName() : objects[i].getLogicalName());
      if (!used)
        return name;
      name = base + "_" + n;
    }
  }
}
