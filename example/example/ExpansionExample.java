/*
 * Expands the lowest level of a reconciled dimension operator through DimensionHelper into its
 * load mapping (type 2 for the example's dimension) and prints the operators made.
 */
package example;

import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapObject;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.dimension.DimensionHelper;

/**
 * Runs one level expansion on a reconciled dimension operator and prints the operators it added,
 * found by comparing the map's operator count before and after the expansion.
 */
public class ExpansionExample
{
  /**
   * Printed for each added operator, but only where the property is set to a non-empty value.
   */
  static final String[] OPERATOR_PROPERTIES = {"LOADING_TYPE", "MATCH_BY_CONSTRAINT", "FILTER_CONDITION", "JOIN_CONDITION",
    "SET_OPERATION", "GROUP_BY_CLAUSE", "LOOKUP_CONDITION"};
  /**
   * Per-column load and match flags, printed only for attributes of operators whose type ends in
   * ".Table".
   */
  static final String[] COLUMN_FLAGS = {"LOAD_COLUMN_WHEN_INSERTING_ROW", "LOAD_COLUMN_WHEN_UPDATING_ROW",
    "MATCH_COLUMN_WHEN_UPDATING_ROW", "MATCH_COLUMN_WHEN_DELETING_ROW"};

  /**
   * The operator must already be reconciled: its referencing object, its groups and
   * SLOWLY_CHANGING_TYPE are all read here.
   */
  public static void print(WBMapOperator dimensionOperator) throws Exception
  {
    // An empty level array would make the index below -1 and throw.
    WBLevel[] levels = ((WBDimension) dimensionOperator.getReferencingObject().instantiate()).getSortedLevels();
    String level = levels[levels.length - 1].getPhysicalName();
    WBMapAttributeGroup[] groups = dimensionOperator.getAttributeGroups(0);
    // The print loop treats every operator from this index onward as one the expansion created.
    int before = dimensionOperator.getMap().getOperators().length;
    for (int i = 0; i < groups.length; i++)
    {
      // Only groups named like the last sorted level are expanded; if none matches, the count
      // printed is 0.
      if (groups[i].getPhysicalName().equals(level))
        new DimensionHelper(dimensionOperator, dimensionOperator.getMap()).expandLevel(groups[i], DimensionHelper.LOAD);
    }
    WBMapOperator[] ops = dimensionOperator.getMap().getOperators();
    // The count is the difference of the two lengths, e.g. 3 operators before and 9 after prints
    // "6 operators".
    System.out.println("== Load of level " + level + " of " + dimensionOperator.getPhysicalName() + " ("
      + WBMapHelper.getStringProperty(dimensionOperator, "SLOWLY_CHANGING_TYPE") + "): " + (ops.length - before) + " operators");
    for (int i = before; i < ops.length; i++)
    {
      // The type is a qualified class name, so the text after the last dot is printed, e.g.
      // "...component.Table" gives "Table".
      String type = ops[i].getOperatorType();
      System.out.println("  " + type.substring(type.lastIndexOf('.') + 1) + " " + ops[i].getPhysicalName()
        + (ops[i].getBoundName() == null ? "" : " bound to " + ops[i].getBoundName()) + properties(ops[i], OPERATOR_PROPERTIES, "\n        "));
      WBMapAttributeGroup[] opGroups = ops[i].getAttributeGroups(0);
      for (int g = 0; g < opGroups.length; g++)
      {
        System.out.println("    group " + opGroups[g].getPhysicalName() + " " + opGroups[g].getLogicalName() + " (direction "
          + opGroups[g].getDirection() + ")" + properties(opGroups[g], new String[] {"SPLIT_CONDITION"}, "\n        "));
        WBMapAttribute[] attrs = opGroups[g].getAttributes();
        for (int a = 0; a < attrs.length; a++)
        {
          // Direction 1 gives the upstream connections; only the first one is printed.
          WBMappable[] from = attrs[a].getConnectedMappable(1);
          System.out.println("      " + attrs[a].getPhysicalName() + " " + attrs[a].getDataType()
            + (from.length == 0 ? "" : " <- " + WBMapHelper.getMappableFullName(from[0]))
            + (attrs[a].getExpression() == null ? "" : " = " + attrs[a].getExpression())
            + (attrs[a].getBoundName() == null ? "" : " bound " + attrs[a].getBoundName())
            + (type.endsWith(".Table") ? properties(attrs[a], COLUMN_FLAGS, " ") : ""));
        }
      }
    }
  }

  /** The properties set on obj, each after sep, escapes in their text shown as names. */
  static String properties(WBMapObject obj, String[] names, String sep) throws Exception
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < names.length; i++)
    {
      String value = WBMapHelper.getStringProperty(obj, names[i]);
      // Skipping null and empty values means the result is either empty or begins with sep, e.g.
      // sep + "LOADING_TYPE=INSERT".
      if (value != null && value.length() > 0)
        buf.append(sep + names[i] + "=" + new WBMapExpression(null, value));
    }
    return buf.toString();
  }
}
