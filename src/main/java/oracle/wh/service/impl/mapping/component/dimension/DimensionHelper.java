/*
 * The concrete slowly changing entity helper for dimension and cube operators. Its static checks
 * refuse a dimension or cube that the reconcile adapters cannot build an operator from.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBCubeDimReference;
import oracle.wh.repos.sdk.dimensional.WBCubeMeasure;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.dimensional.WBLevelAttribute;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;

public class DimensionHelper extends SlowlyChangingEntityHelper
{
  public static final String DIMENSION_POLICIES_ORPHANPOLICYFORLOAD = "ORPHAN_POLICY_OF_LOAD";
  public static final String DIMENSION_POLICIES_ORPHANPOLICYFORREMOVE = "ORPHAN_POLICY_OF_REMOVE";

  public DimensionHelper(WBMapOperator component, WBMapOperatorOwner owner) throws CMPException
  {
    super(component, owner);
  }

  /**
   * Refuses a dimension without levels, a level without attributes, an AW level attribute not
   * linked to a dimension attribute, and, for relational storage, a parent reference whose
   * binding column is missing.
   */
  public static void validateDimension(WBDimension dimension) throws CMPException
  {
    WBLevel[] levels = dimension.getLevels();
    if (levels.length == 0)
      throw new CMPException("Dimension " + dimension.getName() + " has no levels.");
    boolean isAW = "AW".equals(dimension.getImplementation());
    for (int i = 0; i < levels.length; i++)
    {
      WBLevelAttribute[] attrs = levels[i].getLevelAttributes();
      if (attrs.length == 0)
        throw new CMPException("Level " + levels[i].getName() + " of dimension " + dimension.getName() + " has no attributes.");
      for (int j = 0; j < attrs.length; j++)
      {
        if (isAW && attrs[j].getDimensionAttribute() == null)
          throw new CMPException("Level attribute " + levels[i].getName() + "." + attrs[j].getName() + " is not linked to a dimension attribute.");
      }
      WBHierarchy[] hierarchies = levels[i].getHierarchies();
      for (int h = 0; !isAW && h < hierarchies.length; h++)
      {
        WBLevel parent = levels[i].getParentLevelInHierarchy(hierarchies[h]);
        if (parent == null)
          continue;
        WBLevelAttribute[] parentAttrs = parent.getLevelAttributes();
        for (int k = 0; k < parentAttrs.length; k++)
        {
          if (parentAttrs[k].isSurrogateID() && levels[i].getLevelRelationshipBindingColumn(hierarchies[h]) == null)
            throw new CMPException("Level " + levels[i].getName() + " has no binding column for its parent reference in hierarchy " + hierarchies[h].getName() + ".");
          if (parentAttrs[k].isNaturalID() && parentAttrs[k].getBindingAttribute() == null)
            throw new CMPException("Business identifier " + parent.getName() + "." + parentAttrs[k].getName() + " is not bound to a column.");
        }
      }
    }
  }

  /**
   * Refuses a cube without dimension references, a reference to nothing, and, for relational
   * storage, a cube or stored measure without a binding.
   */
  public static void validateCube(WBCube cube) throws CMPException
  {
    WBCubeDimReference[] refs = cube.getCubeDimReferences();
    if (refs.length == 0)
      throw new CMPException("Cube " + cube.getName() + " has no dimension references.");
    for (int i = 0; i < refs.length; i++)
    {
      if (refs[i].getDimension() == null || refs[i].getReferencedAttributeOwner() == null)
        throw new CMPException("Dimension reference " + refs[i].getName() + " of cube " + cube.getName() + " references nothing.");
    }
    if ("AW".equals(cube.getImplementation()))
      return;
    if (cube.getBindingEntity() == null)
      throw new CMPException("Cube " + cube.getName() + " is not bound to a table.");
    WBCubeMeasure[] measures = cube.getCubeMeasures();
    for (int i = 0; i < measures.length; i++)
    {
      if (!measures[i].isCalculatedMeasure() && measures[i].getBindingAttribute() == null)
        throw new CMPException("Measure " + measures[i].getName() + " of cube " + cube.getName() + " is not bound to a column.");
    }
  }

  public Hashtable loadTypeThree(SlowlyChangingEntityContext constructContext, Vector subOps) throws CMPException
  {
    throw new CMPException("TYPE_THREE_LOAD is not built yet.");
  }
}
