/*
 * Turns a slowly-changing type string into a group of mapping operators and returns a Hashtable
 * that describes the outputs of that group. constructMapping dispatches to one builder per type.
 * removeTypeTwo builds this chain: the target table is read, passes through an optional filter on
 * the surrogate key, and is joined to the context's source attributes; an expression then rebuilds
 * each target row, and the result goes into a second instance of the same table that is set to
 * UPDATE. The SlowlyChangingEntityContext is shared through the whole build and is changed along
 * the way: operators record their attribute-to-context associations in it, and TGT_OPERATOR_NAME
 * is rewritten. Each step finds its columns by the attribute types the context holds, such as
 * SRC_MATCH or TGT_SURROGATE_KEY.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.Join;

/**
 * Builds slowly changing dimension mappings.
 */
public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper
{
  /**
   * Holds the type string from the last constructMapping call; it stays empty until the first
   * call.
   */
  private String m_slowlyChangingType = "";

  /**
   * Compares the type string against fixed names and calls the matching builder. DIRECT_REMOVE
   * reuses removeTypeOne and DIRECT_EXTRACT reuses extractTypeOne. An unknown type string returns
   * null. A null type string causes an exception inside the try, so it also returns null.
   */
  public Hashtable constructMapping(String slowlyChangingType, SlowlyChangingEntityContext constructContext, Vector subOps, WBMapAttributeGroup[] parentRefs) throws CMPException
  {
    Hashtable inout_component = null;
    m_slowlyChangingType = slowlyChangingType;
    try
    {
      if (m_slowlyChangingType.equals("TYPE_THREE_REMOVE"))
        inout_component = removeTypeThree(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_THREE_LOAD"))
        inout_component = loadTypeThree(constructContext, subOps);
      else if (m_slowlyChangingType.equals("TYPE_THREE_EXTRACT"))
        inout_component = extractTypeThree(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_ONE_REMOVE"))
        inout_component = removeTypeOne(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_ONE_LOAD"))
        inout_component = loadTypeOne(constructContext, subOps, parentRefs);
      else if (m_slowlyChangingType.equals("TYPE_ONE_EXTRACT"))
        inout_component = extractTypeOne(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_TWO_REMOVE"))
        inout_component = removeTypeTwo(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_TWO_LOAD"))
        inout_component = loadTypeTwo(constructContext, subOps, parentRefs);
      else if (m_slowlyChangingType.equals("TYPE_TWO_EXTRACT"))
        inout_component = extractTypeTwo(constructContext);
      else if (m_slowlyChangingType.equals("DIRECT_REMOVE"))
        inout_component = removeTypeOne(constructContext);
      else if (m_slowlyChangingType.equals("DIRECT_LOAD"))
        inout_component = loadDirect(constructContext, subOps);
      else if (m_slowlyChangingType.equals("DIRECT_EXTRACT"))
        inout_component = extractTypeOne(constructContext);
    }
    catch (Exception ee)
    {
      // Every exception thrown by a builder, CMPException included, is caught here, so the caller
      // gets a null result instead of an exception.
      ee.printStackTrace();
    }
    return inout_component;
  }

  /**
   * Prefers the level name and drops everything up to and including the first period, then falls
   * back to TGT_NAME. Examples: "S.CUST" gives "CUST", "A.B.C" gives "B.C", "CUST" stays "CUST",
   * and a null or empty LVL_NAME gives TGT_NAME.
   */
  protected String getTableName(SlowlyChangingEntityContext context)
  {
    String name = context.LVL_NAME;
    if (name != null && name.length() != 0)
    {
      // strip any qualifier before the first period
      int periodIndex = name.indexOf(".");
      if (periodIndex >= 0)
        name = name.substring(periodIndex + 1);
      return name;
    }
    return context.TGT_NAME;
  }

  /**
   * For type three, removal is built exactly as for type one.
   */
  public Hashtable removeTypeThree(SlowlyChangingEntityContext constructContext) throws CMPException
  {
    return removeTypeOne(constructContext);
  }

  /**
   * Builds the type-two removal flow: read target, optional filter, join to the source, rebuild
   * the row in an expression, then update the target matched on the surrogate key. The result maps
   * connection matching names to join attributes and adds the load table under
   * OWB$$$_LOAD_TARGET_KEY.
   */
  public Hashtable removeTypeTwo(SlowlyChangingEntityContext constructContext) throws CMPException
  {
    String default_close_date = constructContext.DEFAULT_CLOSE_DATE;
    String default_open_date = constructContext.DEFAULT_OPEN_DATE;
    String default_init_open_date = constructContext.DEFAULT_INIT_OPEN_DATE;
    String matching_criteria = constructContext.MATCHING_CRITERIA;
    String type2MatchCurrentOnly = constructContext.TYPE2_MATCH_CURRENT_ONLY;

    // Only the exact value "NO" falls back to the type-one flow. Every other value builds the join
    // below, and only "YES" adds the open-record condition.
    if (type2MatchCurrentOnly.equals("NO"))
      return removeTypeOne(constructContext);

    // Collects attributes under their connection matching names; at the end only the names that
    // the context's attribute contexts ask for are copied into the result.
    Hashtable lookup = new Hashtable();

    // Table
    String tgt_name = getTableName(constructContext);
    String tgtBoundName = constructContext.TGT_NAME;
    // The operator takes its name from getTableName but is bound to TGT_NAME, so both names can
    // differ.
    WBMapOperator tgt_table = createUnboundComponent(tgt_name,"oracle.wh.service.impl.mapping.component.Table");
    pushDimensionLoadingHints(tgt_table);
    // Records the read table as the current target operator; this is overwritten with the load
    // table further down.
    constructContext.TGT_OPERATOR_NAME = tgt_table.getPhysicalName();
    tgt_table.setBoundName(tgtBoundName);

    // add the dimension key column to a copy of the context
    SlowlyChangingEntityContext sourceContext = constructContext;
    // When a star dimension key column is set, a cloned context gets an extra attribute context
    // for it, so the table receives that column without adding it directly to the caller's
    // context.
    if (constructContext.STAR_DIMENSION_KEY_COLUMN != null && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0)
    {
      sourceContext = constructContext.cloneContext();
      SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
      sourceContext.addAttributeContext(dimKeyContext);
    }
    
    // Creates the table's attributes from the context, including the dimension key column if it
    // was added.
    cloneTypedParamsFromContext(sourceContext, tgt_table.getAttributeGroups(3)[0]);

    // The clone is a different object only when a dimension key was added; the new attribute
    // contexts are then copied back so that later lookups in constructContext find the new
    // attribute.
    if (sourceContext != constructContext)
    {
      // propagate the temporary context back to the original context
      propagateAttributeContext(sourceContext, constructContext);
    }

    // Starts as the read table and is replaced by the filter when one is built; its group 3
    // attributes feed the join.
    WBMapOperator upstream = tgt_table;
    WBMapAttribute[] all_params = tgt_table.getAttributeGroups(3)[0].getAttributes();

    StringBuffer bf = new StringBuffer();

    WBMapAttributeGroup tgtTableGroup = tgt_table.getAttributeGroups(3)[0];
    WBMapAttribute[] dim_key_params = constructContext.getTypedParams(tgtTableGroup.getAttributes(), "STAR_DIMENSION_KEY");    
    boolean hasDimKey = (dim_key_params != null && dim_key_params.length > 0);
    WBMapAttribute[] surrogateKeyAttribs = constructContext.getTypedParams(tgtTableGroup.getAttributes(), "TGT_SURROGATE_KEY");
    boolean hasSurrogateKey = surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;

    // The filter is built only when a TGT_SURROGATE_KEY column exists. Without one, the table
    // feeds the join directly.
    if (hasSurrogateKey)
    {
      // keep only rows whose surrogate key is set and, if present, equals the dimension key
      WBMapOperator src_filter = createUnboundComponent("EXTRACT_CURRENT_SET","oracle.wh.service.impl.mapping.component.Filter"); 
      try
      {
        for (int i=0; i<all_params.length; i++)
        {
          all_params[i].connectTo(src_filter.getAttributeGroups(3)[0]);
        }
      }
      catch (WBConnectionFailureException exp)
      {
        // A failed connection is printed and the build goes on with whatever attributes did
        // connect.
        exp.printStackTrace();
      }
      // Copies the attribute types onto the filter's attributes, so the typed lookups just below
      // resolve against the filter and not the table.
      propagateTypedParams(constructContext, tgt_table.getAttributeGroups(3)[0].getAttributes(), src_filter.getAttributeGroups(3)[0].getAttributes());

      WBMapAttributeGroup tgt_group = src_filter.getAttributeGroups(3)[0];
      dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");    
      surrogateKeyAttribs = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_SURROGATE_KEY");    
      // bf is empty at this point, so no leading AND is written. With both keys present the
      // condition reads "dimKey = sk AND sk IS NOT NULL"; otherwise it is only "sk IS NOT NULL".
      if (hasDimKey && hasSurrogateKey)
      {
        if (bf.length()>0) bf.append(" AND ");
        bf.append (dim_key_params[0].getExpressionEscape() + " = " + surrogateKeyAttribs[0].getExpressionEscape());
      }
      if (hasSurrogateKey)
      {
        if (bf.length()>0) bf.append(" AND ");
        bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
      }
      WBMapHelper.setExpressionProperty(src_filter, "FILTER_CONDITION", new WBMapExpression(src_filter, bf.toString()));
      upstream = src_filter;
    }

    // Join
    WBMapOperator src_join = createUnboundComponent("INPUT_ROW","oracle.wh.service.impl.mapping.component.Join"); 
    WBMapOperator load_tgt_table = null;
    cloneTypedParamsFromContext(constructContext, src_join.getAttributeGroups(1)[0]);
    try
    {
      WBMapAttribute[] params = upstream.getAttributeGroups(3)[0].getAttributes();
      SlowlyChangingAttributeContext attrContext = null;
      for (int i=0; i<params.length; i++)
      {
        // The context is looked up on the upstream attribute before connecting, then attached to
        // each attribute the connection creates, so typed lookups such as TGT_MATCH work on the
        // join.
        attrContext = constructContext.getContextForAttribute(params[i]);
        params[i].connectTo(src_join.getAttributeGroups(1)[1]);

        // associate the newly connected join attributes with the same context
        WBMappable[] connectedParams = params[i].getConnectedMappable(2);
        for (int j=0; j<connectedParams.length; j++)
          constructContext.associateAttributeToContext((WBMapAttribute) connectedParams[j], attrContext);
      }

      // now change the matching context to SRC_*
      params = src_join.getAttributeGroups(1)[0].getAttributes();
      // Switches the source-side attributes to SRC_* types, which keeps them apart from the TGT_*
      // attributes on group 1.
      changeContextToSourceType(constructContext, params);

      // add the match type constraints to join

      WBMapAttributeGroup src_group = src_join.getAttributeGroups(1)[0];
      src_group.setLogicalName("SRC");
      
      WBMapAttributeGroup tgt_group = src_join.getAttributeGroups(1)[1];
      tgt_group.setLogicalName("TGT");

      WBMapAttribute[] src_match_params = constructContext.getTypedParams(src_group.getAttributes(), "SRC_MATCH");
      WBMapAttribute[] tgt_match_params = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_MATCH");
      WBMapAttribute[] tgt_exp_params = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_END_DATE");

      WBMapAttributeGroup out_group = src_join.getAttributeGroups(2)[0];

      WBMapAttribute[] src_group_params = src_group.getAttributes();
      WBMapAttribute[] tgt_group_params = tgt_group.getAttributes();
      // rename tgt_group_params
      renameParams(tgt_group_params);
      giveAttributesUniqueNames(out_group);

      // copy over join params from context
      propagateJoinParams(constructContext, (Join) src_join.getDefaultDelegate());

      // construct matching conditions
      bf = new StringBuffer();
      String match_op = " = ";
      
      // Pairs source and target match attributes by index, so tgt_match_params needs at least as
      // many entries as src_match_params. Two match columns give "t1 = s1 AND t2 = s2". No match
      // columns give an empty condition.
      for (int i=0; i<src_match_params.length; i++)
      {
        bf.append(tgt_match_params[i].getExpressionEscape() + match_op + src_match_params[i].getExpressionEscape());
        if (i+1 < src_match_params.length)
          bf.append(" AND ");
      }
      if (type2MatchCurrentOnly.equals("YES"))
      {
        WBMapAttribute[] src_eff_params = constructContext.getTypedParams(src_group.getAttributes(), "SRC_START_DATE");
        WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_START_DATE");
        if (tgt_exp_params == null || tgt_exp_params.length==0 || tgt_eff_params == null || tgt_eff_params.length==0)
        {
          // Logs message 5000 with the target name when the end date or start date is missing, and
          // keeps the join condition without the open-record clause.
          getLogger().addMessage(1,5000,new String[] {constructContext.TGT_NAME});
        }
        else
        {
          String openCondition = constructContext.getOpenCondition(tgt_eff_params[0],tgt_exp_params[0],src_eff_params); 
          // Example: "t1 = s1 AND (tStart IS NULL OR (open))". Target rows with no start date
          // match as well.
          bf.append(" AND (" + tgt_eff_params[0].getExpressionEscape() + " IS NULL OR ("+openCondition+"))");
        }
      }

      WBMapHelper.setExpressionProperty(src_join, "JOIN_CONDITION", new WBMapExpression(src_join, bf.toString()));

      params = src_join.getAttributeGroups(2)[0].getAttributes();

      // now connect the join to the Expression operator
      //
      // Expression
      //
      WBMapOperator tgt_expr = createUnboundComponent("UPDATE_DELTA_ROW","oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");
      WBMapAttributeGroup update_delta_group = tgt_expr.getAttributeGroups(1)[0];
      WBMapAttributeGroup update_delta_out_group = tgt_expr.getAttributeGroups(2)[0];
      cloneTypedParamsFromContext(constructContext, tgt_expr.getAttributeGroups(2)[0]);

      attrContext = null;
      // connect the join operators to the Expression
      for (int i=0; i<params.length; i++)
      {
        params[i].connectTo(tgt_expr.getAttributeGroups(1)[0]);
        WBMappable [] connectedParams = params[i].getConnectedMappable(2);
        attrContext = constructContext.getContextForAttribute(params[i]);
        // An output without a context is reported and stays unassociated, so the per-attribute
        // loop below skips it too.
        if (attrContext == null)
        {
          System.err.println("Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
        }
        else
        {
          for (int j=0; j<connectedParams.length; j++)
            constructContext.associateAttributeToContext((WBMapAttribute) connectedParams[j], attrContext);
        }
      }

      // map the rows now and connect to the table

      WBMapAttributeGroup grp = tgt_expr.getAttributeGroups(1)[0];

      WBMapAttribute[] src_params = grp.getAttributes();
      WBMapAttribute[] src_id_params = constructContext.getTypedParams(src_params, "SRC_SURROGATE_KEY");
      WBMapAttribute[] tgt_id_params = constructContext.getTypedParams(src_params, "TGT_SURROGATE_KEY");
      WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams(src_params, "TGT_START_DATE");
      WBMapAttribute[] src_any = constructContext.getTypedParams(src_params, "SRC_ANY");
      WBMapAttribute[] tgt_not_load_params = constructContext.getTypedParams(src_params, "TGT_NOT_LOAD");
      WBMapAttribute[] tgt_load_params = constructContext.getTypedParams(src_params, "TGT_ANY");
      WBMapAttribute[] tgt_trigger = constructContext.getTypedParams(src_params, "TGT_TRIGGER");
      tgt_exp_params = constructContext.getTypedParams(src_params, "TGT_END_DATE");
      WBMapAttribute[] tgt_key_params = constructContext.getTypedParams(src_params, "TGT_NATURAL_KEY");
      WBMapAttribute[] src_trigger = constructContext.getTypedParams(src_params, "SRC_TRIGGER");

      params = tgt_expr.getAttributeGroups(2)[0].getAttributes();

      attrContext = null;
      for (int i=0; i<params.length; i++)
      {
        bf = new StringBuffer();
        attrContext = constructContext.getContextForAttribute(params[i]);
        if (attrContext == null)
        {
          System.err.println("Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
        }
        else
        {
          // Each output gets its expression by type. Surrogate key and start date take the first
          // target attribute of that type. A natural key takes the target key whose REF_NAME
          // matches. The end date becomes the DEFAULT_OPEN_DATE text itself. TGT_NOT_LOAD and all
          // other types take the target column with the same logical name.
          if (attrContext.isOfType("TGT_SURROGATE_KEY"))
          {
            bf.append(tgt_id_params[0].getExpressionEscape());
          }
          else if (attrContext.isOfType("TGT_NATURAL_KEY"))
          {
            boolean found = false;
            for (int j=0; j<tgt_key_params.length; j++)
            { 
              SlowlyChangingAttributeContext tgtAttrCtx = constructContext.getContextForAttribute(tgt_key_params[j]);
              if (this.isColumnNameEqual(tgtAttrCtx.REF_NAME, attrContext.REF_NAME))
              {
                bf.append(tgt_key_params[j].getExpressionEscape());
                found = true;
                break;
              }
            }
            if (!found)
            {
              // When no natural key matches, bf stays empty, so the attribute gets an empty
              // expression after the error is printed.
              System.err.println("SlowlyChangingEntityHelper: " + params[i].getLogicalName() + " not found!");
            }
          }
          else if (attrContext.isOfType("TGT_END_DATE"))
          {
            bf.append(default_open_date);
          }
          else if (attrContext.isOfType("TGT_START_DATE"))
          {
            bf.append(tgt_eff_params[0].getExpressionEscape());
          }
          else if (attrContext.isOfType("TGT_NOT_LOAD"))
          {
            boolean found = false;
            for (int j=0; j<tgt_not_load_params.length; j++)
            { 
              if (this.isColumnNameEqual(tgt_not_load_params[j].getLogicalName(), params[i].getLogicalName()))
              {
                bf.append(tgt_not_load_params[j].getExpressionEscape());
                found = true;
                break;
              }
            }
            if (!found)
            {
              System.err.println("SlowlyChangingEntityHelper: " + params[i].getLogicalName() + " not found!");
            }
          }
          else
          {
            boolean found = false;
            for (int j=0; j<tgt_load_params.length; j++)
            { 
              if (this.isColumnNameEqual(tgt_load_params[j].getLogicalName(), params[i].getLogicalName()))
              {
                bf.append(tgt_load_params[j].getExpressionEscape());
                found = true;
                break;
              }
            }
            if (!found)
            {
              System.err.println("SlowlyChangingEntityHelper: " + params[i].getLogicalName() + " not found!");
            }
          }
          // Every attribute that has a context gets an expression, even when no match was found
          // and bf is empty.
          params[i].setExpression(new WBMapExpression(tgt_expr, bf.toString()));
        }
      }
      //
      // new target table for update and insert
      //
      load_tgt_table = createUnboundComponent(tgt_name,"oracle.wh.service.impl.mapping.component.Table");
      load_tgt_table.setBoundName(tgtBoundName);
      constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();

      cloneTypedParamsFromContext(constructContext, load_tgt_table.getAttributeGroups(3)[0]);

      WBMapAttribute load_params[] = tgt_expr.getAttributeGroups(2)[0].getAttributes();
      all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();
      // get all the constant types populated
      WBMapAttribute[] id_params = constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
      WBMapAttribute[] exp_params = constructContext.getTypedParams(all_params, "TGT_END_DATE");
      tgt_key_params = constructContext.getTypedParams(all_params, "TGT_NATURAL_KEY");
      tgt_trigger = constructContext.getTypedParams(all_params, "TGT_TRIGGER");
      // Connects by position. The expression outputs and the table attributes were both created by
      // cloneTypedParamsFromContext from the same context, so index i is taken to be the same
      // column on both.
      for (int param_seq=0; param_seq<load_params.length; param_seq++)
      {
        // The surrogate key column is not loaded directly. Its value goes to an extra MATCHING
        // attribute bound to the same column, which is used only to match rows on update.
        if (all_params[param_seq] != id_params[0])
        {
          load_params[param_seq].connectTo(all_params[param_seq]);
        }
        else
        {
          tgt_id_params = constructContext.getTypedParams(src_join.getAttributeGroups(1)[0].getAttributes(), "SRC_SURROGATE_KEY");
          // Puts the load table's surrogate key attribute into lookup under the name of the join's
          // source surrogate key.
          lookup.put(getConnectionMatchingName(tgt_id_params[0]), all_params[param_seq]);
          
          // the surrogate key is matched through an extra MATCHING attribute instead of being loaded
          WBMapAttribute matching = load_tgt_table.getAttributeGroups(3)[0].createAttribute("MATCHING");
          matching.setBoundName(getBindingColumnName(id_params[0]));
          load_params[param_seq].connectTo(matching);
          setPropertyValue(matching, "LOAD_COLUMN_WHEN_INSERTING_ROW", "NO");
          setPropertyValue(matching, "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
          setPropertyValue(matching, "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");          
        }
      }

      // With no constraint matching, the target matches rows only by the per-column
      // MATCH_COLUMN_WHEN_UPDATING_ROW flags set below.
      setPropertyValue(load_tgt_table, "LOADING_TYPE", "UPDATE");
      setPropertyValue(load_tgt_table, "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
      // Every column loads on insert and none match. A column updates unless it is TGT_NOT_LOAD.
      for (int i=0; i<all_params.length; i++)
      {
        SlowlyChangingAttributeContext attrCtx = constructContext.getContextForAttribute(all_params[i]);
        setPropertyValue(all_params[i], "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");
        if (attrCtx.isOfType("TGT_NOT_LOAD"))
        {
          setPropertyValue(all_params[i], "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");          
        }
        else
        {
          setPropertyValue(all_params[i], "LOAD_COLUMN_WHEN_UPDATING_ROW", "YES");          
        }
        setPropertyValue(all_params[i], "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");          
      }      
      // The surrogate key loads only on insert, which leaves the MATCHING attribute as the only
      // match column.
      setPropertyValue(id_params[0], "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");          
      setPropertyValue(id_params[0], "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");          
      setPropertyValue(id_params[0], "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");          
    }
    catch (WBConnectionFailureException exp)
    {
      // On a connection failure the rest of the block is skipped, and load_tgt_table can still be
      // null when it is stored below.
      exp.printStackTrace();
    }

    all_params = src_join.getAttributeGroups(1)[0].getAttributes();
    WBMapAttribute[] surrogate_params = constructContext.getTypedParams(all_params, "SRC_SURROGATE_KEY");

    // create source attribute Context
    for (int i=0; i<all_params.length; i++)
    {
      // Adds every source-side join attribute to lookup under its connection matching name.
      lookup.put(getConnectionMatchingName(all_params[i]), all_params[i]);
    }
    Hashtable outputContext = new Hashtable();
    WBMapOperator[] load_tgt_table_list = new WBMapOperator[1];
    load_tgt_table_list[0] = load_tgt_table;
    // The load table goes into the result as a one-element operator array.
    outputContext.put("OWB$$$_LOAD_TARGET_KEY", load_tgt_table_list);
    int attrCount = constructContext.getAttributeCount();
    SlowlyChangingAttributeContext attrContext = null;
    // Only attribute contexts whose matching name is found in lookup produce an entry, and each
    // entry is keyed by the found attribute's own matching name.
    for (int i=0; i<attrCount; i++)
    {
      attrContext = constructContext.getAttributeContext(i);
      WBMapAttribute out_column = (WBMapAttribute) lookup.get(attrContext.getConnectionMatchingName());
      if (out_column != null)
      {
        outputContext.put(getConnectionMatchingName(out_column), out_column);
      }
    }
    return outputContext;
  }
}
