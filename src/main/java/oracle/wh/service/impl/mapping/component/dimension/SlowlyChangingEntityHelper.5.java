/*
 * Builds the Table operators that load a slowly changing entity into a mapping and returns the
 * columns that later steps connect to. loadDirect and loadTypeOne follow the same sequence. Each
 * creates an unbound Table operator bound to the context's TGT_NAME and writes its physical name
 * back into the context. It clones the context's typed attributes into input group 3 and sets
 * per-column insert, update and match flags. It then removes TGT_NOT_LOAD columns and sets the
 * loading type. Each returns a Hashtable that maps connection matching names to output attributes,
 * plus the target operator under OWB$$$_LOAD_TARGET_KEY.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;

public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper
{
    /**
     * Maps a level name (LVL_NAME) to the context passed to loadTypeOne; a second call for the
     * same level replaces the earlier entry.
     */
    protected Hashtable m_inputSrcContextTable = new Hashtable(10);

    /**
     * Returns the output context described for the class; only AW entities that are not dimensions
     * leave this path early.
     */
    public Hashtable loadDirect(SlowlyChangingEntityContext constructContext, Vector subOps)
            throws CMPException
    {
        boolean insertLoad = false;

        // The insert-only sub-op changes the loading type only for cubes; dimensions are always
        // loaded with INSERT here.
        if ((subOps != null) && subOps.contains("SC_SUBOP_INSERT_LOAD"))
        {
            insertLoad = true;
        }

        // Both Boolean fields are unboxed in the test below, so the context must have them set.
        Boolean isAW = constructContext.ISAW;
        Boolean isDimension = constructContext.IS_DIMENSION;

        // AW dimensions fall through and get the same relational Table operator as non-AW
        // entities.
        if (isAW && !isDimension)
        {
            return loadDirectAW(constructContext);
        }

        WBMapAttribute[] all_params;
        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;
        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name,
                                   "oracle.wh.service.impl.mapping.component.Table");
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);
        pushDimensionLoadingHints(load_tgt_table);
        // Cloning must come before the attributes of group 3 are read, since the group is filled
        // from the context's typed params.
        cloneTypedParamsFromContext(constructContext,
                                    load_tgt_table.getAttributeGroups(3)[0]);
        all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();
        WBMapAttribute[] ignore_params =
            constructContext.getTypedParams(all_params, "TGT_NOT_LOAD");
        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
        WBMapAttribute[] match_params =
            constructContext.getTypedParams(all_params, "TGT_MATCH");

        // Sets defaults on every column: loaded on insert, updated unless LOAD_ON_INSERT_ONLY,
        // never used for matching. A column with no context is treated as updatable.
        for (int i = 0; i < all_params.length; i++)
        {
            SlowlyChangingAttributeContext attrCtx =
                constructContext.getContextForAttribute(all_params[i]);
            setPropertyValue(all_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");

            if ((attrCtx != null) && attrCtx.isOfType("LOAD_ON_INSERT_ONLY"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "YES");
            }

            setPropertyValue(all_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");
        }

        // Runs after the defaults so it can override them; reversing the loops would reset match
        // columns to non-matching. A TGT_MATCH column ends as insert YES, update NO, match YES.
        for (int i = 0; i < match_params.length; i++)
        {
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            setPropertyValue(match_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
        }

        // ignore_params was captured before any removal, so dropping attributes here does not
        // disturb the loops above.
        for (int i = 0; i < ignore_params.length; i++)
        {
            ignore_params[i].getAttributeGroup().removeAttribute(ignore_params[i]);
        }

        // Example: a cube without the insert sub-op gets UPDATE_INSERT, a cube with it gets
        // INSERT, and a dimension always gets INSERT.
        String loadType = "INSERT";

        if (!insertLoad && isCube())
        {
            loadType = "UPDATE_INSERT";
        }

        setPropertyValue(load_tgt_table, "LOADING_TYPE", loadType);
        // Rows are matched by the MATCH_COLUMN_WHEN_UPDATING_ROW flags set above, not by a table
        // constraint.
        setPropertyValue(load_tgt_table,
                         "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
        Hashtable lookup = new Hashtable();
        // Re-read after the removals so the lookup holds only columns still on the operator; if
        // two share a matching name, the later one wins.
        all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();

        for (int i = 0; i < all_params.length; i++)
        {
            lookup.put(getConnectionMatchingName(all_params[i]),
                       all_params[i]);
        }

        Hashtable outputContext = new Hashtable();
        outputContext.put("OWB$$$_LOAD_TARGET_KEY",
                          new WBMapOperator[]
                          { load_tgt_table });
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;

        // Context attributes whose column was removed (TGT_NOT_LOAD) find nothing in the lookup
        // and are left out of the result.
        for (int i = 0; i < attrCount; i++)
        {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column =
                (WBMapAttribute) lookup.get(attrContext.getConnectionMatchingName());

            if (out_column != null)
            {
                outputContext.put(getConnectionMatchingName(out_column),
                                  out_column);
            }
        }

        return outputContext;
    }

    /**
     * Takes the component's LOADING_HINT, or the default APPEND PARALLEL hint when that is empty
     * and automatic hints are on (on unless the component says otherwise). For example, with
     * neither property defined, the default is used. With automatic hints off and no hint, an
     * empty string is used. The value is written only if the table defines LOADING_HINT.
     */
    private void pushDimensionLoadingHints(WBMapOperator tgt_table)
            throws CMPException
    {
        String t_LoadingHint = "";
        boolean auto_HintEnabled = true;

        if (WBMapHelper.isPropertyDefined(m_component, "LOADING_HINT"))
        {
            t_LoadingHint =
                    WBMapHelper.getStringProperty(m_component, "LOADING_HINT");
        }

        if (WBMapHelper.isPropertyDefined(m_component,
                                          "AUTOMATIC_HINTS_ENABLED"))
        {
            auto_HintEnabled =
                    WBMapHelper.getBooleanProperty(m_component,
                                                   "AUTOMATIC_HINTS_ENABLED");
        }

        if (auto_HintEnabled && t_LoadingHint.equals(""))
        {
            t_LoadingHint = "APPEND PARALLEL (<TABLE_ALIAS>)";
        }

        if (WBMapHelper.isPropertyDefined(tgt_table, "LOADING_HINT"))
        {
            WBMapHelper.setStringProperty(tgt_table, "LOADING_HINT",
                                          t_LoadingHint);
        }
    }

    /**
     * Copies the component's EXTRACTION_HINT onto the table only when the component defines it and
     * the table defines LOADING_HINT; otherwise the table is left untouched.
     */
    private void pushDimensionExtractionHints(WBMapOperator tgt_table)
            throws CMPException
    {
        String t_ExtractionHint = "";

        if (WBMapHelper.isPropertyDefined(m_component, "EXTRACTION_HINT"))
        {
            t_ExtractionHint =
                    WBMapHelper.getStringProperty(m_component, "EXTRACTION_HINT");

            if (WBMapHelper.isPropertyDefined(tgt_table, "LOADING_HINT"))
            {
                WBMapHelper.setStringProperty(tgt_table, "EXTRACTION_HINT",
                                              t_ExtractionHint);
            }
        }
    }

    /**
     * Type one load: existing rows are overwritten in place. Any AW entity, dimension or not, is
     * delegated to loadAWTarget.
     */
    public Hashtable loadTypeOne(SlowlyChangingEntityContext constructContext,
                                 Vector subOps,
                                 WBMapAttributeGroup[] parentRefs)
            throws CMPException
    {
        boolean insertLoad = false;

        if ((subOps != null) && subOps.contains("SC_SUBOP_INSERT_LOAD"))
        {
            insertLoad = true;
        }

        Boolean isAW = constructContext.ISAW;

        if (isAW)
        {
            return loadAWTarget(constructContext);
        }

        // Records this context by level name before any operator is built.
        m_inputSrcContextTable.put(constructContext.LVL_NAME,
                                   constructContext);

        String tgt_name = getTableName(constructContext);
        boolean createStageTable = true;

        // Staging table is created only when the Table operator supports it and the component has parent refs
        if (!WBMapHelper.isPropertyDefined("oracle.wh.service.impl.mapping.component.Table",
                                           "IS_TEMP_STAGE_TABLE"))
        {
            createStageTable = false;
        }

        // A staging table needs both the IS_TEMP_STAGE_TABLE property on Table operators and at
        // least one parent reference; null and empty arrays count as none.
        if ((parentRefs == null) || (parentRefs.length == 0))
        {
            createStageTable = false;
        }

        WBMapAttributeGroup stageTableGrp = null;

        // The staging table is named after the target plus _STG, flagged as a temporary stage, and
        // gets both hints and the same typed params as the target.
        if (createStageTable)
        {
            WBMapOperator stageTable =
                createUnboundComponent(tgt_name + "_STG",
                                       "oracle.wh.service.impl.mapping.component.Table");
            WBMapHelper.setBooleanProperty(stageTable, "IS_TEMP_STAGE_TABLE",
                                           true);
            stageTableGrp = stageTable.getAttributeGroups(3)[0];
            pushDimensionLoadingHints(stageTable);
            pushDimensionExtractionHints(stageTable);
            // add all typed params
            cloneTypedParamsFromContext(constructContext, stageTableGrp);
        }

        String tgtBoundName = constructContext.TGT_NAME;
        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name,
                                   "oracle.wh.service.impl.mapping.component.Table");
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);

        WBMapAttributeGroup inputGroup =
            load_tgt_table.getAttributeGroups(3)[0];
        cloneTypedParamsFromContext(constructContext, inputGroup);

        // The stage group feeds the target's input group by matching names. inputGroup is then
        // switched to the stage group, so the returned columns come from the stage table.
        if (createStageTable)
        {
            connectGroupsUsingMatchingNames(constructContext, stageTableGrp,
                                            inputGroup, "TGT_SURROGATE_KEY");
            inputGroup = stageTableGrp;
        }

        pushDimensionLoadingHints(load_tgt_table);

        WBMapAttribute[] all_params =
            load_tgt_table.getAttributeGroups(3)[0].getAttributes();
        WBMapAttribute[] ignore_params =
            constructContext.getTypedParams(all_params, "TGT_NOT_LOAD");
        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
        WBMapAttribute[] match_params =
            constructContext.getTypedParams(all_params, "TGT_MATCH");
        constructContext.getTypedParams(all_params, "TGT_START_DATE");

        // Surrogate key, start date and insert-only columns are written on insert but never
        // updated, so existing rows keep them. Every column must have an attribute context,
        // because the context is used without a null check.
        for (int i = 0; i < all_params.length; i++)
        {
            setPropertyValue(all_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");

            SlowlyChangingAttributeContext attrContext =
                constructContext.getContextForAttribute(all_params[i]);

            if (attrContext.isOfType("TGT_SURROGATE_KEY"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else if (attrContext.isOfType("TGT_START_DATE"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else if (attrContext.isOfType("LOAD_ON_INSERT_ONLY"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "YES");
            }

            setPropertyValue(all_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");
        }

        for (int i = 0; i < match_params.length; i++)
        {
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            setPropertyValue(match_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
        }

        for (int i = 0; i < ignore_params.length; i++)
        {
            ignore_params[i].getAttributeGroup().removeAttribute(ignore_params[i]);
        }

        // Unlike loadDirect, the loading type here does not depend on the entity being a cube;
        // only the insert sub-op switches it to INSERT.
        String loadType = "UPDATE_INSERT";

        if (insertLoad)
        {
            loadType = "INSERT";
        }

        setPropertyValue(load_tgt_table, "LOADING_TYPE", loadType);
        setPropertyValue(load_tgt_table,
                         "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
        all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();

        Hashtable lookup = new Hashtable();
        // Built from inputGroup, which is the stage group when staging is on, so non-key outputs
        // point at stage columns.
        all_params = inputGroup.getAttributes();

        for (int i = 0; i < all_params.length; i++)
        {
            lookup.put(getConnectionMatchingName(all_params[i]),
                       all_params[i]);
        }

        Hashtable outputContext = new Hashtable();
        outputContext.put("OWB$$$_LOAD_TARGET_KEY",
                          new WBMapOperator[]
                          { load_tgt_table });
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        // The surrogate key is read from the target operator itself, so the key output always
        // refers to the target table's column even when a stage table is used.
        WBMapAttribute tgtSurrogateIdAttr =
            constructContext.getTypedParam(load_tgt_table.getAttributes(),
                                           "TGT_SURROGATE_KEY");

        for (int i = 0; i < attrCount; i++)
        {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column;

            // The surrogate key bypasses the lookup; every other attribute is resolved by its
            // connection matching name and skipped if absent.
            if (attrContext.isOfType("TGT_SURROGATE_KEY"))
            {
                out_column = tgtSurrogateIdAttr;
            }
            else
            {
                out_column =
                        (WBMapAttribute) lookup.get(attrContext.getConnectionMatchingName());
            }

            if (out_column != null)
            {
                outputContext.put(getConnectionMatchingName(out_column),
                                  out_column);
            }
        }

        return outputContext;
    }

}
