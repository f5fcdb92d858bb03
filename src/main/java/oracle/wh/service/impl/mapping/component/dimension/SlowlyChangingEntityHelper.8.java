/*
 * Builds the parts of a slowly changing dimension mapping: a target-table extract filtered to
 * current rows, an aggregation that collapses source rows to one per key, and connections between
 * attribute groups. Every attribute it creates or connects is associated with a
 * SlowlyChangingAttributeContext in the entity context, so later steps can find attributes by type
 * through getTypedParams and getContextForAttribute. Attributes are created from the context's
 * attribute contexts, and m_slowlyChangingType decides which of them are kept. After attributes
 * are copied from one group to another, propagateTypedParams must run so the new attributes carry
 * the same types. createCurrentTargetExtract also records, per level name, the filter group and
 * the context it used, in the two shared tables.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;
import oracle.wh.repos.sdk.extended.WBExtensible;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;

public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper
{
  // utility table for group 3 of filter for extractCurrentTarget.
  // key in this table will be context.LVL_NAME and the value will be FilterGroup(3)
  // in createCurrentTargetExtract.
  protected Hashtable m_extractCurrentGroupTable = new Hashtable(10);

  /**
   * Keyed by LVL_NAME like m_extractCurrentGroupTable, holding the construct context that
   * createCurrentTargetExtract used for that level; a second call for the same level replaces the
   * entry.
   */
  protected Hashtable m_inputSrcContextTable = new Hashtable(10);

  /**
   * Compared with an attribute context's REF_TYPE in cloneTypedParamsFromContext: for AW contexts,
   * an attribute with this ref type is not excluded by the TGT_NOT_LOAD or TGT_NOT_EXTRACT checks.
   */
  static String NATURALID_REF = "LOOKUP_KEY";

  /**
   * Selects the exclusion branch used by cloneTypedParamsFromContext; if it matches none of the
   * names tested there, only the general rules after those branches apply.
   */
  private String m_slowlyChangingType = "";

  /**
   * Creates a table operator bound to TGT_NAME, fills its group 3 from the context, feeds every
   * attribute into the filter EXTRACT_CURRENT_SET and returns the table together with the filter's
   * group 3, the point that downstream operators connect from.
   */
  protected WBMappable[] createCurrentTargetExtract(SlowlyChangingEntityContext constructContext)
    throws CMPException
  {
    // first create a source table using tgtName/TgtBoundName
    // create Filter to use join condition = surr major column IS NOT NULL
    // accept all parameters from the input parameter list of the construct.
    // propagate the types in the construct to the attributes of the filter

    String tgt_name = getTableName(constructContext);
    String tgtBoundName = constructContext.TGT_NAME;

    WBMapOperator src_table =
      (WBMapOperator) createUnboundComponent(
        tgt_name,
        "oracle.wh.service.impl.mapping.component.Table");
    // Starts as the caller's own context and is cloned only when a star dimension key column is
    // set, so the extra dimension key attribute context is added to the copy and never to
    // constructContext.
    SlowlyChangingEntityContext sourceContext = constructContext;

    pushDimensionExtractionHints(src_table);

    if (constructContext.STAR_DIMENSION_KEY_COLUMN != null
        && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0)
    {
      sourceContext = constructContext.cloneContext();
      SlowlyChangingAttributeContext dimKeyContext =
        createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
      sourceContext.addAttributeContext(dimKeyContext);
    }

    src_table.setBoundName(tgtBoundName);

    cloneTypedParamsFromContext(sourceContext, src_table.getAttributeGroups(3)[0]);

    // An identity test: the two differ only when the clone above was made, and only then is
    // propagateAttributeContext called with both contexts.
    if (sourceContext != constructContext)
      propagateAttributeContext(sourceContext, constructContext);
    // Cubes skip reconcileKeys; every other kind reconciles the level group's keys against the
    // table attributes.
    if (!isCube())
      reconcileKeys(constructContext.getLevelGroup(), src_table);

    WBMapAttributeGroup upstreamGroup = src_table.getAttributeGroups(3)[0];
    WBMapAttribute[] all_params = src_table.getAttributeGroups(3)[0].getAttributes();
    WBMapOperator src_filter;
    StringBuffer bf = new StringBuffer();

    WBMapAttributeGroup srcTableGroup = src_table.getAttributeGroups(3)[0];
    // Both presence flags are computed on the table group, before the filter exists; the escapes
    // used in the condition are fetched again later from the filter group.
    WBMapAttribute[] dim_key_params =
      constructContext.getTypedParams(srcTableGroup.getAttributes(), "STAR_DIMENSION_KEY");
    boolean hasDimKey = dim_key_params != null && dim_key_params.length > 0;

    WBMapAttribute[] surrogateKeyAttribs =
      constructContext.getTypedParams(srcTableGroup.getAttributes(), "TGT_SURROGATE_KEY");
    boolean hasSurrogateKey = surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;

    src_filter =
      (WBMapOperator) createUnboundComponent(
        "EXTRACT_CURRENT_SET",
        "oracle.wh.service.impl.mapping.component.Filter");

    WBMapAttributeGroup srcFilterGrp = src_filter.getAttributeGroups(3)[0];
    // Registers the filter group under the level name so later steps can reach this level's
    // current-set attributes.
    m_extractCurrentGroupTable.put(constructContext.LVL_NAME, srcFilterGrp);
    m_inputSrcContextTable.put(constructContext.LVL_NAME, constructContext);

    // The try surrounds the whole loop, so one failed connection only prints its stack trace, and
    // the attributes after it in the group stay unconnected.
    try
    {
      for (int i = 0; i < all_params.length; i++)
        all_params[i].connectTo(src_filter.getAttributeGroups(3)[0]);
    }
    catch (WBConnectionFailureException exp)
    {
      exp.printStackTrace();
    }
    // Copies the types from the table attributes onto the filter attributes that were just
    // created, which lets the getTypedParams calls below find them in the filter group.
    propagateTypedParams(
      constructContext,
      src_table.getAttributeGroups(3)[0].getAttributes(),
      src_filter.getAttributeGroups(3)[0].getAttributes());

    WBMapAttributeGroup tgt_group = src_filter.getAttributeGroups(3)[0];
    dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");

    surrogateKeyAttribs =
      constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_SURROGATE_KEY");
    all_params = tgt_group.getAttributes();
    // Builds the filter condition from the filter-group escapes; with dimension key D and
    // surrogate key S it becomes "D = S AND S IS NOT NULL", with only S it is "S IS NOT NULL", and
    // a dimension key without a surrogate key adds nothing.
    if (hasDimKey && hasSurrogateKey)
    {
      if (bf.length() > 0)
        bf.append(" AND ");
      bf.append(
        dim_key_params[0].getExpressionEscape()
          + " = "
          + surrogateKeyAttribs[0].getExpressionEscape());
    }

    if (hasSurrogateKey)
    {
      if (bf.length() > 0)
        bf.append(" AND ");
      bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
    }
    // With neither key present the condition is TRUE, so the filter passes every row.
    if (bf.length() == 0)
      bf.append("TRUE");
    // filter condition set to bf.toString()
    WBMapHelper.setExpressionProperty(
      src_filter,
      "FILTER_CONDITION",
      new WBMapExpression(src_filter, bf.toString()));
    upstreamGroup = src_filter.getAttributeGroups(3)[0];
    return new WBMappable[] { src_table, upstreamGroup };
  }

  /**
   * Dedup with no sorting attribute or sorting type, no sort direction and no parent natural key
   * references.
   */
  protected WBMapOperator createSourceDedup(SlowlyChangingEntityContext context,
                                            String[] groupByTypes)
    throws CMPException
  {
    return createSourceDedup(context, groupByTypes, null, null, null, false);
  }

  /**
   * Builds the aggregation DEDUP_SCD_SRC. Its input group is filled from the context, and each
   * input attribute except sortingAttr gets an output attribute of the same physical name.
   * Attributes of a groupByTypes type pass through and form the GROUP BY clause. All others become
   * MAX(x) KEEP (DENSE_RANK FIRST ...), which keeps the value from the first row in the chosen
   * order within each group.
   */
  protected WBMapOperator createSourceDedup(SlowlyChangingEntityContext context,
                                            String[] groupByTypes,
                                            String sortingType,
                                            String ascDesc,
                                            WBMapAttribute sortingAttr,
                                            boolean addParentNaturalKeyRef)
    throws CMPException
  {
    WBMapOperator aggOp =
      (WBMapOperator) createUnboundComponent(
        "DEDUP_SCD_SRC",
        "oracle.wh.service.impl.mapping.component.aggregation.Aggregation");

    WBMapAttributeGroup aggIngrp = aggOp.getAttributeGroups(1)[0];
    WBMapAttributeGroup aggOutgrp = aggOp.getAttributeGroups(2)[0];

    String aggFunc = "MAX";

    // With both left null, cloneTypedParamsFromContext applies no type filter and no name
    // skipping.
    String[] createTypes = null;
    Hashtable skipNameTable = null;

    cloneTypedParamsFromContext(
      context,
      aggIngrp,
      createTypes,
      skipNameTable,
      addParentNaturalKeyRef);

    WBMapAttribute aggSortingAttr = null;
    String aggSortingAttrTemplate = null;
    // sortingAttr is connected into the input group. The copy there, read back as the first
    // mappable it connects to downstream, becomes the leading ORDER BY key and gets no output of
    // its own.
    if (sortingAttr != null)
    {
      sortingAttr.connectTo(aggIngrp);
      aggSortingAttr = (WBMapAttribute) sortingAttr.getConnectedMappable(2)[0];
      aggSortingAttrTemplate = aggSortingAttr.getExpressionEscape();
    }

    String sortingTemplateIn = null;
    // When the sorting type resolves to an input attribute, that attribute replaces each column's
    // own value as the trailing ORDER BY key.
    if (sortingType != null)
    {
      WBMapAttribute sortingAttr2 = context.getTypedParam(aggIngrp.getAttributes(), sortingType);
      if (sortingAttr2 != null)
        sortingTemplateIn = sortingAttr2.getExpressionEscape();
    }

    WBMapAttribute[] aggInAttrs = aggIngrp.getAttributes();
    WBMapAttribute[] aggOutAttrs = null;
    String inAttrEscape;
    // look at source key and src previous value type from context and set to groupby
    // look at all other src types and set with MAX
    String groupByTemplate = "";

    // Sized to match the inputs so that propagateTypedParams pairs inputs and outputs by index;
    // the slot for the sorting attribute stays null.
    aggOutAttrs = new WBMapAttribute[aggInAttrs.length];
    for (int i = 0, il = aggInAttrs.length; i < il; i++)
    {
      if (aggInAttrs[i] == aggSortingAttr)
        continue;
      SlowlyChangingAttributeContext attrCtx =
        (SlowlyChangingAttributeContext) context.getContextForAttribute(aggInAttrs[i]);
      WBMapAttribute outAttr = aggOutgrp.createAttribute(aggInAttrs[i].getPhysicalName());
      aggOutAttrs[i] = outAttr;

      inAttrEscape = aggInAttrs[i].getExpressionEscape();

      // Group-by attributes are output unchanged and appended to a comma-separated list, for
      // example "K1, K2".
      if (attrCtx != null && attrCtx.isOfType(groupByTypes, true))
      {
        outAttr.setExpression(new WBMapExpression(aggOp, inAttrEscape));
        if (groupByTemplate.length() > 0)
          groupByTemplate = groupByTemplate + ", ";
        groupByTemplate = groupByTemplate + inAttrEscape;
      }
      // all else uses max
      else
      {
        String sortingTemplate = "";
        // For PARENT_SURROGATE_KEY_REF attributes the sorting attribute is left out of the
        // ordering. Otherwise, with sorting escape T, column C, no sorting type and ascDesc DESC,
        // the result is "MAX(C) KEEP (DENSE_RANK FIRST ORDER BY T, C DESC NULLS LAST)".
        if (!attrCtx.isOfType("PARENT_SURROGATE_KEY_REF"))
          sortingTemplate = aggSortingAttrTemplate == null ? "" : (aggSortingAttrTemplate + ", ");
        sortingTemplate += (sortingTemplateIn == null ? inAttrEscape : sortingTemplateIn);

        // aggFunc is always MAX in this method, so the null fallback produces the same text.
        String template =
          (aggFunc == null ? "MAX" : aggFunc)
            + "("
            + inAttrEscape
            + ") KEEP (DENSE_RANK FIRST ORDER BY "
            + sortingTemplate
            + " "
            + (ascDesc == null ? "" : ascDesc)
            + " NULLS LAST)";
        outAttr.setExpression(new WBMapExpression(aggOp, template));
      }
    }

    // Stays empty when no input attribute is of a group-by type.
    WBMapHelper.setStringProperty(aggOp, "GROUP_BY_CLAUSE", groupByTemplate);
    propagateTypedParams(context, aggInAttrs, aggOutAttrs);

    return aggOp;
  }

  /**
   * Without a context or skip type, no target attribute is skipped by type.
   */
  public void connectGroupsUsingMatchingNames(WBMapAttributeGroup srcGroup,
                                              WBMapAttributeGroup tgtGroup)
    throws CMPException
  {
    connectGroupsUsingMatchingNames(null, srcGroup, tgtGroup, null);
  }

  /**
   * Source attributes are indexed by their connection matching name, and a later source attribute
   * with the same name replaces an earlier one. Each target attribute is then connected to the
   * source with its matching name, unless it is already connected. A skip type takes effect only
   * when a context is given.
   */
  public void connectGroupsUsingMatchingNames(SlowlyChangingEntityContext context,
                                              WBMapAttributeGroup srcGroup,
                                              WBMapAttributeGroup tgtGroup,
                                              String skipType)
    throws CMPException
  {
    WBMapAttribute[] srcAttribs = srcGroup.getAttributes();
    WBMapAttribute[] tgtAttribs = tgtGroup.getAttributes();

    // Initial capacity is one and a half times the source count.
    Hashtable srcAttribTable = new Hashtable(srcAttribs.length * 3 / 2);
    WBMapAttribute srcMatchingAttrib;
    String tgtMatchingName;
    SlowlyChangingAttributeContext attrCtx = null;

    for (int i = 0, il = srcAttribs.length; i < il; i++)
    {
      srcAttribTable.put(getConnectionMatchingName(srcAttribs[i]), srcAttribs[i]);
    }

    for (int i = 0, il = tgtAttribs.length; i < il; i++)
    {
      if (context != null)
      {
        attrCtx = (SlowlyChangingAttributeContext) context.getContextForAttribute(tgtAttribs[i]);
        if (skipType != null && attrCtx.isOfType(skipType))
          continue;
      }

      tgtMatchingName = getConnectionMatchingName(tgtAttribs[i]);
      srcMatchingAttrib = (WBMapAttribute) srcAttribTable.get(tgtMatchingName);
      // Targets that are already connected keep their existing connection, so the method can be
      // called again on partly connected groups.
      if (srcMatchingAttrib != null && !WBMapHelper.isConnected(tgtAttribs[i], false))
        connect(srcMatchingAttrib, tgtAttribs[i]);
    }
  }

  /**
   * Copies each source attribute into tgtGrp with connectTo, then associates every attribute that
   * it connects to downstream with the same attribute context, so the types carry over. Source
   * attributes without a context are reported on stderr and are not copied.
   */
  public void connectGroupsUsingCloning(SlowlyChangingEntityContext context,
                                        WBMapAttributeGroup srcGrp,
                                        WBMapAttributeGroup tgtGrp)
    throws CMPException
  {
    WBMapAttribute[] params = srcGrp.getAttributes();
    WBMappable[] connectedParams;
    SlowlyChangingAttributeContext attrContext;
    for (int i = 0; i < params.length; i++)
    {
      attrContext = (SlowlyChangingAttributeContext) context.getContextForAttribute(params[i]);
      if (attrContext == null)
        System.err.println(
          "Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
      else
      {
        params[i].connectTo(tgtGrp);
        // This returns all downstream connections of the attribute, not only the new one in
        // tgtGrp, so all of them are associated with attrContext.
        connectedParams = params[i].getConnectedMappable(2);
        for (int j = 0; j < connectedParams.length; j++)
        {
          context.associateAttributeToContext(
            (WBMapAttribute) connectedParams[j],
            attrContext);
        }
      }
    }
  }

  public void setPropertyValue(WBExtensible mappable, String key, String value)
    throws CMPException
  {
    WBMapHelper.setStringProperty(mappable, key, value);
  }

  public Object getPropertyValue(WBExtensible mappable, String key) throws CMPException
  {
    return WBMapHelper.getStringProperty(mappable, key);
  }

  /**
   * No type filter, no skipped names and no parent natural key references.
   */
  private void cloneTypedParamsFromContext(SlowlyChangingEntityContext constructContext,
                                           WBMapAttributeGroup tgt) throws CMPException
  {
    cloneTypedParamsFromContext(constructContext, tgt, null, null, false);
  }

  /**
   * Walks the attribute contexts in order and decides for each whether a target attribute is
   * created; created attributes follow the context order. Each kept context gets an attribute
   * named TGT_COL_NAME, a connection matching name where one applies, an association back to the
   * context, and the column's data type, length, precision and scale.
   */
  private void cloneTypedParamsFromContext(SlowlyChangingEntityContext constructContext,
                                           WBMapAttributeGroup tgt,
                                           String[] createTypes,
                                           Hashtable skipNameTable,
                                           boolean addParentNaturalKeyRef) throws CMPException
  {
    // This is never set true here, so the first test in the type three branch reduces to not
    // TGT_NOT_LOAD.
    boolean addTypeIII = false;
    boolean isAW = constructContext.ISAW == null ? false : constructContext.ISAW.booleanValue();

    WBMapAttribute param;
    int attrCount = constructContext.getAttributeCount();
    SlowlyChangingAttributeContext[] attrContexts = new SlowlyChangingAttributeContext[attrCount];
    for (int i = 0; i < attrCount; i++)
    {
      attrContexts[i] = (SlowlyChangingAttributeContext) constructContext.getAttributeContext(i);
    }

    SlowlyChangingAttributeContext attrContext = null;
    for (int i = 0; i < attrCount; i++)
    {
      attrContext = (SlowlyChangingAttributeContext) attrContexts[i];
      if (attrContext == null)
        continue;
      // When createTypes is given, a context is kept only if it has at least one of those types.
      if (createTypes != null)
      {
        // need to check if the context has any of the types
        boolean found = false;
        for (int j = 0, jl = createTypes.length; j < jl; j++)
        {
          if (attrContext.isOfType(createTypes[j]))
          {
            found = true;
            break;
          }
        }
        if (!found)
          continue;
      }

      // do not include columns if load is not required for type 1,2,3
      boolean
        isParentNaturalKeyRef = attrContext.isOfType("PARENT_NATURAL_KEY_REF");
      String refType = attrContext.REF_TYPE;
      if (refType == null)
        refType = "";
      // For type one and direct load or remove, TGT_NOT_LOAD attributes are dropped, except
      // natural-id references in an AW context; && binds tighter than ||.
      if (m_slowlyChangingType.equals("TYPE_ONE_REMOVE")           ||
          m_slowlyChangingType.equals("TYPE_ONE_LOAD")             ||
          m_slowlyChangingType.equals("DIRECT_REMOVE")             ||
          m_slowlyChangingType.equals("DIRECT_LOAD"))
      {
        if (isAW && refType.equals(NATURALID_REF) || !attrContext.isOfType("TGT_NOT_LOAD"))
        {
          // will be handled below
        }
        else
          continue;
      }
      else if (m_slowlyChangingType.equals("TYPE_ONE_EXTRACT") ||
               m_slowlyChangingType.equals("DIRECT_EXTRACT"))
      {
        // The extract variants apply the same rule with TGT_NOT_EXTRACT; TYPE_TWO_EXTRACT keeps
        // TGT_NOT_EXTRACT attributes only when they are also TGT_TRIGGER.
        if (isAW && refType.equals(NATURALID_REF) || !attrContext.isOfType("TGT_NOT_EXTRACT"))
        {
          // will be handled below
        }
        else
          continue;
      }
      else if (m_slowlyChangingType.equals("TYPE_TWO_EXTRACT") && attrContext.isOfType("TGT_NOT_EXTRACT"))
      {
         // will not be handled below
         if (!attrContext.isOfType("TGT_TRIGGER"))
           continue;
      }
      // for TYPE TWO we need to include ParentNaturalKeyRef for
      // the purpose of lookups
      else if ((m_slowlyChangingType.equals("TYPE_TWO_REMOVE") ||
                m_slowlyChangingType.equals("TYPE_TWO_LOAD")) &&
               !(addParentNaturalKeyRef && isParentNaturalKeyRef))
      {
        // Type two load or remove drops TGT_NOT_LOAD attributes unless they are TGT_TRIGGER.
        // Parent natural key references bypass this branch when addParentNaturalKeyRef is set, so
        // they are kept whatever their load flag.
        if (attrContext.isOfType("TGT_NOT_LOAD") && !attrContext.isOfType("TGT_TRIGGER"))
          continue;
      }
      else if (m_slowlyChangingType.equals("TYPE_THREE_REMOVE") ||
               m_slowlyChangingType.equals("TYPE_THREE_LOAD") ||
               m_slowlyChangingType.equals("TYPE_THREE_EXTRACT"))
      {
        // Taken together, the type three tests drop only TGT_NOT_LOAD attributes that are neither
        // TGT_PREVIOUS_VALUE nor TGT_TRIGGER.
        if (((addTypeIII && isAW) &&
               attrContext.isOfType("TGT_PREVIOUS_VALUE"))    ||
               !attrContext.isOfType("TGT_NOT_LOAD")
               )
        {
           // will be handled below
        }
        else if (attrContext.isOfType("TGT_PREVIOUS_VALUE"))
        {
           // will be handled below
        }
        else if (attrContext.isOfType("TGT_TRIGGER"))
        {
           // will be handled below
        }
        else
          continue;
      }
      // everything else will be handled below
      if (isAW ||
         (addParentNaturalKeyRef || !isParentNaturalKeyRef) &&
          !attrContext.isOfType("UPPER_LEVEL_PARENT_NATURAL_KEY_REF"))
      ;
      else
      {
        // Applies to every type: outside AW, parent natural key references are dropped unless
        // addParentNaturalKeyRef is set, and upper level references are always dropped; AW
        // contexts keep both.
        continue;
      }

      // Active date lookup columns are skipped in every case, AW included.
      if (attrContext.isOfType("ACTIVE_DATE_LOOKUP"))
      // active date lookup columns are not included as source
        continue;
      else if (skipNameTable != null)
      {
        // The skip table is keyed by target column name; only the key is checked.
        if (skipNameTable.containsKey(attrContext.TGT_COL_NAME))
        {
         continue;
        }
      }
      param = tgt.createAttribute(attrContext.TGT_COL_NAME, true);
      // Outside AW, a parent natural key reference is matched by its reference name, so name-based
      // connection pairs it with the referenced column.
      if (!isAW &&
          isParentNaturalKeyRef &&
          attrContext.REF_NAME != null)
      {
        // join on the reference name instead of the target column name
        setConnectionMatchingName(param, attrContext.REF_NAME);
      }
      // Applied second, so an explicit matching name replaces the reference name set just above.
      if (attrContext.TGT_CONNECTION_MATCHING_NAME != null)
      {
        setConnectionMatchingName(param, attrContext.TGT_CONNECTION_MATCHING_NAME);
      }
      // Without this association, getTypedParams and getContextForAttribute would not find the new
      // attribute by its type.
      constructContext.associateAttributeToContext(param, attrContext);

      param.setDataType(attrContext.TGT_COL_DATATYPE);
      param.setLength(attrContext.TGT_COL_LENGTH);
      param.setPrecision(attrContext.TGT_COL_PRECISION);
      param.setScale(attrContext.TGT_COL_SCALE);
    }
  }

  public void changeContextToSourceType(SlowlyChangingEntityContext constructContext,
                                        WBMapAttribute[] params)
    throws CMPException
  {
  SlowlyChangingAttributeContext attrContext = null;
    for (int i = 0, ilen = params.length; i < ilen; i++)
    {
      changeContextToSourceType(constructContext, params[i]);
    }
  }

  /**
   * Clones the attribute's context and renames every TGT_ type to SRC_, for example
   * TGT_SURROGATE_KEY to SRC_SURROGATE_KEY, then binds the clone to this attribute alone. Other
   * attributes that share the original context keep their TGT_ types. An attribute without a
   * context is reported on stderr and left unchanged.
   */
  public void changeContextToSourceType(SlowlyChangingEntityContext constructContext,
                                        WBMapAttribute attrib)
    throws CMPException
  {
    SlowlyChangingAttributeContext attrContext = null;
    attrContext = (SlowlyChangingAttributeContext) constructContext.getContextForAttribute(attrib);
    if (attrContext == null)
    {
      System.err.println("Cannot find sc attribute context for " +
        WBMapHelper.getMappableFullName(attrib));
      return;

    }
    attrContext = attrContext.cloneContext();
    String[] types = attrContext.getTypeArray();
    for (int j = 0, jlen = types.length; j < jlen; j++)
    {
      if (types[j].startsWith("TGT_"))
      {
        attrContext.removeType(types[j]);
        // substring(4) removes the four characters "TGT_".
        attrContext.setType("SRC_" + types[j].substring(4, types[j].length()));
      }
    }
    constructContext.associateAttributeToContext(attrib, attrContext);
  }

  /**
   * Each attribute gets its own clone of its context with the type set, so the shared context and
   * the other attributes that use it are not changed. Attributes without a context are only
   * reported.
   */
  public void setContextTypes(SlowlyChangingEntityContext constructContext,
                              WBMapAttribute[] params,
                              String type)
    throws CMPException
  {
  SlowlyChangingAttributeContext attrContext = null;
    for (int i = 0, ilen = params.length; i < ilen; i++)
    {
      attrContext =
        (SlowlyChangingAttributeContext) constructContext.getContextForAttribute(params[i]);
      if (attrContext == null)
        System.err.println(
          "Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
      else
      {
        attrContext = attrContext.cloneContext();
        attrContext.setType(type);
        constructContext.associateAttributeToContext(params[i], attrContext);
      }
    }
  }

  /**
   * Prefixes each logical name with its group's logical name, for example group SRC and attribute
   * ID give SRC.ID; calling it twice adds the prefix twice.
   */
  public void renameParams(WBMapAttribute[] params) throws CMPException
  {
    for (int i = 0; i < params.length; i++)
    {
      params[i].setLogicalName(
        params[i].getAttributeGroup().getLogicalName() + "." + params[i].getLogicalName());
    }
  }

  /**
   * Each physical name is replaced by one that getUniqueMappableName makes unique within the
   * group, working in attribute order.
   */
  public void giveAttributesUniqueNames(WBMapAttributeGroup group) throws CMPException
  {
    WBMapAttribute[] attribs = group.getAttributes();
    for (int i = 0, il = attribs.length; i < il; i++)
    {
      attribs[i].setPhysicalName(
        WBMapHelper.getUniqueMappableName(group, attribs[i].getPhysicalName(), true));
    }
  }

  /**
   * Pairs the from and to attributes and passes each pair to propagateTypedParam. With equal
   * lengths the pairing is by index; otherwise it is by physical name, with a warning and both
   * lists written to stderr. A to-attribute with no match is skipped, and a null array on either
   * side does nothing.
   */
  public void propagateTypedParams(SlowlyChangingEntityContext constructContext,
                                   WBMapAttribute[] fromParams,
                                   WBMapAttribute[] toParams) throws CMPException
  {
    if (fromParams == null)
      return;
    if (toParams == null)
      return;
    // with mismatched lengths, match the parameters by physical name
    Hashtable lookup = null;
    // If physical names repeat among the from-attributes, the last one wins in the lookup.
    if (fromParams.length != toParams.length)
    {
      lookup = new Hashtable();
      for (int i = 0; i < fromParams.length; i++)
      {
        lookup.put(fromParams[i].getPhysicalName(), fromParams[i]);
      }
    }
    if (toParams.length != fromParams.length)
    {
      System.err.println(
        "INTERNAL WARNING: "
          + "SlowlyChangingEntityHelper.propagateTypedParams called with mismatched lengths in the from and to list");
      System.err.println("toParams.length = " + toParams.length + ", fromParams.length = "
          + fromParams.length);
      displayAttributeList("toParams", toParams, false);
      displayAttributeList("fromParams", fromParams, false);
    }
    SlowlyChangingAttributeContext attrContext = null;
    WBMapAttribute fromParam;
    for (int i = 0; i < toParams.length; i++)
    {
      if (lookup != null)
        fromParam = (WBMapAttribute) lookup.get(toParams[i].getPhysicalName());
      else
        fromParam = fromParams[i];
      if (fromParam != null)
        propagateTypedParam(constructContext, fromParam, toParams[i]);
    }
  }

}
