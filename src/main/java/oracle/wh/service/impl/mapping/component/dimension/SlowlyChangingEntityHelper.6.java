/*
 * Builds the mapping operators that load a type-2 (versioned) slowly changing entity. loadTypeTwo
 * takes the current target rows from an extract, joins them to the incoming source or runs them
 * through hierarchy versioning, optionally stages them, and splits every row into an open set and
 * a close set. Each set feeds its own expression transform, which writes the key, date and value
 * columns as SQL text. A UNION ALL then merges both sets into the target table, whose columns get
 * insert, update and match flags. getType2RecordGapInterval gives the gap between a closed
 * version's end and the next version's start, and getConstSysdateAttr caches one shared SYSDATE
 * constant.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.Join;
import oracle.wh.service.impl.mapping.component.Splitter;

/**
 * Operator creation, connection and property helpers come from ConstructMappingHelper. The only
 * state kept here is the cached SYSDATE constant attribute, so one helper instance reuses the same
 * constant operator across calls.
 */
public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper {
    /**
     * Output attribute of the CONST_SYSDATE variables operator. It is null until
     * getConstSysdateAttr first runs and is then reused, so both delta transforms connect to the
     * same constant instead of each creating an operator.
     */
    WBMapAttribute m_constSysdateAttr = null;

    /**
     * Builds the whole type-2 flow for constructContext and returns a Hashtable. It holds the load
     * table array under OWB$$$_LOAD_TARGET_KEY, the target extract operator under
     * OWB$$$_EXTRACT_SOURCE_KEY, the second table's surrogate key when one exists, and every
     * output attribute whose matching name belongs to an attribute context. subOps may be null. A
     * null or empty parentRefs means no parent hierarchy, which can drop the stage table. A
     * WBConnectionFailureException thrown midway is printed, and the partial result is still
     * returned.
     */
    public Hashtable loadTypeTwo(
            SlowlyChangingEntityContext constructContext,
            Vector subOps,
            WBMapAttributeGroup[] parentRefs ) throws CMPException {
        // A null subOps sets neither flag, giving an update/insert load without hierarchy
        // versioning. An insert load turns every target table's loading type into INSERT at the
        // end.
        boolean insertLoad = false;
        if( subOps != null && subOps.contains("SC_SUBOP_INSERT_LOAD") )
            insertLoad = true;
        boolean isHierarchyVersioning = false;
        // Hierarchy versioning replaces the source-target join with createHierarchyVersioning. It
        // also makes the trigger conditions in the splitter and merge transform, and the merge
        // transform's open-match condition, the constant (1 = 1).
        if( subOps != null && subOps.contains("SC_SUBOP_HIERARCHY_VERSIONING") ) {
            isHierarchyVersioning = true;
        }
        // Stays true throughout, so both delta transforms feed one SET_OPERATION, and a single
        // target table in slot 0 of load_tgt_table receives the result.
        boolean useUnionOp = true;
        WBMap map = m_component.getMap();
        // The ANSI_SQL_SYNTAX property is cleared only when the map's context holds a write lock
        // and the property exists. The join condition built below can use the (+)= outer-join
        // marker, which is not ANSI join syntax.
        if (WBAPIRegistry.getAPIFactory().hasWriteLock(m_component.getMap().getContext()) &&
            WBMapHelper.isPropertyDefined(map, "ANSI_SQL_SYNTAX")) {
            WBMapHelper.setBooleanProperty(m_component.getMap(), "ANSI_SQL_SYNTAX", false);
        }
        // These settings are read once from the context. matching_criteria picks the join
        // operator, and the default dates are SQL text pasted into the transform expressions. A
        // trimmed, case-insensitive SYSDATE among them is swapped for a constant operator
        // attribute.
        String matching_criteria = constructContext.MATCHING_CRITERIA;
        String type2MatchCurrentOnly = constructContext.TYPE2_MATCH_CURRENT_ONLY;
        String default_close_date = constructContext.DEFAULT_CLOSE_DATE;
        String default_open_date = constructContext.DEFAULT_OPEN_DATE;
        String default_init_open_date = constructContext.DEFAULT_INIT_OPEN_DATE;
        Hashtable lookup = new Hashtable();
        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;
        // Slot 0 holds the table loaded with the merged rows and slot 1 a separate update table.
        // Slot 1 stays null on the union path, and the final loop skips null slots.
        WBMapOperator load_tgt_table[] = new WBMapOperator[ 2 ];
        load_tgt_table[0] = null;
        load_tgt_table[1] = null;
        WBMapAttributeGroup scInputGroup = null;

        // createCurrentTargetExtract returns the extract operator at index 0 and its output group
        // at index 1. The group feeds the join's target input, and the operator is returned to the
        // caller under OWB$$$_EXTRACT_SOURCE_KEY.
        WBMappable[] tgtExtractArray = createCurrentTargetExtract( constructContext );
        WBMapOperator src_table = (WBMapOperator)tgtExtractArray[0];
        WBMapAttributeGroup upstreamGroup = (WBMapAttributeGroup)tgtExtractArray[1];
        WBMapAttributeGroup tgt_group = upstreamGroup;

        // Set only to the surrogate key of table slot 1, so it stays null unless two target tables
        // exist. The result map gets OWB$$$_EXTRA_SURROGATE_KEY only when it is non-null.
        WBMapAttribute extraSurrogateKey = null;

        try {
            //create JOIN OPERATOR for source-target join
            WBMapOperator src_join = null;
            if( isHierarchyVersioning == false ) {
                // Input group 0 of the join receives the source attributes cloned from the context
                // and becomes scInputGroup, whose attributes later fill the lookup. Input group 1
                // receives the current target rows.
                src_join = createUnboundComponent( "INPUT_ROW", "oracle.wh.service.impl.mapping.component.Join" );
                WBMapAttributeGroup srcJoinGrp0 = (WBMapAttributeGroup)(src_join.getAttributeGroups(1))[0];
                WBMapAttributeGroup srcJoinGrp1 = (WBMapAttributeGroup)(src_join.getAttributeGroups(1))[1];
                scInputGroup = srcJoinGrp0;
                //create join parameters in join operator
                cloneTypedParamsFromContext( constructContext, srcJoinGrp0 );

                //connect tgt_table to src_join-> TGT and auto connect
                connectGroupsUsingCloning( constructContext, upstreamGroup, srcJoinGrp1 );
                // The context change runs before the typed lookups below, which select source and
                // target attributes by their SRC_ and TGT_ types.
                WBMapAttribute[] params = srcJoinGrp0.getAttributes();
                changeContextToSourceType( constructContext, params );
                WBMapAttributeGroup src_group = (WBMapAttributeGroup)srcJoinGrp0;
                src_group.setLogicalName( "SRC" );
                tgt_group = (WBMapAttributeGroup)src_join.getAttributeGroups( 1 )[ 1 ];
                tgt_group.setLogicalName( "TGT" );

                // Match, start date and end date attributes are fetched by type from each side.
                // The match arrays are paired by index: the i-th source match attribute is
                // compared with the i-th target match attribute.
                WBMapAttribute[] src_match_params = constructContext.getTypedParams( src_group.getAttributes(), "SRC_MATCH" );
                WBMapAttribute[] src_eff_params = constructContext.getTypedParams( src_group.getAttributes(), "SRC_START_DATE" );
                WBMapAttribute[] tgt_match_params = constructContext.getTypedParams( tgt_group.getAttributes(), "TGT_MATCH" );
                WBMapAttribute[] tgt_exp_params = constructContext.getTypedParams( tgt_group.getAttributes(), "TGT_END_DATE" );
                WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams( tgt_group.getAttributes(), "TGT_START_DATE" );
                //now create the output
                WBMapAttributeGroup out_group = (WBMapAttributeGroup)(src_join.getAttributeGroups( 2 )[ 0 ]);

                src_group.getAttributes();
                WBMapAttribute[] tgt_group_params = tgt_group.getAttributes();
                // Renaming and unique naming both run before getExpressionEscape is called below,
                // so the join condition text refers to the final attribute names.
                renameParams( tgt_group_params );

                //distinguish source and target parameters by giving them unique names
                giveAttributesUniqueNames( out_group );
                //create fitering expression with source to target join condition

                propagateJoinParams(
                        constructContext,
                        (Join)(src_join.getDefaultDelegate()) );

                // The join is an outer join by default. With two match pairs a and b the condition
                // reads tgtA (+)= srcA AND tgtB (+)= srcB, which keeps source rows that have no
                // target row. MATCH_BY_ATTRIBUTES switches to a plain = join. The loop counts
                // source matches and uses the same index into the target matches.
                StringBuffer bf = new StringBuffer();
                String match_op = " (+)= ";
                if(matching_criteria.equals("MATCH_BY_ATTRIBUTES") ){
                    match_op = " = ";
                }
                for (int i=0;i<src_match_params.length;i++){
                    bf.append( tgt_match_params[i].getExpressionEscape() + match_op + src_match_params[i].getExpressionEscape() );
                    if (i+1<src_match_params.length)
                        bf.append( "\n AND " );
                }

                // When both target date attributes exist, a target row joins only if its start
                // date is null or it passes the condition from getOpenCondition against the source
                // start dates. A null start date is what the outer join yields for a source row
                // with no target.
                if (tgt_exp_params != null && tgt_exp_params.length != 0 &&
                    tgt_eff_params != null && tgt_eff_params.length != 0)
                {
                    String openCondition = constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0], src_eff_params, true);
                    bf.append( "\n AND (" + tgt_eff_params[0].getExpressionEscape() + " IS NULL OR (" + openCondition + "))" );
                }
                else
                {
                    // Without start and end dates, only the match columns join, and a message
                    // carrying the target name is logged.
                    getLogger().addMessage( 1, 5000,
                                            new String[] { constructContext.TGT_NAME } );
                }
                WBMapHelper.setExpressionProperty( src_join, "JOIN_CONDITION",
                        new WBMapExpression( src_join, bf.toString() ) );
                // From here on, the join output is the upstream group that feeds the optional
                // stage table or the splitter.
                upstreamGroup = (WBMapAttributeGroup)src_join.getAttributeGroups( 2 )[ 0 ];
            } else {
                //if hierarchy versioning enabled
                WBMapAttributeGroup[] hierVersGroups = createHierarchyVersioning(constructContext, tgt_group, parentRefs);
                WBMapAttributeGroup hierVersInputGrp = hierVersGroups[0];
                WBMapAttributeGroup hierVersOutputGrp = hierVersGroups[1];
                upstreamGroup = hierVersOutputGrp;
                scInputGroup = hierVersInputGrp;
            }

            //creates a temp table to stnore calculated changes
            boolean createStageTable = true;

            // A stage table is made only when the extract operator defines IS_TEMP_STAGE_TABLE. In
            // addition, there must be parent references or type-2 tracking enabled on the level
            // group.
            if( !WBMapHelper.isPropertyDefined(src_table, "IS_TEMP_STAGE_TABLE") )
                createStageTable = false;

            if( (parentRefs == null || parentRefs.length == 0) &&
                !isType2Enabled(constructContext.m_levelGroup) )
            {
                //if there is no parent hierarchy and if there are no
                //track changes in any type 2 atribute elimnate stage table
                createStageTable = false;
            }

            if( createStageTable )
            {
                //create a new stage table
                WBMapOperator stageTable = createUnboundComponent( tgt_name+"_STG", "oracle.wh.service.impl.mapping.component.Table" );
                WBMapHelper.setBooleanProperty( stageTable, "IS_TEMP_STAGE_TABLE", true );
                WBMapAttributeGroup stageTableGrp = (WBMapAttributeGroup)(stageTable.getAttributeGroups(3))[0];
                //push the hints
                pushDimensionLoadingHints( stageTable );
                pushDimensionExtractionHints( stageTable );

                // Without hierarchy versioning, the stage table gets its own typed attributes, is
                // wired to the join's source group by matching names, and replaces that group as
                // scInputGroup, so the final lookup publishes the stage attributes. With hierarchy
                // versioning, it sits between the hierarchy output and the splitter instead.
                if( isHierarchyVersioning == false ) {
                    cloneTypedParamsFromContext( constructContext, stageTableGrp );
                    connectGroupsUsingMatchingNames(constructContext,
                                                    stageTableGrp,
                                                    scInputGroup, null);
                    scInputGroup = stageTableGrp;
                } else {
                    connectGroupsUsingCloning( constructContext, upstreamGroup, stageTableGrp );
                    upstreamGroup = stageTableGrp;
                }
            }

            //create a splitter to split merged source and target into insert / update movements
            WBMapOperator tgt_splitter = createUnboundComponent( "OUTPUT_ROW", "oracle.wh.service.impl.mapping.component.Splitter" );
            //connect joint operator outputs to splitter inputs
            WBMapAttributeGroup tgtSplitterIngrp = (WBMapAttributeGroup)
                    (tgt_splitter.getAttributeGroups( 1 ))[ 0 ];
            connectGroupsUsingCloning( constructContext, upstreamGroup, tgtSplitterIngrp );
            //propagate split conditions
            propagateSplitterParams(
                    constructContext,
                    (Splitter)
                    (tgt_splitter.getDefaultDelegate()) );

            // This is the same input group as tgtSplitterIngrp, read again after
            // propagateSplitterParams so the typed lookups see its final attributes.
            WBMapAttributeGroup splitterIngrp = (WBMapAttributeGroup)
                    (tgt_splitter.getAttributeGroups( 1 ))[0];
            WBMapAttribute[] in_params = splitterIngrp.getAttributes();
            // The input attributes are narrowed by getTypedParams on REFERENCE_LOOKUP_ATTRIBUTE
            // with the true flag. Every typed key, date and trigger array below is taken from this
            // narrowed set.
            WBMapAttribute[] nonParentInAttrs =
                    constructContext.getTypedParams( in_params,
                                                     "REFERENCE_LOOKUP_ATTRIBUTE",
                                                     true );
            WBMapAttribute[] src_key_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_NATURAL_KEY" );
            constructContext.getTypedParams( nonParentInAttrs, "TGT_NATURAL_KEY" );
            WBMapAttribute[] tgt_exp_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_END_DATE" );
            WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_START_DATE" );
            WBMapAttribute[] src_eff_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_START_DATE" );
            WBMapAttribute[] src_trigger_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_TRIGGER" );
            WBMapAttribute[] tgt_trigger_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_TRIGGER" );
            // Output group 0 becomes OPEN_SET and group 1 CLOSE_SET. The loops below rely on this
            // order, pairing group 0 with MERGE_DELTA_ROW and group 1 with UPDATE_DELTA_ROW.
            WBMapAttributeGroup merge_row_set_group = (WBMapAttributeGroup)(tgt_splitter.getAttributeGroups( 2 )[ 0 ]);
            WBMapAttributeGroup update_row_set_group = (WBMapAttributeGroup)(tgt_splitter.getAttributeGroups( 2 )[ 1 ]);
            merge_row_set_group.setLogicalName( "OPEN_SET" );
            update_row_set_group.setLogicalName( "CLOSE_SET" );
            // True when any tracked pair differs, counting a change to or from null. For one pair
            // s,t it reads ((s IS NULL AND t IS NOT NULL) OR (s IS NOT NULL AND t IS NULL) OR (s
            // != t)). With no trigger attributes it stays "()", which is tested below. Source and
            // target triggers are paired by index.
            StringBuffer trigger_cond = new StringBuffer();
            trigger_cond.append( "(" );
            if( isHierarchyVersioning == true ) {
                trigger_cond.append( "1 = 1" );
            } else {
                for( int i=0; i<src_trigger_params.length; i++ ) {
                    String srcTriggerEsc =
                            src_trigger_params[i].getExpressionEscape();
                    String tgtTriggerEsc =
                            tgt_trigger_params[i].getExpressionEscape();
                    trigger_cond.append(
                       "(" + srcTriggerEsc + " IS NULL AND " +
                          tgtTriggerEsc + " IS NOT NULL) OR " +
                      "(" + srcTriggerEsc + " IS NOT NULL AND " +
                          tgtTriggerEsc + " IS NULL) OR " +
                      "(" + srcTriggerEsc + " != " + tgtTriggerEsc + ")" );
                    if( i+1 < src_trigger_params.length ) {
                        trigger_cond.append( "\n OR " );
                    }
                }
            }
            trigger_cond.append( ")" );
            StringBuffer bf = new StringBuffer();
            WBMapAttribute[] src_match_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_MATCH" );
            WBMapAttribute[] tgt_match_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_MATCH" );
            // Every joined row is routed to the open set, so the merge transform sees all rows and
            // decides per column whether a new version starts.
            bf.append( "(1 = 1)" ); // always evaluates as true
            bf.append( "/*create open record*/" );
            WBMapHelper.setExpressionProperty( merge_row_set_group,
                    "SPLIT_CONDITION",
                    new WBMapExpression( tgt_splitter, bf.toString() ) );
            // The close set keeps rows whose match columns are equal, whose target version is open
            // and whose triggers changed. For one match m it reads (srcM = tgtM) AND open AND
            // (trigger test). Without triggers, (0 = 1) is appended, so no row is ever closed.
            bf = new StringBuffer();
            bf.append( "(" );
            for (int i=0;i<src_match_params.length;i++){
                bf.append( src_match_params[i].getExpressionEscape()+" = "+tgt_match_params[i].getExpressionEscape() );
                if (i+1<src_match_params.length)
                    bf.append( "\n AND " );
            }
            bf.append( ")" );
            // Requires at least one target start date and one target end date attribute, because
            // element 0 of each is read.
            String openCondition = constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0], src_eff_params);
            bf.append( " AND " + openCondition );
            if( !trigger_cond.toString().equals( "()" ) )  {
                bf.append( " AND " + trigger_cond.toString() );
            } else {
                bf.append( " AND (0 = 1)" );
            }
            bf.append( "/*close existing record*/" );
            WBMapHelper.setExpressionProperty( update_row_set_group,
                    "SPLIT_CONDITION",
                    new WBMapExpression( tgt_splitter, bf.toString() ) );
            //create two ODMI statements
            WBMapOperator tgt_expr[] = new WBMapOperator[ 2 ];
            // Index 0, MERGE_DELTA_ROW, computes the row for the open set. Index 1,
            // UPDATE_DELTA_ROW, computes the row that ends an existing version.
            tgt_expr[ 0 ] = createUnboundComponent( "MERGE_DELTA_ROW", "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform" );
            tgt_expr[ 1 ] = createUnboundComponent( "UPDATE_DELTA_ROW", "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform" );
            WBMapOperator tgt_setop = null;
            if( useUnionOp ) {
                // The UNION ALL keeps every row from both transforms, duplicates included. Input
                // group 0 takes the merge rows and input group 1 the update rows.
                tgt_setop = createUnboundComponent( "MERGE_DELTA_ROW", "oracle.wh.service.impl.mapping.component.setoperation.SetOperation" );
                WBMapHelper.setStringProperty( tgt_setop, "SET_OPERATION", "UNIONALL" );
            }
            WBMapAttributeGroup merge_delta_group = (WBMapAttributeGroup)(tgt_expr[ 0 ].getAttributeGroups(1)[ 0 ]);
            WBMapAttributeGroup update_delta_group = (WBMapAttributeGroup)(tgt_expr[ 1 ].getAttributeGroups(1)[ 0 ]);

            WBMapAttributeGroup merge_delta_out_group = (WBMapAttributeGroup)(tgt_expr[0].getAttributeGroups(2)[0]);
            WBMapAttributeGroup update_delta_out_group = (WBMapAttributeGroup)(tgt_expr[1].getAttributeGroups(2)[0]);

            //loading tables
            int updateTableIdx = 0;
            if( useUnionOp ) {
                // A single table, bound to the target's bound name, receives the union output.
                load_tgt_table[ 0 ] = createUnboundComponent(
                        tgt_name, "oracle.wh.service.impl.mapping.component.Table" );
                load_tgt_table[ 0 ].setBoundName( tgtBoundName );
            } else {
                load_tgt_table[ 1 ] = createUnboundComponent(
                        tgt_name+"_UPD", "oracle.wh.service.impl.mapping.component.Table" );
                load_tgt_table[ 1 ].setBoundName( tgtBoundName );
                load_tgt_table[ 0 ] = createUnboundComponent(
                        tgt_name+"_INS", "oracle.wh.service.impl.mapping.component.Table" );
                load_tgt_table[ 0 ].setBoundName( tgtBoundName );
                updateTableIdx = 1;
            }

            // First pass, wiring only. Each splitter output attribute connects into its
            // transform's input group, and the attributes created by that connection are bound to
            // the same attribute context. This lets later getContextForAttribute and typed lookups
            // work on the copies. Attributes without a context are reported on standard error and
            // left unconnected.
            for( int group_seq = 0 ; group_seq < 2;group_seq++ ){//for each delta
                // The output group is filled from the context before any expression is set, so the
                // second pass finds one output attribute per typed attribute.
                cloneTypedParamsFromContext( constructContext, tgt_expr[group_seq].getAttributeGroups(2)[0] );
                WBMapAttribute[] params = tgt_splitter.getAttributeGroups(2)[group_seq].getAttributes();
                for( int i = 0;i < params.length;i++ ){
                    //connect merge splitter group to delta expression
                    SlowlyChangingAttributeContext attrContext = constructContext.getContextForAttribute(params[i]);
                    if ( attrContext == null){
                        System.err.println( "Cannot find sc attribute context for "+WBMapHelper.getMappableFullName( params[i] ) );
                        continue;
                    }
                    params[i].connectTo( tgt_expr[group_seq].getAttributeGroups( 1 )[0] );
                    WBMappable[] connectedParams = params[i].getConnectedMappable( 2 );
                    for( int j=0;j < connectedParams.length;j++ ){
                        constructContext.associateAttributeToContext( (WBMapAttribute)connectedParams[j], attrContext );
                    }
                }//end for transform input parameters
                //connect delta expression output groups to union
                WBMapAttributeGroup exprOutgrp = (WBMapAttributeGroup)(tgt_expr[group_seq].getAttributeGroups(2)[0]);
                params = exprOutgrp.getAttributes();
                // Each transform output connects to the union input group with the same index,
                // again carrying its context over to the newly created attributes.
                if( useUnionOp ) {
                    for( int i = 0;i < params.length;i++ ){
                        //connect delta expression output to union input
                        SlowlyChangingAttributeContext attrContext = constructContext.getContextForAttribute(params[i]);
                        if ( attrContext == null){
                            System.err.println( "Cannot find sc attribute context for "+WBMapHelper.getMappableFullName( params[i] ) );
                            continue;
                        }
                        params[i].connectTo( tgt_setop.getAttributeGroups( 1 )[group_seq] );
                        WBMappable[] connectedParams = params[i].getConnectedMappable( 2 );
                        for( int j=0;j < connectedParams.length;j++ ){
                            constructContext.associateAttributeToContext( (WBMapAttribute)connectedParams[j], attrContext );
                        }
                    }//end for transform output parameters
                } else {
                    WBMapAttributeGroup tgtTableIngrp = (WBMapAttributeGroup)(load_tgt_table[group_seq].getAttributeGroups(3)[0]);
                    cloneTypedParamsFromContext( constructContext, tgtTableIngrp );
                    connectGroupsUsingMatchingNames( constructContext, exprOutgrp, tgtTableIngrp,
                            "TGT_SURROGATE_KEY" );
                }//end useUnionOp
            }//end delta transforms generation
            // Second pass, expressions. It runs after all wiring, so each transform's input group
            // already holds the attributes whose escapes appear in the SQL text.
            for( int group_seq = 0;group_seq < 2;group_seq++ ){
                //generate the expressions of the delta ODMI statements
                WBMapAttributeGroup grp = (WBMapAttributeGroup)tgt_expr[group_seq].getAttributeGroups( 1 )[0];
                WBMapAttribute[] src_params = grp.getAttributes();
                // Key, date and trigger arrays come from inputs narrowed twice, on
                // REFERENCE_LOOKUP_ATTRIBUTE and on REFERENCE_LEVEL_ATTRIBUTE. The SRC_ANY and
                // TGT_ANY value arrays are taken from the full input list.
                WBMapAttribute[] nonParentSrcAttrs =
                        constructContext.getTypedParams( src_params, "REFERENCE_LOOKUP_ATTRIBUTE", true );
                nonParentSrcAttrs =
                        constructContext.getTypedParams(
                                nonParentSrcAttrs, "REFERENCE_LEVEL_ATTRIBUTE", true );

                WBMapAttribute[] src_id_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_SURROGATE_KEY" );
                WBMapAttribute[] tgt_id_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_SURROGATE_KEY" );
                tgt_eff_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_START_DATE" );
                src_eff_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_START_DATE" );
                WBMapAttribute[] src_load_params = constructContext.getTypedParams( src_params, "SRC_ANY" );
                constructContext.getTypedParams( src_params, "TGT_NOT_LOAD" );
                WBMapAttribute[] tgt_load_params = constructContext.getTypedParams( src_params, "TGT_ANY" );
                tgt_trigger_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_TRIGGER" );
                tgt_exp_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_END_DATE" );
                src_key_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_NATURAL_KEY" );
                src_trigger_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_TRIGGER" );
                // Per-pass copies of the defaults, because the SYSDATE and source-date
                // substitutions below rewrite them with attributes of this transform's input
                // group.
                String newOpenDate = default_open_date;
                String initOpenDate = default_init_open_date;
                String activeCloseDate = default_close_date;
                String partitionedRownumOrderBy = "ROWNUM";

                // SYSDATE support for DEFAULT_OPEN_DATE and DEFAULT_INIT_OPEN_DATE
                if (newOpenDate.trim().toUpperCase().equals("SYSDATE") ||
                    initOpenDate.trim().toUpperCase().equals("SYSDATE"))
                {
                    // if either is set to SYSDATE, create a constant holding SYSDATE
                    // and connect it to the ODMI statement
                    WBMapAttribute constSysdateAttr = getConstSysdateAttr();

                    constSysdateAttr.connectTo(grp);

                    // Finds, inside grp, the attribute that the connection above created.
                    WBMapAttribute constSysdateExprInAttr = getConnectedAttribute(constSysdateAttr, grp, 2);

                    if (newOpenDate.trim().toUpperCase().equals("SYSDATE"))
                    {
                        newOpenDate = constSysdateExprInAttr.getExpressionEscape();
                    }

                    if (initOpenDate.trim().toUpperCase().equals("SYSDATE"))
                    {
                        initOpenDate = constSysdateExprInAttr.getExpressionEscape();
                    }
                }
                // end of SYSDATE support for DEFAULT_OPEN_DATE

                if (src_eff_params != null && src_eff_params.length > 0) {
                  SlowlyChangingAttributeContext srcEffDateCtx
                      = constructContext.getContextForAttribute(src_eff_params[0]);
                  if (srcEffDateCtx.m_inputConnected) {
                    newOpenDate = src_eff_params[0].getExpressionEscape();
                    partitionedRownumOrderBy = newOpenDate;
                    initOpenDate = "(case when (" + newOpenDate
                        + " < " + initOpenDate + ") then ("
                        + newOpenDate + ") else (" + initOpenDate + ") end)";
                  }
                }
                // The end date given to a closed version, one gap interval before the new version
                // opens. With default settings and source date D it reads (D - INTERVAL '1'
                // SECOND).
                String oldCloseDate = "(" + newOpenDate + " - " +
                        getType2RecordGapInterval() + ")";
                String partitionedRownumCond = null;
                // With natural keys k1 and k2 this reads (ROW_NUMBER() OVER (PARTITION BY k1,k2
                // ORDER BY ROWNUM DESC)) = 1, which holds for one row per key. It stays null
                // without natural keys, and the end date expression then omits the ranking.
                if (src_key_params != null && src_key_params.length > 0)
                {
                  String srcNatKeyTemplateList = "";
                  int il = src_key_params.length;
                  for (int i = 0; i < il; i++) {
                    if (srcNatKeyTemplateList.length() > 0) {
                      srcNatKeyTemplateList += ",";
                    }
                    srcNatKeyTemplateList
                        += src_key_params[i].getExpressionEscape();
                  }

                  partitionedRownumCond =
                          "(ROW_NUMBER() OVER (PARTITION BY " +
                          srcNatKeyTemplateList + " ORDER BY " +
                          partitionedRownumOrderBy + " DESC))" +
                          " = 1";
                }

                // Pass 0 builds the merge row. A new version starts when no target row matched, or
                // when the matched row is open and a trigger changed; otherwise the target values
                // carry over.
                if (group_seq == 0 ) {
                    WBMapAttributeGroup tgt_group_attr =
                            (WBMapAttributeGroup)
                            (tgt_expr[group_seq].getAttributeGroups(2)[0]);
                    WBMapAttribute[] params = tgt_group_attr.getAttributes();
                    //assign correct expressions to delta params
                    String no_match_cond = "(" +
                            tgt_id_params[0].getExpressionEscape() +
                            " IS NULL" + ")";
                    openCondition = constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0], src_eff_params, true);
                    String match_open_cond = "(" + openCondition + ")";
                    // With hierarchy versioning, every matched row counts as open and every
                    // trigger as changed, so each merge row starts a new version.
                    if( isHierarchyVersioning == true ) {
                        match_open_cond = "(1 = 1)";
                    }
                    // Rebuilt from this transform's input attributes, because the splitter's
                    // condition text refers to the splitter's own attributes.
                    trigger_cond = new StringBuffer();
                    trigger_cond.append( "(" );
                    if( isHierarchyVersioning == true ) {
                        trigger_cond.append( "1 = 1" );
                    } else {
                        for( int i=0; i<src_trigger_params.length; i++ ) {
                            String srcTriggerEsc =
                                    src_trigger_params[i].getExpressionEscape();
                            if( tgt_trigger_params.length <= i ) {
                                SlowlyChangingAttributeContext ctx =
                                        constructContext.getContextForAttribute(
                                                src_trigger_params[i] );

                                System.out.println(
                                    "SlowlyChangingEntityHelper: " +
                                    "internal warning, source and target " +
                                    "trigger attributes mismatched.");
                            }
                            String tgtTriggerEsc =
                                    tgt_trigger_params[i].getExpressionEscape();
                            trigger_cond.append(
                               "(" + srcTriggerEsc + " IS NULL AND " +
                                  tgtTriggerEsc + " IS NOT NULL) OR " +
                              "(" + srcTriggerEsc + " IS NOT NULL AND " +
                                  tgtTriggerEsc + " IS NULL) OR " +
                              "(" + srcTriggerEsc + " != " + tgtTriggerEsc +
                                  ")" );
                            if( i+1 < src_trigger_params.length ) {
                                trigger_cond.append( "\n OR " );
                            }
                        }
                    }
                    trigger_cond.append( ")" );
                    for( int i = 0;i < params.length;i++ ){
                        SlowlyChangingAttributeContext attrContext =
                                constructContext.getContextForAttribute(params[i]);
                        if ( attrContext == null) {
                            System.err.println(
                                    "Cannot find sc attribute context for " +
                                    WBMapHelper.getMappableFullName(params[i]) );
                            continue;
                        }
                        bf = new StringBuffer();
                        // A new version takes the source surrogate key; otherwise the existing
                        // target key stays. For example: (Case When ((tgtId IS NULL) OR ((open)
                        // AND (trigger))) then (srcId) else (tgtId) end). Without triggers, only
                        // openness is tested.
                        if( attrContext.isOfType( "TGT_SURROGATE_KEY" ) ) {
                            bf.append( "(Case When (" );
                            if( !trigger_cond.toString().equals( "()" ) ) {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + " AND " +
                                    trigger_cond.toString() + ")" );
                            } else {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + ")" );
                            }
                            bf.append( ") then (" );
                            bf.append( src_id_params[0].getExpressionEscape() );
                            bf.append( ") else (" );
                            bf.append( tgt_id_params[0].getExpressionEscape() );
                            bf.append( ") end)" );
                        } else if( attrContext.isOfType( "TGT_NATURAL_KEY" ) ) {
                            boolean found = false;
                            for( int j = 0; j < src_key_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                src_key_params[j] );
                                if( isColumnNameEqual(attrContext.REF_NAME,
                                                      srcAttrCtx.REF_NAME) ) {
                                    bf.append( src_key_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        } else if( attrContext.isOfType( "TGT_END_DATE" ) ) {
                            bf.append( "(Case When (" );
                            if (partitionedRownumCond != null) {
                              bf.append(partitionedRownumCond);
                              bf.append(") then (Case When (");
                            }
                            if( !trigger_cond.toString().equals( "()" ) ) {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + " AND " +
                                    trigger_cond.toString() + ")" );
                            } else {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + ")" );
                            }
                            bf.append( ") then (" );
                            bf.append( activeCloseDate );
                            bf.append( ") else (" );
                            bf.append( tgt_exp_params[0].getExpressionEscape() );
                            bf.append( ") end)" );
                            if (partitionedRownumCond != null) {
                              bf.append(" else (");
                              bf.append(oldCloseDate);
                              bf.append(") end)");
                            }
                        } else if( attrContext.isOfType( "TGT_START_DATE" ) ) {
                            bf.append( "(Case When (" );
                            bf.append( no_match_cond + ") then (" );
                            bf.append( initOpenDate );
                            bf.append( ") when (" );
                            if( !trigger_cond.toString().equals( "()" ) ) {
                                bf.append(
                                    match_open_cond + " AND " +
                                    trigger_cond.toString() );
                            } else {
                                bf.append( match_open_cond );
                            }
                            bf.append( ") then (" );
                            bf.append( newOpenDate );
                            bf.append( ") else (" );
                            if (tgt_eff_params!= null && tgt_eff_params.length != 0){
                                bf.append( tgt_eff_params[0].getExpressionEscape() );
                            }else{
                                getLogger().addMessage( 1, 5001, new String[] { constructContext.TGT_NAME } );
                            }
                            bf.append( ") end)" );
                        } else if( attrContext.isOfType( "TGT_NOT_LOAD" ) ) {
                            boolean found = false;
                            for( int j = 0; j < tgt_load_params.length; j++ ) {
                                SlowlyChangingAttributeContext tgtAttrCtx =
                                        constructContext.getContextForAttribute(
                                                tgt_load_params[j] );
                                if( tgtAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                    bf.append( tgt_load_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        } else {
                            // check source first, then target
                            boolean found = false;
                            int j;
                            for( j = 0; j < src_load_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                src_load_params[j] );
                                if( srcAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                    bf.append( src_load_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                            if( j >= src_load_params.length ) {
                                found = false;
                                for( j = 0; j < tgt_load_params.length; j++ ) {
                                    SlowlyChangingAttributeContext tgtAttrCtx =
                                            constructContext.getContextForAttribute(
                                                    tgt_load_params[j] );
                                    if( tgtAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                        bf.append( tgt_load_params[j].getExpressionEscape() );
                                        found = true;
                                        break;
                                    }
                                }
                                if( found == false ) {
                                    System.err.println(
                                        "SlowlyChangingEntityHelper: " +
                                        params[i].getLogicalName() + " not found!");
                                }
                            }
                        }
                        // The assembled text becomes the output attribute's expression. An empty
                        // buffer left by a failed search is still set.
                        params[i].setExpression( new WBMapExpression( tgt_expr[group_seq], bf.toString() ) );
                    }
                } else {
                    //assign correct expressions to delta params
                    WBMapAttributeGroup tgt_group_attr =
                            (WBMapAttributeGroup)
                            (tgt_expr[group_seq].getAttributeGroups(2)[0]);
                    // Pass 1 builds the row that closes the existing version. The target surrogate
                    // key identifies the row to update, natural keys come from the source, the end
                    // date becomes oldCloseDate, and the start date and other columns keep their
                    // target values.
                    WBMapAttribute[] params = tgt_group_attr.getAttributes();
                    for( int i = 0;i < params.length;i++ ) {
                        SlowlyChangingAttributeContext attrContext =
                                constructContext.getContextForAttribute(params[i]);
                        if ( attrContext == null) {
                            System.err.println(
                                    "Cannot find sc attribute context for " +
                                    WBMapHelper.getMappableFullName(params[i]) );
                            continue;
                        }
                        bf = new StringBuffer();
                        if( attrContext.isOfType( "TGT_SURROGATE_KEY" ) ) {
                            bf.append( tgt_id_params[0].getExpressionEscape() );
                        } else if( attrContext.isOfType( "TGT_NATURAL_KEY" ) ) {
                            boolean found = false;
                            for( int j = 0; j < src_key_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                src_key_params[j] );
                                if( isColumnNameEqual(attrContext.REF_NAME,
                                                      srcAttrCtx.REF_NAME) ) {
                                    bf.append( src_key_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        } else if( attrContext.isOfType( "TGT_END_DATE" ) ) {
                            // With a connected source start date D and the default gap, the old
                            // version ends at (D - INTERVAL '1' SECOND), just before the merge
                            // row's new version opens at D.
                            bf.append( oldCloseDate );
                        } else  if( attrContext.isOfType( "TGT_START_DATE" ) ) {
                            // Requires at least one target start date attribute, since element 0
                            // is read here without the check the merge pass makes.
                            bf.append( tgt_eff_params[0].getExpressionEscape() );
                        } else {
                            boolean found = false;
                            for( int j = 0; j < tgt_load_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                tgt_load_params[j] );
                                if( srcAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                    bf.append( tgt_load_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        }
                        params[i].setExpression( new WBMapExpression( tgt_expr[group_seq], bf.toString() ) );
                    }
                }
            }//end for each delta
            // Both slots get loading hints; slot 1 only when it exists.
            pushDimensionLoadingHints( load_tgt_table[ 0 ] );
            if( load_tgt_table[ 1 ] != null ) {
                pushDimensionLoadingHints( load_tgt_table[ 1 ] );
            }
            // The union output group takes the typed attributes of input group 0, plus connection
            // matching names. It then becomes the group whose attributes are connected by position
            // to the target table.
            if( useUnionOp ) {
                constructContext.TGT_OPERATOR_NAME =
                        (String)load_tgt_table[0].getPhysicalName();
                cloneTypedParamsFromContext( constructContext,
                                             (WBMapAttributeGroup)
                                             (load_tgt_table[0].getAttributeGroups(3))[0] );
                WBMapAttributeGroup tgtSetopIngrp0 = null;
                WBMapAttributeGroup tgtSetopOutgrp = null;
                tgtSetopIngrp0 = (WBMapAttributeGroup)
                    (tgt_setop.getAttributeGroups(1)[0]);
                tgtSetopOutgrp = (WBMapAttributeGroup)
                    (tgt_setop.getAttributeGroups(2)[0]);
                propagateTypedParams( constructContext, tgtSetopIngrp0.getAttributes(), tgtSetopOutgrp.getAttributes() );
                setConnectionMatchingNames(
                    constructContext,
                    tgtSetopOutgrp );
                upstreamGroup = tgtSetopOutgrp;
                upstreamGroup.getAttributes();
            } else {
                constructContext.TGT_OPERATOR_NAME =
                        (String)load_tgt_table[0].getPhysicalName();
            }
            // Columns are connected by position, so the upstream group and the table's input group
            // must list attributes in the same order. The surrogate key is recognized by identity
            // with the first TGT_SURROGATE_KEY attribute, so id_params must not be empty.
            int tl = load_tgt_table.length;
            for( int tgtIdx = 0; tgtIdx < tl;tgtIdx++ ) {
                WBMapOperator loadTable = load_tgt_table[tgtIdx];
                if( loadTable != null ) {
                    WBMapAttribute[] params = null;
                    if( useUnionOp ) {
                        params = upstreamGroup.getAttributes();
                    } else {
                        WBMapAttributeGroup tgt_group_attr =
                            (WBMapAttributeGroup)
                            (tgt_expr[tgtIdx].getAttributeGroups(2)[0]);
                        params = tgt_group_attr.getAttributes();
                    }
                    // Read before the MATCHING attribute is created below, so the flag loops
                    // further down never reset the MATCHING attribute's flags.
                    WBMapAttribute[] all_params =
                            loadTable.getAttributeGroups( 3 )[ 0 ].getAttributes();
                    WBMapAttribute[] id_params = constructContext.getTypedParams( all_params, "TGT_SURROGATE_KEY" );
                    constructContext.getTypedParams( all_params, "TGT_END_DATE" );
                    WBMapAttribute[] eff_params = constructContext.getTypedParams( all_params, "TGT_START_DATE" );
                    WBMapAttribute[] key_params = constructContext.getTypedParams( all_params, "TGT_NATURAL_KEY" );
                    constructContext.getTypedParams( all_params, "TGT_TRIGGER" );
                    for( int param_seq = 0; param_seq < params.length; param_seq++ ) {
                        if( all_params[param_seq] != id_params[ 0 ] ) {
                            if( useUnionOp ) {
                                params[param_seq].connectTo(
                                    all_params[param_seq] );
                            }
                        } else {
                            // The surrogate key is not connected to its own column. Instead, a new
                            // MATCHING attribute bound to the same column takes the upstream key
                            // and serves only to find the row to update, never to load it. Slot
                            // 0's key column goes into the lookup, and slot 1's into
                            // extraSurrogateKey.
                            if( tgtIdx == 0 ) {
                                //additional join and splitter key for target operator
                                lookup.put(
                                    getConnectionMatchingName(
                                        all_params[param_seq]),
                                    all_params[param_seq] );
                            } else {
                                extraSurrogateKey = all_params[param_seq];
                            }
                            WBMapAttribute matching = (WBMapAttribute)loadTable.getAttributeGroups(3)[0].createAttribute("MATCHING");
                            matching.setBoundName(getBindingColumnName(id_params[0]));
                            params[param_seq].connectTo( matching );
                            setPropertyValue(matching, "LOAD_COLUMN_WHEN_INSERTING_ROW", "NO");
                            setPropertyValue(matching, "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
                            setPropertyValue(matching, "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
                        }
                    }
                    // now set the loadinig type depending on table number
                    String loadType;
                    // Slot 0 loads as UPDATE_INSERT and slot 1 as UPDATE; an insert load overrides
                    // both. With MATCH_BY_CONSTRAINT set to NO_CONSTRAINTS, rows are matched only
                    // by the per-column MATCH flags set here.
                    if( tgtIdx == 1 )
                        loadType = "UPDATE";
                    else
                        loadType = "UPDATE_INSERT";
                    if( insertLoad )
                        loadType = "INSERT";
                    setPropertyValue( loadTable, "LOADING_TYPE", loadType );
                    setPropertyValue( loadTable, "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS" );

                    // Defaults come first: every column is inserted, updated unless its context is
                    // LOAD_ON_INSERT_ONLY, and never matched. The loops after this override the
                    // key and date columns, so they must stay after it.
                    for( int i = 0; i < all_params.length; i++ ) {
                        SlowlyChangingAttributeContext attrCtx =
                                constructContext.getContextForAttribute(
                                all_params[i] );
                        setPropertyValue( all_params[i],
                                          "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                          "YES");
                        if( attrCtx != null &&
                            attrCtx.isOfType( "LOAD_ON_INSERT_ONLY") ) {
                            setPropertyValue( all_params[i],
                                              "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                              "NO");
                        } else {
                            setPropertyValue( all_params[i],
                                              "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                              "YES");
                        }
                        setPropertyValue( all_params[i],
                                          "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                          "NO");
                    }
                    // The surrogate key column is written on insert only; matching on it happens
                    // through the MATCHING attribute.
                    setPropertyValue( id_params[ 0 ],
                                      "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                      "YES");
                    setPropertyValue( id_params[ 0 ],
                                      "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                      "NO");
                    setPropertyValue( id_params[ 0 ],
                                      "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                      "NO");
                    // Natural keys and start dates are inserted, never updated, and used to match
                    // on update. An update therefore finds the version by surrogate key, natural
                    // key and start date together.
                    for( int i = 0; i < key_params.length; i++ ) {
                        setPropertyValue( key_params[ i ],
                                          "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                          "YES");
                        setPropertyValue( key_params[ i ],
                                          "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                          "NO");
                        setPropertyValue( key_params[ i ],
                                          "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                          "YES");
                    }
                    for( int i = 0; i < eff_params.length; i++ ) {
                        setPropertyValue( eff_params[ i ],
                                          "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                          "YES");
                        setPropertyValue( eff_params[ i ],
                                          "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                          "NO");
                        setPropertyValue( eff_params[ i ],
                                          "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                          "YES");
                    }
                } // if( loadTable != null )
            }//end for
        } catch( WBConnectionFailureException exp ) {
            exp.printStackTrace();
        }

        // add all non-system parameters to the outmost level lookup table
        WBMapAttribute[] all_params = scInputGroup.getAttributes();
        String[] surrogateKeyTypes = {
            "SRC_SURROGATE_KEY", "TGT_SURROGATE_KEY"
        };
        for( int i = 0; i < all_params.length; i++ ) {
            SlowlyChangingAttributeContext attrCtx =
                    constructContext.getContextForAttribute(all_params[i]);
            if ((attrCtx == null) ||
                !attrCtx.isOfType(surrogateKeyTypes, true)) {
                lookup.put( getConnectionMatchingName( all_params[i] ), all_params[i] );
            }
        }

        Hashtable outputContext = new Hashtable();
        // The array itself is stored, so callers see both slots, including a null slot 1.
        outputContext.put( "OWB$$$_LOAD_TARGET_KEY", load_tgt_table );
        outputContext.put( "OWB$$$_EXTRACT_SOURCE_KEY", src_table );
        if( extraSurrogateKey != null ) {
            // only set when two separate target tables are used
            outputContext.put( "OWB$$$_EXTRA_SURROGATE_KEY",
                               extraSurrogateKey );
        }
        // Only attributes named by the context's own attribute contexts are published. For each
        // context, the lookup entry with its matching name, if any, is re-keyed by the found
        // attribute's matching name. Lookup entries that no context names are left out.
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        WBMapAttribute out_column = null;
        for( int i = 0; i < attrCount;i++ ) {
            attrContext = (SlowlyChangingAttributeContext)constructContext.getAttributeContext( i );
            out_column = (WBMapAttribute)lookup.get(
                    attrContext.getConnectionMatchingName() );
            if( out_column != null  )outputContext.put(
                    getConnectionMatchingName( out_column ),
                    out_column );
        }
        return outputContext;
    }

    /**
     * Builds the interval text subtracted from a new version's open date to close the old version.
     * Without TYPE2_RECORD_GAP_INTERVAL the result is INTERVAL '1' SECOND. With it, WEEKS
     * multiplies the count by 7 and uses DAY (2 WEEKS gives INTERVAL '14' DAY). Other plural units
     * lose their trailing S (3 HOURS gives INTERVAL '3' HOUR). Units without a trailing S fall
     * back to SECOND and keep the count.
     */
    protected String getType2RecordGapInterval() throws CMPException {
        int type2RecordGap = 1;
        String type2RecordGapUnits = "SECOND";
        if (WBMapHelper.isPropertyDefined(m_component, "TYPE2_RECORD_GAP_INTERVAL")) {
            type2RecordGap =
                  WBMapHelper.getIntProperty(m_component, "TYPE2_RECORD_GAP_INTERVAL");
            String type2RecordGapUnitsPropValue =
                  WBMapHelper.getStringProperty(m_component, "TYPE2_RECORD_GAP_INTERVAL_UNITS");

            // Now let's handle WEEKS case
            if ("WEEKS".equals(type2RecordGapUnitsPropValue)) {
              type2RecordGap = type2RecordGap * 7;
              type2RecordGapUnits = "DAY";
            }
            // Now take the plural length off
            else if (type2RecordGapUnitsPropValue.endsWith("S")) {
              type2RecordGapUnits = type2RecordGapUnitsPropValue.substring(0, type2RecordGapUnitsPropValue.length() - 1);
            }
            else {
              type2RecordGapUnits = "SECOND";
            }
          }

        String result = "INTERVAL '" + type2RecordGap + "' " + type2RecordGapUnits;
        return result;
  }

  /**
   * Returns the single SYSDATE constant attribute. The first call creates a Variables operator
   * CONST_SYSDATE with one DATE output attribute, CONST_SYSDATE, whose expression is SYSDATE.
   * Later calls return the cached attribute, so every connection comes from one operator.
   */
  public WBMapAttribute getConstSysdateAttr() throws CMPException {
    if(m_constSysdateAttr == null) {
      // create VARIABLES operator
      WBMapOperator constSysdateOp = createUnboundComponent("CONST_SYSDATE", "oracle.wh.service.impl.mapping.component.Variables");
      // add SYSDATE to it
      WBMapAttributeGroup constOutGrp = (WBMapAttributeGroup)constSysdateOp.getAttributeGroups(2)[0];
      m_constSysdateAttr = (WBMapAttribute)constOutGrp.createAttribute("CONST_SYSDATE");
      m_constSysdateAttr.setDataType("DATE");
      m_constSysdateAttr.setExpression(
          new WBMapExpression(constSysdateOp, "SYSDATE"));
    }

    return m_constSysdateAttr;
  }
}
