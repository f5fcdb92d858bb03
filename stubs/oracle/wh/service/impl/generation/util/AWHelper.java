/* Stand-in for the host design tool: names of the analytic workspace (AW) load objects, derived from physical names. */
package oracle.wh.service.impl.generation.util;

import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBCubeMeasure;
import oracle.wh.repos.sdk.dimensional.WBDimensionAttribute;
import oracle.wh.repos.sdk.dimensional.WBGenericDimensionalAttribute;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.dimensional.WBLevelAttribute;

public class AWHelper
{
  private AWHelper()
  {
  }

  /** DIM_LEVEL_SRC: the view the AW load of a level reads. */
  public static String getSourceViewName(WBLevel level)
  {
    return level.getDimension().getPhysicalName() + "_" + level.getPhysicalName() + "_SRC";
  }

  /** DIM_HIER_SRC. */
  public static String getSourceViewName(WBHierarchy hierarchy)
  {
    return hierarchy.getDimension().getPhysicalName() + "_" + hierarchy.getPhysicalName() + "_SRC";
  }

  /** CUBE_SRC. */
  public static String getSourceViewName(WBCube cube)
  {
    return cube.getPhysicalName() + "_SRC";
  }

  /** DIM_LEVEL_STG: the staging table of the AW load of a level. */
  public static String getStageTableName(WBLevel level)
  {
    return level.getDimension().getPhysicalName() + "_" + level.getPhysicalName() + "_STG";
  }

  /** DIM_HIER_STG. */
  public static String getStageTableName(WBHierarchy hierarchy)
  {
    return hierarchy.getDimension().getPhysicalName() + "_" + hierarchy.getPhysicalName() + "_STG";
  }

  /** CUBE_STG. */
  public static String getStageTableName(WBCube cube)
  {
    return cube.getPhysicalName() + "_STG";
  }

  /** DIM_LEVEL_VIEW: the relational view over a level or hierarchy of an AW dimension. */
  public static String getLevelViewName(String dimPhysName, String levelOrHierPhysName)
  {
    return dimPhysName + "_" + levelOrHierPhysName + "_VIEW";
  }

  /** LEVEL_ATTR for a level attribute (ATTR = its dimension attribute's name), the plain name for a dimension attribute. */
  public static String getAttributeColumn(WBGenericDimensionalAttribute attr)
  {
    if (attr instanceof WBLevelAttribute)
    {
      return attr.getDimensionalOwnerName() + "_" + attr.getDimensionAttributeName();
    }
    return attr.getPhysicalName();
  }

  /** HIER_LEVEL_ATTR. */
  public static String getAttributeColumn(WBLevelAttribute attr, String hierPhysName)
  {
    return hierPhysName + "_" + getAttributeColumn(attr);
  }

  /** HIER_ATTR. */
  public static String getAttributeColumn(String hierPhysName, WBDimensionAttribute attr)
  {
    return hierPhysName + "_" + attr.getPhysicalName();
  }

  /** HIER_LEVEL_PARENT1. */
  public static String getParentColumnName1(WBHierarchy hierarchy, String levelPhysName)
  {
    return hierarchy.getPhysicalName() + "_" + levelPhysName + "_PARENT1";
  }

  /** HIER_LEVEL_PARENT. */
  public static String getParentColumnName(WBHierarchy hierarchy, String levelPhysName)
  {
    return hierarchy.getPhysicalName() + "_" + levelPhysName + "_PARENT";
  }

  /** The object id recorded for a repository object: its UOID. */
  public static String getObjIdString(WBContext context)
  {
    return context.getUOID();
  }

  /** CUBE_VIEW. */
  public static String getCubeViewName(String cubePhysName)
  {
    return cubePhysName + "_VIEW";
  }

  /** CUBE_MEASURE_AGG: the aggregation map of a measure. */
  public static String getAggMapName(WBCubeMeasure measure)
  {
    return measure.getCube().getPhysicalName() + "_" + measure.getPhysicalName() + "_AGG";
  }

  /** OWNER_KEY. */
  public static String getLevelKey(String ownerPhysName)
  {
    return ownerPhysName + "_KEY";
  }
}
