/*
 * The concrete slowly changing entity helper for dimension and cube operators. Its static checks
 * refuse a dimension or cube that the reconcile adapters cannot build an operator from.
 * expandLevel is the start of the expansion: it builds the context of a level group (or of a
 * cube's measure group) from the reconciled operator's properties and hands it to
 * constructMapping.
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
import oracle.wh.repos.sdk.extended.WBExtensible;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;
import oracle.wh.service.impl.mapping.component.Join;

public class DimensionHelper extends SlowlyChangingEntityHelper
{
  public static final String DIMENSION_POLICIES_ORPHANPOLICYFORLOAD = "ORPHAN_POLICY_OF_LOAD";
  public static final String DIMENSION_POLICIES_ORPHANPOLICYFORREMOVE = "ORPHAN_POLICY_OF_REMOVE";

  public static final String LOAD = "LOAD";
  public static final String REMOVE = "REMOVE";
  public static final String EXTRACT = "EXTRACT";

  /** ATTRIBUTE_ROLE values, each followed by the attribute context type it gives. */
  private static final String[] ROLE_TYPES = {"SURROGATE_KEY", "TGT_SURROGATE_KEY", "NATURAL_KEY", "TGT_NATURAL_KEY",
    "START_DATE", "TGT_START_DATE", "END_DATE", "TGT_END_DATE", "TRIGGER", "TGT_TRIGGER", "PREV_VALUE", "TGT_PREVIOUS_VALUE",
    "MEASURE", "TGT_MEASURE", "LOOKUP_ACTIVE_DATE", "ACTIVE_DATE_LOOKUP"};

  /** Results of the levels expanded so far, keyed by mode and group UOID. */
  private Hashtable m_levelResults = new Hashtable();

  /**
   * component is the dimension or cube operator whose groups are expanded; owner the map the new
   * operators go into.
   */
  public DimensionHelper(WBMapOperator component, WBMapOperatorOwner owner) throws CMPException
  {
    super(component, owner);
    m_isCube = component.getOperatorType().equals("oracle.wh.service.impl.mapping.component.dimension.Cube");
  }

  /**
   * Expands a level group of the dimension operator, or the measure group of the cube operator,
   * into the operators that load, remove or extract it (mode LOAD, REMOVE or EXTRACT), and returns
   * constructMapping's result: null for a type it does not know. The type comes from the
   * operator's SLOWLY_CHANGING_TYPE (TYPE1, TYPE2, TYPE3; DIRECT when unset or for a cube). A type
   * 2 load of a level whose parent levels are versioned expands those parents first and adds
   * hierarchy versioning. A level already expanded in the mode gives its earlier result.
   */
  public Hashtable expandLevel(WBMapAttributeGroup levelGroup, String mode) throws CMPException
  {
    String key = mode + levelGroup.getUOID();
    if (m_levelResults.containsKey(key))
    {
      return (Hashtable) m_levelResults.get(key);
    }
    SlowlyChangingEntityContext ctx = createContext(levelGroup);
    String scd = isCube() ? null : getString(m_component, SCE_PARMETERS_LOADTYPE);
    String type = scd;
    if (scd == null)
    {
      type = "DIRECT";
    }
    else if (scd.equals("TYPE1"))
    {
      type = "TYPE_ONE";
    }
    else if (scd.equals("TYPE2"))
    {
      type = "TYPE_TWO";
    }
    else if (scd.equals("TYPE3"))
    {
      type = "TYPE_THREE";
    }
    type = type + "_" + mode;
    WBMapAttributeGroup[] parentRefs = getParentRefs(levelGroup);
    Vector subOps = new Vector();
    if (type.equals(TYPE_TWO_LOAD) && isHierarchyVersioningEnabled(ctx, parentRefs))
    {
      for (int i = 0; i < parentRefs.length; i++)
      {
        if (isHierarchyVersioningEnabled(ctx, parentRefs[i]))
        {
          expandLevel(parentRefs[i], mode);
        }
      }
      subOps.addElement(SC_SUBOP_HIERARCHY_VERSIONING);
    }
    Hashtable result = constructMapping(type, ctx, subOps, parentRefs);
    if (result != null)
    {
      m_levelResults.put(key, result);
    }
    return result;
  }

  /**
   * The context of a level group: its settings from the operator's and the group's properties,
   * and one attribute context per attribute, typed from the attribute's properties. Match columns,
   * in every mode, are the natural keys (unless the operator matches by attributes) and those the
   * reconcile adapters flag LOAD_MATCHING.
   */
  private SlowlyChangingEntityContext createContext(WBMapAttributeGroup group) throws CMPException
  {
    WBMapAttribute[] attrs = group.getAttributes();
    SlowlyChangingEntityContext ctx = new SlowlyChangingEntityContext(attrs.length);
    ctx.TGT_NAME = getString(group, SCE_INOUTGRP_TABLE);
    ctx.LVL_NAME = getString(group, LEVEL_INOUTGRP_BOUNDNAME);
    ctx.STAR_DIMENSION_KEY_COLUMN = getString(group, "DIMENSION_KEY");
    ctx.TGT_SLOWLY_CHANGING_TYPE = getString(m_component, SCE_PARMETERS_LOADTYPE);
    ctx.SEQ_NAME = getString(m_component, SCE_PARMETERS_SEQ_NAME);
    ctx.DEFAULT_CLOSE_DATE = getString(m_component, SCE_POLICIES_DEFAULTEXPIRATIONDATE);
    ctx.DEFAULT_OPEN_DATE = getString(m_component, SCE_POLICIES_DEFAULTEFFECTIVEDATE);
    ctx.DEFAULT_INIT_OPEN_DATE = getString(m_component, SCE_POLICIES_DEFAULTINITIALEFFECTIVEDATE);
    ctx.MATCHING_CRITERIA = getString(m_component, "MATCHING_CRITERIA");
    ctx.TYPE2_MATCH_CURRENT_ONLY = "YES";
    ctx.IS_DIMENSION = Boolean.valueOf(!isCube());
    ctx.ISAW = Boolean.valueOf("YES".equals(getString(m_component, isCube() ? CUBE_ISAW : DIMENSION_ISAW)));
    ctx.TRUNCATE = Boolean.valueOf(WBMapHelper.getBooleanProperty(m_component, TRUNCATE_LOAD));
    ctx.AWNAME = getString(m_component, AW_OPERATOR_AWNAME);
    ctx.HIER_LEVEL_LIST = getString(m_component, AW_OPERATOR_HIER_LEVEL_LIST);
    ctx.LEVEL_LIST = getString(m_component, AW_OPERATOR_LEVEL_LIST);
    ctx.DIM_ATTR_LIST = getString(m_component, AW_OPERATOR_DIM_ATTR_LIST);
    // a level group carries its AW load view and stage table, a cube operator its own
    WBExtensible awOwner = isCube() ? (WBExtensible) m_component : group;
    ctx.AW_SOURCE_VIEW = getString(awOwner, "AW_LOAD_VIEW_NAME");
    ctx.AW_STAGE_TABLE = getString(awOwner, "AW_LOAD_STAGETABLE_NAME");
    ctx.setLevelGroup(group);
    String level = getUnqualifiedName(ctx.LVL_NAME);
    boolean byNaturalKey = !"MATCH_BY_ATTRIBUTES".equals(ctx.MATCHING_CRITERIA);
    for (int i = 0; i < attrs.length; i++)
    {
      SlowlyChangingAttributeContext ac = new SlowlyChangingAttributeContext(attrs[i]);
      String role = getString(attrs[i], SCE_INOUTGRP_ATTRIBUTE_TAG);
      for (int r = 0; r < ROLE_TYPES.length; r += 2)
      {
        if (ROLE_TYPES[r].equals(role))
        {
          ac.setType(ROLE_TYPES[r + 1]);
        }
      }
      if ("YES".equalsIgnoreCase(getString(attrs[i], SCE_INOUTGRP_ATTRIBUTE_TYPE2_SCD_TRIGGER)))
      {
        ac.setType("TGT_TRIGGER");
      }
      if ("NO".equals(getString(attrs[i], SCE_INOUTGRP_ATTRIBUTE_LOADING)))
      {
        ac.setType("TGT_NOT_LOAD");
      }
      if ("NO".equals(getString(attrs[i], SCE_INOUTGRP_ATTRIBUTE_EXTRACTING)))
      {
        ac.setType("TGT_NOT_EXTRACT");
      }
      if ("YES".equals(getString(attrs[i], SCE_INOUTGRP_ATTRIBUTE_LOADMATCHING)) || (byNaturalKey && "NATURAL_KEY".equals(role)))
      {
        ac.setType("TGT_MATCH");
      }
      // every column needs a target type, so that the builders find its source copy as SRC_ANY
      if (!ac.isOfType("TGT_ANY"))
      {
        ac.setType("TGT_NONE");
      }
      ac.TGT_COL_HISTORY_COL_NAME = getString(attrs[i], SCE_INOUTGRP_ATTRIBUTE_HISTORYOFCOLUMN);
      // LEVEL.COLUMN; a parent reference names the parent level's column it refers to
      if (MEASURE.equals(ac.REF_TYPE))
      {
        ac.REF_NAME = level + "." + ac.TGT_COL_NAME;
      }
      else
      {
        ac.REF_NAME = getUnqualifiedName(ac.DIMLEVEL) + "." + getString(attrs[i], LEVEL_INOUTGRP_ATTRIBUTE_REFERENCEDCOLUMN);
      }
      // matched with the parent level's surrogate key by that name (hierarchy versioning)
      if (!isCube() && ac.isOfType("PARENT_SURROGATE_KEY_REF"))
      {
        ac.TGT_CONNECTION_MATCHING_NAME = ac.REF_NAME;
      }
      if (ac.LEVEL_INDICATOR_COLUMN != null)
      {
        ctx.AW_PARENT_INDICATOR_COLNAME = ac.LEVEL_INDICATOR_COLUMN;
      }
      ctx.setAttributeContext(i, ac);
    }
    return ctx;
  }

  /** The operator's groups of the levels that the group's attributes refer to. */
  private WBMapAttributeGroup[] getParentRefs(WBMapAttributeGroup levelGroup) throws CMPException
  {
    Vector refs = new Vector();
    WBMapAttribute[] attrs = levelGroup.getAttributes();
    WBMapAttributeGroup[] groups = m_component.getAttributeGroups(0);
    for (int g = 0; g < groups.length; g++)
    {
      String boundName = getString(groups[g], LEVEL_INOUTGRP_BOUNDNAME);
      for (int i = 0; i < attrs.length; i++)
      {
        if (groups[g] != levelGroup && boundName != null && !refs.contains(groups[g])
          && boundName.equals(getString(attrs[i], LEVEL_INOUTGRP_ATTRIBUTE_REFERENCEDTABLE)))
        {
          refs.addElement(groups[g]);
        }
      }
    }
    WBMapAttributeGroup[] result = new WBMapAttributeGroup[refs.size()];
    refs.copyInto(result);
    return result;
  }

  private static String getString(WBExtensible obj, String prop) throws CMPException
  {
    return WBMapHelper.getStringProperty(obj, prop);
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
    {
      throw new CMPException("Dimension " + dimension.getName() + " has no levels.");
    }
    boolean isAW = "AW".equals(dimension.getImplementation());
    for (int i = 0; i < levels.length; i++)
    {
      WBLevelAttribute[] attrs = levels[i].getLevelAttributes();
      if (attrs.length == 0)
      {
        throw new CMPException("Level " + levels[i].getName() + " of dimension " + dimension.getName() + " has no attributes.");
      }
      for (int j = 0; j < attrs.length; j++)
      {
        if (isAW && attrs[j].getDimensionAttribute() == null)
        {
          throw new CMPException("Level attribute " + levels[i].getName() + "." + attrs[j].getName() + " is not linked to a dimension attribute.");
        }
      }
      WBHierarchy[] hierarchies = levels[i].getHierarchies();
      for (int h = 0; !isAW && h < hierarchies.length; h++)
      {
        WBLevel parent = levels[i].getParentLevelInHierarchy(hierarchies[h]);
        if (parent == null)
        {
          continue;
        }
        WBLevelAttribute[] parentAttrs = parent.getLevelAttributes();
        for (int k = 0; k < parentAttrs.length; k++)
        {
          if (parentAttrs[k].isSurrogateID() && levels[i].getLevelRelationshipBindingColumn(hierarchies[h]) == null)
          {
            throw new CMPException("Level " + levels[i].getName() + " has no binding column for its parent reference in hierarchy " + hierarchies[h].getName() + ".");
          }
          if (parentAttrs[k].isNaturalID() && parentAttrs[k].getBindingAttribute() == null)
          {
            throw new CMPException("Business identifier " + parent.getName() + "." + parentAttrs[k].getName() + " is not bound to a column.");
          }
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
    {
      throw new CMPException("Cube " + cube.getName() + " has no dimension references.");
    }
    for (int i = 0; i < refs.length; i++)
    {
      if (refs[i].getDimension() == null || refs[i].getReferencedAttributeOwner() == null)
      {
        throw new CMPException("Dimension reference " + refs[i].getName() + " of cube " + cube.getName() + " references nothing.");
      }
    }
    if ("AW".equals(cube.getImplementation()))
    {
      return;
    }
    if (cube.getBindingEntity() == null)
    {
      throw new CMPException("Cube " + cube.getName() + " is not bound to a table.");
    }
    WBCubeMeasure[] measures = cube.getCubeMeasures();
    for (int i = 0; i < measures.length; i++)
    {
      if (!measures[i].isCalculatedMeasure() && measures[i].getBindingAttribute() == null)
      {
        throw new CMPException("Measure " + measures[i].getName() + " of cube " + cube.getName() + " is not bound to a column.");
      }
    }
  }

  /**
   * Type 3 load: the target loads as in type 1, except that each previous-value column gets the
   * value its trigger column (the one whose HISTORY_ATTRIBUTE names it) held before the trigger
   * changed, and keeps its value otherwise. The current target rows are outer-joined to the source
   * on the match columns and an expression computes the target's columns. The result is the type
   * 1 result with the join's source inputs in place of the target columns they feed.
   */
  public Hashtable loadTypeThree(SlowlyChangingEntityContext constructContext, Vector subOps) throws CMPException
  {
    Hashtable result = loadTypeOne(constructContext, subOps, null);
    WBMapAttribute[] tgtAttrs = ((WBMapOperator[]) result.get(LOAD_TARGET_KEY))[0].getAttributeGroups(3)[0].getAttributes();
    if (constructContext.getTypedParams(tgtAttrs, "TGT_PREVIOUS_VALUE").length == 0)
    {
      return result;
    }
    WBMapAttributeGroup current = (WBMapAttributeGroup) createCurrentTargetExtract(constructContext)[1];
    WBMapOperator join = createUnboundComponent(INPUT_ROW_SET, "oracle.wh.service.impl.mapping.component.Join");
    WBMapAttributeGroup src = join.getAttributeGroups(1)[0];
    src.setLogicalName(SRC_GROUP_NAME);
    join.getAttributeGroups(1)[1].setLogicalName(TGT_GROUP_NAME);
    for (int i = 0; i < tgtAttrs.length; i++)
    {
      SlowlyChangingAttributeContext ac = constructContext.getContextForAttribute(tgtAttrs[i]);
      if (!ac.isOfType("TGT_PREVIOUS_VALUE") && !ac.isOfType("TGT_SURROGATE_KEY"))
      {
        propagateTypedParam(constructContext, tgtAttrs[i], src.createAttribute(tgtAttrs[i].getName()));
      }
    }
    changeContextToSourceType(constructContext, src.getAttributes());
    connectGroupsUsingCloning(constructContext, current, join.getAttributeGroups(1)[1]);
    propagateJoinParams(constructContext, (Join) join.getDefaultDelegate());
    WBMapAttribute[] srcMatch = constructContext.getTypedParams(src.getAttributes(), "SRC_MATCH");
    WBMapAttribute[] tgtMatch = constructContext.getTypedParams(join.getAttributeGroups(1)[1].getAttributes(), "TGT_MATCH");
    StringBuffer cond = new StringBuffer();
    for (int i = 0; i < srcMatch.length; i++)
    {
      cond.append((i > 0 ? "\n AND " : "") + tgtMatch[i].getExpressionEscape() + " (+)= " + srcMatch[i].getExpressionEscape());
    }
    WBMapHelper.setExpressionProperty(join, "JOIN_CONDITION", new WBMapExpression(join, cond.toString()));

    WBMapOperator expr = createUnboundComponent(DELTA_ROW_SET_FROM_MERGE, "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");
    connectGroupsUsingCloning(constructContext, join.getAttributeGroups(2)[0], expr.getAttributeGroups(1)[0]);
    WBMapAttribute[] in = expr.getAttributeGroups(1)[0].getAttributes();
    SlowlyChangingAttributeContext[] triggers = constructContext.getAttributeContextsOfType("TGT_TRIGGER");
    for (int i = 0; i < tgtAttrs.length; i++)
    {
      SlowlyChangingAttributeContext ac = constructContext.getContextForAttribute(tgtAttrs[i]);
      if (ac.isOfType("TGT_SURROGATE_KEY"))
      {
        continue;
      }
      String text;
      if (ac.isOfType("TGT_PREVIOUS_VALUE"))
      {
        result.remove(getConnectionMatchingName(tgtAttrs[i]));
        text = findInput(constructContext, in, ac.TGT_COL_NAME, "TGT_ANY");
        for (int t = 0; t < triggers.length; t++)
        {
          if (ac.TGT_COL_NAME.equals(triggers[t].TGT_COL_HISTORY_COL_NAME))
          {
            String newValue = findInput(constructContext, in, triggers[t].TGT_COL_NAME, "SRC_ANY");
            String oldValue = findInput(constructContext, in, triggers[t].TGT_COL_NAME, "TGT_ANY");
            text = "(Case When " + getDateNotEqualsCond(newValue, oldValue) + " Then (" + oldValue + ") Else (" + text + ") End)";
          }
        }
      }
      else
      {
        text = findInput(constructContext, in, ac.TGT_COL_NAME, "SRC_ANY");
        WBMapAttribute srcAttr = lookupAttribute(src, getConnectionMatchingName(tgtAttrs[i]));
        result.put(getConnectionMatchingName(srcAttr), srcAttr);
      }
      WBMapAttribute out = expr.getAttributeGroups(2)[0].createAttribute(tgtAttrs[i].getName());
      propagateTypedParam(constructContext, tgtAttrs[i], out);
      out.setExpression(new WBMapExpression(expr, text));
      out.connectTo(tgtAttrs[i]);
    }
    return result;
  }

  /** The escape of the input whose context has the column and the type (SRC_ANY or TGT_ANY). */
  private String findInput(SlowlyChangingEntityContext ctx, WBMapAttribute[] in, String column, String type)
  {
    for (int i = 0; i < in.length; i++)
    {
      SlowlyChangingAttributeContext ac = ctx.getContextForAttribute(in[i]);
      if (ac != null && ac.isOfType(type) && column.equals(ac.TGT_COL_NAME))
      {
        return in[i].getExpressionEscape();
      }
    }
    return null;
  }
}
