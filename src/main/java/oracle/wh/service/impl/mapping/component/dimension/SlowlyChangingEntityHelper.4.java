/*
 * Builds the mapping operators that delete from or read from a slowly changing dimension or cube
 * table. Each public method creates an unbound Table operator bound to the context's target name
 * and clones the context's typed parameters onto its attribute group. Extract paths may then route
 * rows through a Filter, and the AW path may route them through a SetOperation union with a
 * staging view. Every method ends the same way: it indexes the final attributes by connection
 * matching name and returns a Hashtable from each attribute context's matching name to its
 * attribute, plus the operator under a reserved key.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;

/**
 * Shared by concrete helpers that supply getTableName, the key-reconciliation and hint methods,
 * and isCube; per-level state lives in the two tables below.
 */
public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper {
    /**
     * Staging view operator per level, keyed by LVL_NAME exactly as the context holds it;
     * extractTypeOneAW unions a clone of the stored view and never wires the stored operator
     * itself.
     */
    private Hashtable m_levelStageView = new Hashtable();
    /**
     * Per-level maps keyed by the level name after its first dot; extractTypeOneAW needs an entry
     * for every level that has a staging view, or keySet() is called on null.
     */
    Hashtable m_levelBoundName2ColMap = new Hashtable();

    /**
     * Builds a delete-mode Table operator and returns its usable attributes, so rows are deleted
     * by matching on the TGT_MATCH columns only.
     */
    public Hashtable removeTypeOne(SlowlyChangingEntityContext constructContext) throws CMPException {
        // ISAW must be a non-null Boolean; unboxing a null throws before the AW check.
        Boolean isAW = constructContext.ISAW;
        if (isAW.booleanValue())
            throw new CMPException("Internal Error: cannot invoke remove on an AW");

        // get table name
        String tgt_name = getTableName(constructContext);

        String tgtBoundName = constructContext.TGT_NAME;

        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");
        // Writes the new operator's physical name back into the context, a side effect the caller
        // can see after this returns.
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);
        // Typed parameters must be cloned onto the first output group before any getTypedParams
        // lookup, since the lookups below read that group's attributes.
        cloneTypedParamsFromContext(constructContext,
                                    (WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]);
        WBMapAttribute[] all_params =
            (WBMapAttribute[])((WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]).getAttributes();
        // look up typed params

        WBMapAttribute[] ignore_params = constructContext.getTypedParams(all_params, "TGT_NOT_LOAD");
        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
        WBMapAttribute[] match_params = constructContext.getTypedParams(all_params, "TGT_MATCH");

        // Every column is first set to NO so that the next loop leaves YES on exactly the
        // TGT_MATCH columns; swapping the loops would reset the matches to NO.
        for (int i = 0; i < all_params.length; i++) {
            setPropertyValue(all_params[i], "MATCH_COLUMN_WHEN_DELETING_ROW", "NO");
        }
        for (int i = 0; i < match_params.length; i++) {
            setPropertyValue(match_params[i], "MATCH_COLUMN_WHEN_DELETING_ROW", "YES");
        }

        // TGT_NOT_LOAD columns are detached from their own group, so they take no part in the
        // delete and cannot appear in the result.
        for (int i = 0; i < ignore_params.length; i++) {
            ((WBMapAttributeGroup)ignore_params[i].getAttributeGroup()).removeAttribute(ignore_params[i]);
        }

        // The delete matches on the column flags set above, not on table constraints.
        setPropertyValue(load_tgt_table, "LOADING_TYPE", "DELETE");
        setPropertyValue(load_tgt_table, "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");

        Hashtable lookup = new Hashtable();

        // Re-read after removal, because the earlier array still holds the detached attributes.
        all_params =
                (WBMapAttribute[])((WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]).getAttributes();

        // If two attributes share a matching name, the later one wins.
        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // Here the operator is wrapped in a one-element array; the extract methods store it
        // directly under a different key.
        outputContext.put("OWB$$$_LOAD_TARGET_KEY",new WBMapOperator[] {load_tgt_table});

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);

            // Attribute contexts with no surviving attribute, such as TGT_NOT_LOAD columns, are
            // skipped without warning.
            WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.getConnectionMatchingName());
            if (out_column != null) {
                outputContext.put(getConnectionMatchingName(out_column), out_column);
            }
        }

        return outputContext;
    }

    /**
     * Type three reads the target the same way type one does, including the AW branch.
     */
    public Hashtable extractTypeThree(SlowlyChangingEntityContext constructContext) throws CMPException {
        return extractTypeOne(constructContext);
    }

    /**
     * Reads a type two target, optionally keeping only the current version of each row through a
     * CURRENT_SET filter. Unlike the type one path it applies extraction hints and leaves
     * TGT_OPERATOR_NAME unchanged.
     */
    public Hashtable extractTypeTwo(SlowlyChangingEntityContext constructContext) throws CMPException {
        // get table name

        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;

        WBMapOperator src_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");
        src_table.setBoundName(tgtBoundName);
        pushDimensionExtractionHints(src_table);

        // construct type attribute contexts
        SlowlyChangingEntityContext sourceContext = constructContext;
        SlowlyChangingAttributeContext[] starDimKeyContexts = constructContext.getAttributeContextsOfType("STAR_DIMENSION_KEY") ;
        // A dimension-key attribute is added only when none is typed yet and a key column is
        // named. It goes on a clone, so constructContext gains it only through
        // propagateAttributeContext.
        if ((starDimKeyContexts == null || starDimKeyContexts.length == 0) && 
            constructContext.STAR_DIMENSION_KEY_COLUMN != null && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0) {
            sourceContext = (SlowlyChangingEntityContext)constructContext.cloneContext();
            SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
            sourceContext.addAttributeContext(dimKeyContext);
        }

        // The clone, when there is one, supplies the typed parameters, so the added key column
        // also becomes a table attribute.
        cloneTypedParamsFromContext(sourceContext,
                                    (WBMapAttributeGroup)src_table.getAttributeGroups(3)[0]);
        if (sourceContext != constructContext) {
            propagateAttributeContext(sourceContext, constructContext);
        }

        // Key reconciliation against the level group runs only for dimensions, not cubes.
        if (!this.isCube()) {
            WBMapAttributeGroup levelGroup = constructContext.getLevelGroup();  
            this.reconcileKeys(levelGroup, src_table);
        }
        
        WBMapAttribute[] all_params =
            (WBMapAttribute[])((WBMapAttributeGroup)src_table.getAttributeGroups(3)[0]).getAttributes();

        // Must be non-null; .equals is called on it directly, and only the exact value YES enables
        // date filtering.
        String type2MatchCurrentOnly = constructContext.TYPE2_MATCH_CURRENT_ONLY;
        WBMapAttributeGroup srcTableGroup =
            (WBMapAttributeGroup)src_table.getAttributeGroups(3)[0];
        
        // set up dimension key params.
        WBMapAttribute[] dim_key_params =
            constructContext.getTypedParams(srcTableGroup.getAttributes(),
                                            "STAR_DIMENSION_KEY");        
        // Computed on the table's attributes; the filter branch re-reads the arrays from the
        // filter but keeps these flags.
        boolean hasDimKey = dim_key_params != null && dim_key_params.length > 0;
        
        // Get surrogate key attribute.  If one is found, rows are filtered on it.
        WBMapAttribute[] surrogateKeyAttribs =
            constructContext.getTypedParams(srcTableGroup.getAttributes(),
                                            "TGT_SURROGATE_KEY");        
        boolean hasSurrogateKey =
            surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;
        
        // If filter is required, insert filter set
        if (type2MatchCurrentOnly.equals("YES") || hasSurrogateKey) {
            WBMapOperator src_filter =
                createUnboundComponent("CURRENT_SET", "oracle.wh.service.impl.mapping.component.Filter");

            // The try wraps the whole loop, so one failed connection is printed and the remaining
            // attributes stay unconnected.
            try {
                for (int i = 0; i < all_params.length; i++)
                    all_params[i].connectTo((WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0]);
            } catch (WBConnectionFailureException exp) {
                exp.printStackTrace();
            }

            // Types are copied onto the filter's attributes so the typed lookups below find the
            // filter's attributes rather than the table's.
            propagateTypedParams(constructContext,
                                 (WBMapAttribute[])((WBMapAttributeGroup)src_table.getAttributeGroups(3)[0]).getAttributes(),
                                 (WBMapAttribute[])((WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0]).getAttributes());

            WBMapAttributeGroup tgt_group =
                (WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0];
            
            // Re-read on the filter group so the condition names the filter's input attributes.
            dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");
            surrogateKeyAttribs = constructContext.getTypedParams(tgt_group.getAttributes(),
                                                                  "TGT_SURROGATE_KEY");


            StringBuffer bf = new StringBuffer();

            if (type2MatchCurrentOnly.equals("YES")) {
                WBMapAttribute[] tgt_exp_params =
                    constructContext.getTypedParams(tgt_group.getAttributes(),
                                                    "TGT_END_DATE");
                WBMapAttribute[] tgt_eff_params =
                    constructContext.getTypedParams(tgt_group.getAttributes(),
                                                    "TGT_START_DATE");
                // Both start and end date attributes are needed for the open-row condition; if
                // either is missing a message is logged and the date part is left out, without
                // failing.
                if (tgt_exp_params == null || tgt_exp_params.length == 0 || tgt_eff_params == null ||
                    tgt_eff_params.length == 0) {
                    getLogger().addMessage(1, 5000, new String[] {constructContext.TGT_NAME });
                } else {

                    String openCondition =
                        constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0],
                                                          null);
                    // Parenthesized so the AND terms appended next cannot bind into it.
                    bf.append("(" + openCondition + ")");
                }
            }
            // Each term is joined with AND only when something precedes it, so no leading AND
            // appears.
            if (hasDimKey && hasSurrogateKey) {
                if (bf.length() > 0)
                    bf.append(" AND ");
                bf.append(dim_key_params[0].getExpressionEscape() + " = " +
                                 surrogateKeyAttribs[0].getExpressionEscape());
            }            
            
            if (hasSurrogateKey) {
                if (bf.length() > 0)
                    bf.append(" AND ");
                bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
            }
            
            // Example with YES, dim key D, surrogate key S and both dates: (open) AND D = S AND S
            // IS NOT NULL. With YES but no dates and no surrogate key the condition is empty.
            WBMapHelper.setExpressionProperty(src_filter, "FILTER_CONDITION",
                                                  new WBMapExpression(src_filter, bf.toString()));

            // From here the result attributes come from the filter, not from the table.
            all_params =
                    (WBMapAttribute[])((WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0]).getAttributes();
        }

        Hashtable lookup = new Hashtable();

        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // The table operator itself, not the filter, goes under the reserved key.
        outputContext.put("OWB$$$_EXTRACT_SOURCE_KEY",src_table);

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.getConnectionMatchingName());
            if (out_column != null) {
                outputContext.put(getConnectionMatchingName(out_column), out_column);
            }
        }

        return outputContext;
    }

    /**
     * Reads a type one target, keeping rows with a non-null surrogate key when one exists. ISAW
     * and IS_DIMENSION must both be non-null; AW dimensions take the separate union-capable path.
     */
    public Hashtable extractTypeOne(SlowlyChangingEntityContext constructContext) throws CMPException {
        Boolean isAW = constructContext.ISAW;
        Boolean isDimension = constructContext.IS_DIMENSION;
        // AW dimensions are extracted separately
        if (isAW.booleanValue() && isDimension.booleanValue())
            return this.extractTypeOneAW(constructContext);

        // get table name

        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;

        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");
        // Records the physical name in the context, as the delete path does.
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);
        // Loading hints are pushed here, even though this path extracts.
        pushDimensionLoadingHints(load_tgt_table);
        
        // construct type attribute contexts
        SlowlyChangingEntityContext sourceContext = constructContext;
        // Same dimension-key handling as the type two path: the key is added to a clone only when
        // none is typed and a column name is given.
        SlowlyChangingAttributeContext[] starDimKeyContexts = constructContext.getAttributeContextsOfType("STAR_DIMENSION_KEY") ;
        if ((starDimKeyContexts == null || starDimKeyContexts.length == 0) && 
            constructContext.STAR_DIMENSION_KEY_COLUMN != null && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0) {
            sourceContext = (SlowlyChangingEntityContext)constructContext.cloneContext();
            SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
            sourceContext.addAttributeContext(dimKeyContext);
        }

        cloneTypedParamsFromContext(sourceContext,
                                    (WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]);
        if (sourceContext != constructContext) {
            propagateAttributeContext(sourceContext, constructContext);
        }
        
                          
        if (!this.isCube()) {
            WBMapAttributeGroup levelGroup = constructContext.getLevelGroup();
            this.reconcileKeys(levelGroup, load_tgt_table);            
        }

        WBMapAttribute[] all_params =
            (WBMapAttribute[])((WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]).getAttributes();        
        
        // set up dimension key params.
        WBMapAttributeGroup tgtTableGroup =
            (WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0];
        WBMapAttribute[] dim_key_params =
            constructContext.getTypedParams(tgtTableGroup.getAttributes(), "STAR_DIMENSION_KEY");
        boolean hasDimKey = dim_key_params != null && dim_key_params.length > 0;            
        
        // Get surrogate key attribute.  If one is found, rows are filtered on it.
        WBMapAttribute[] surrogateKeyAttribs =
            constructContext.getTypedParams(tgtTableGroup.getAttributes(),
                                            "TGT_SURROGATE_KEY");
        boolean hasSurrogateKey =
            surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;
        
        // Unlike type two there is no date test, so the filter exists only to drop rows without a
        // surrogate key.
        if (hasSurrogateKey) {
            WBMapOperator src_filter =
                createUnboundComponent("EXTRACT_CURRENT_SET", "oracle.wh.service.impl.mapping.component.Filter");

            // A connection failure is printed and ends the loop early, as in the type two path.
            try {
                for (int i = 0; i < all_params.length; i++)
                    all_params[i].connectTo((WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0]);
            } catch (WBConnectionFailureException exp) {
                exp.printStackTrace();
            }

            // Types moved to the filter's attributes so the re-reads below return filter
            // attributes.
            propagateTypedParams(constructContext,
                                 (WBMapAttribute[])((WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]).getAttributes(),
                                 (WBMapAttribute[])((WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0]).getAttributes());

            WBMapAttributeGroup tgt_group =
                (WBMapAttributeGroup)src_filter.getAttributeGroups(3)[0];
            
            dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");
            surrogateKeyAttribs = constructContext.getTypedParams(tgt_group.getAttributes(),
                                                                  "TGT_SURROGATE_KEY");


            StringBuffer bf = new StringBuffer();

            // We only reach here if we know we have a surrogate key.
            if (hasDimKey && hasSurrogateKey) {
                bf.append(dim_key_params[0].getExpressionEscape() + " = " +
                                 surrogateKeyAttribs[0].getExpressionEscape());
            }            
            
            if (hasSurrogateKey) {
                if (bf.length() > 0)
                    bf.append(" AND ");
                bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
            }
            
            // Example: with dim key D and surrogate key S the condition is D = S AND S IS NOT
            // NULL; without a dim key it is just S IS NOT NULL.
            WBMapHelper.setExpressionProperty(src_filter, "FILTER_CONDITION",
                                                  new WBMapExpression(src_filter, bf.toString()));

            // The filter's attributes become the result source.
            all_params = (WBMapAttribute[])tgt_group.getAttributes();
        }

        Hashtable lookup = new Hashtable();

        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // The table operator goes under the reserved key even when a filter sits in front of it.
        outputContext.put("OWB$$$_EXTRACT_SOURCE_KEY",load_tgt_table);

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);
            String matchingName = attrContext.getConnectionMatchingName();
            WBMapAttribute out_column = (WBMapAttribute)lookup.get(matchingName);
            if (out_column != null) {
                String connectionMatchingName = getConnectionMatchingName(out_column);
                outputContext.put(connectionMatchingName, out_column);
            }
            else {
                // Unmatched contexts are reported on stderr and skipped rather than failing the
                // build.
                System.err.println("INTERNAL WARNING: SlowlyChangingEntityHelper.extractTypeOne: Cannot find output attribute for matching name: " + matchingName);
            }
        }
        return outputContext;
    }

    /**
     * AW dimension read: uses TGT_NAME directly as table name and bound name. If the level has a
     * staging view, it unions the table with a clone of that view and returns the union's output
     * attributes.
     */
    public Hashtable extractTypeOneAW(SlowlyChangingEntityContext constructContext) throws CMPException {

        Hashtable attrToContext = new Hashtable();

        // get table name
        String tgt_name = constructContext.TGT_NAME;

        // Table name and bound name are both the raw TGT_NAME, not getTableName's result.
        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");

        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgt_name);
        pushDimensionLoadingHints(load_tgt_table);
        cloneTypedParamsFromContext(constructContext,
                                    (WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]);

        WBMapAttribute[] all_params =
            (WBMapAttribute[])((WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0]).getAttributes();

        // if the level has a staging view, handle union with it
        String level = constructContext.LVL_NAME;
        WBMapOperator parentView = null;
        // Looked up by the full LVL_NAME; no entry means the plain table attributes are returned.
        parentView = (WBMapOperator)m_levelStageView.get(level);
        if (parentView != null) {
            // CLONE parentView
            parentView = this.cloneView(parentView);
            
            // union the tables
            WBMapOperator unionOp =
                createUnboundComponent(tgt_name + "_XXX",
                                       "oracle.wh.service.impl.mapping.component.setoperation.SetOperation");

            // The table's output group feeds the union's first input group.
            WBMapAttributeGroup inGrp =
                (WBMapAttributeGroup)unionOp.getAttributeGroups(1)[0];
            WBMapAttributeGroup outGrp =
                (WBMapAttributeGroup)load_tgt_table.getAttributeGroups(3)[0];
            // The table's attributes flow into this input through a group-level connection; the
            // view's second input is wired attribute by attribute below.
            outGrp.connectTo(inGrp);

            // The second input group receives the cloned view, its output group taken below.
            inGrp = (WBMapAttributeGroup)unionOp.getAttributeGroups(1)[1];
            outGrp =
                    (WBMapAttributeGroup)parentView.getAttributeGroups(3)[0];

            // LVL_NAME has the form object.level; for PRODUCTS.BRAND the text after the dot gives
            // BRAND. Without a dot indexOf returns -1 and substring(0) keeps the whole name.
            int dot = level.indexOf(".");
            //Strip off the dim obj name prefix for look up using level name
            String lvl = level.substring(dot+1);//this prop is as follows: dimobjectname.dimlevelname
            // Keyed by the stripped level name, unlike the staging view table; a missing entry
            // throws on keySet().
            Hashtable bndNameMap = (Hashtable)m_levelBoundName2ColMap.get(lvl);
            Iterator ii = bndNameMap.keySet().iterator();
            while (ii.hasNext()) {
                ii.next();
            }
                      
              attrToContext = new Hashtable(); 
  
              // Typed parameters are cloned onto the second input group so it has named attributes
              // to connect to.
              cloneTypedParamsFromContext(constructContext, (WBMapAttributeGroup)inGrp);
  
              // connect corresponding attributes by name
              WBMapAttribute[] inAttrs = (WBMapAttribute[])inGrp.getAttributes(); 
              Hashtable colNameMap = new Hashtable(); 
              WBMapAttribute[] outAttrs = (WBMapAttribute[])outGrp.getAttributes();
              // View columns indexed by plain name; a duplicate name keeps the last column.
              for (int i = 0; i < outAttrs.length; i++) {
                colNameMap.put(outAttrs[i].getName(), outAttrs[i]);
              }
            
              // View columns connect to the same-named union inputs; inputs with no matching view
              // column stay unconnected, and inputs with a null name are skipped.
              for (int i = 0; i < inAttrs.length; i++)
              {
                WBMapAttribute attr = inAttrs[i];
                String name = attr.getName();
                String colName = name;
                if (name != null) {
                  WBMapAttribute outAttr = (WBMapAttribute) colNameMap.get(colName);
                  if (outAttr != null)
                    outAttr.connectTo(attr);
                }
              }
            
              // The union's output group becomes the result source, and types are copied onto it
              // so typed lookups work downstream.
              WBMapAttribute[] toParams =
                  (WBMapAttribute[])((WBMapAttributeGroup)unionOp.getAttributeGroups(2)[0]).getAttributes();
              propagateTypedParams(constructContext, all_params, toParams);
              all_params = toParams;

        }

        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");

        Hashtable lookup = new Hashtable();

        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // As in the other AW cases, the table operator, not the union, is the reserved entry.
        outputContext.put("OWB$$$_EXTRACT_SOURCE_KEY",load_tgt_table);

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.getConnectionMatchingName());
            if (out_column != null) {
                // Keyed by the context's matching name rather than the attribute's; the lookup
                // used that same name, so the two keys agree.
                outputContext.put(attrContext.getConnectionMatchingName(), out_column);
            }
        }

        return outputContext;
    }

}
