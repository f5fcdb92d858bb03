/*
 * Builds the SQL for one relational entity operator in a mapping: a SELECT that reads the entity
 * as a source, plus the INSERT, MERGE or DELETE statement and the PL/SQL pre and post batch steps
 * that load it as a target. prepareOutputContext runs the base preparation and then
 * prepareOutputContext2, which first creates the group's name expression, then generateSelect,
 * then, if an upstream context exists, generateDml. generateDml reads the LOADING_TYPE property
 * and sends control to generateInsert, generateMerge or generateDelete; each of these goes through
 * initializeContext or initializeContextForDelete, which store the statement as this handler's
 * intermediate provider and add it to the assembler. Query context expressions are kept in
 * attribute order, so every later step indexes them with WBMapAttribute.getPosition().
 */
package oracle.wh.service.impl.mapping.component.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBLocation;
import oracle.wh.repos.sdk.businessRule.WBDataRuleMap;
import oracle.wh.repos.sdk.environment.WBEnvironmentHelper;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;
import oracle.wh.service.impl.codetemplate.PlSqlFullTemplate;
import oracle.wh.service.impl.codetemplate.WBNameExpression;
import oracle.wh.service.impl.mapping.component.AccessInfo;
import oracle.wh.service.impl.mapping.component.Sequence;
import oracle.wh.service.impl.mapping.debugger.PlSqlTempStagingTable;
import oracle.wh.service.impl.mapping.generation.AuditDetailType;
import oracle.wh.service.impl.mapping.generation.MapGenerationConstants;
import oracle.wh.service.impl.mapping.generation.PlsAssemblyContext;
import oracle.wh.service.impl.mapping.generation.RelationalSourceTarget;
import oracle.wh.service.impl.mapping.generation.SqlDeleteStatement;
import oracle.wh.service.impl.mapping.generation.SqlGenerationHandler;
import oracle.wh.service.impl.mapping.generation.SqlInsertStatement;
import oracle.wh.service.impl.mapping.generation.SqlMergeStatement;
import oracle.wh.service.impl.mapping.generation.SqlQuery;
import oracle.wh.service.impl.mapping.generation.WBGenerationContext;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingAnalysisException;
import oracle.wh.service.impl.mapping.generation.WBMappingGeneratorAssembler;
import oracle.wh.util.expr.WBArrayExpression;
import oracle.wh.util.expr.WBExpression;
import oracle.wh.util.expr.WBLiteralExpression;

/*
 This class provides support for SQL generation for the entity operators.
 It implements the SqlGenerationHandler interface, and provides relational
 specific implementation.
*/

public class EntitySqlDelegate
extends EntityGenerationDelegate
implements SqlGenerationHandler, EntityConstants
{
    /**
    Determines if this particular delegate can be used to generate
    this particular operator with the given direction.


    @param   handlerClass       The particular handler class of interest
    @param   direction          The particular direction of interest
    @return                     Returns true if the handler is supported
    @exception CMPException     Unable to access CMP information
    */
    public boolean isHandlerSupported(String handlerClass, int direction) throws CMPException
    {
        // The base class check comes first, so a handler it rejects is never accepted here,
        // whatever the direction or loading type.
        if (!super.isHandlerSupported(handlerClass, direction))
        {
            return false;
        }
        else if (direction == 1)
        {
            // Direction 1 is accepted for every loading type; only the other directions depend on
            // LOADING_TYPE.
            return true;
        }
        else
        {
            // UPDATE_INSERT requires Oracle9i, UPDATE requires Oracle10g
            String loadType = getEntityStringProperty(this,"LOADING_TYPE");
            // For the other directions the loading type must be in the fixed set; two entries also
            // need a language style. For example UPDATE_INSERT is accepted only when the style is
            // compatible with Oracle9i, and UPDATE only when it is compatible with Oracle10g. Any
            // unlisted value returns false.
            return  loadType.equals("NONE") ||
                    loadType.equals("INSERT") ||
                    loadType.equals("INSERT_UPDATE") ||
                    loadType.equals("DELETE_INSERT") ||
                    loadType.equals("DELETE") ||
                    loadType.equals("TRUNCATE_INSERT") ||
                    loadType.equals("CHECK_INSERT") ||
                    isLanguageStyleCompatible("Oracle9i") && loadType.equals("UPDATE_INSERT") ||
                    isLanguageStyleCompatible("Oracle10g") && loadType.equals("UPDATE");
        }
    }


    /**
    This method generates the appropriate output context.  This method
    is invoked by the generator-assembler after it has gone through all
    operators.  This method typically occurs after the input-context
    has been prepared.  As such, the input-context contains all information
    as it is generated from the preceeding operators.  This is not the meta-
    data as defined by this operator.

    @param     handlerClass      this is the identifier for the current handler being prepared
    @param     inputContexts     this is an array of all input contexts from all
                                 preceeding operators.
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility
    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBGenerationContext
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    public void prepareOutputContext(String handlerClass, WBGenerationContext[] inputContexts, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
    {
        // The base class prepares its part of the context before prepareOutputContext2 runs, and
        // prepareOutputContext2 relies on that.
        super.prepareOutputContext(handlerClass, inputContexts, assembler, logger);
        prepareOutputContext2(handlerClass, inputContexts, assembler, logger);
    }

    /**
     * This handler always reports exactly one step type, PLSQL.
     */
    public String[] getStepTypes(String handlerClass) throws CMPException {
        return new String[] { "PLSQL" };
    }

    /**
    This method generates the appropriate output context using the default
    input and output directions.

    @param     handlerClass      this is the identifier for the current handler being prepared
    @param     inputContexts     this is an array of all input contexts from all
                                 preceeding operators.
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility
    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBGenerationContext
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    protected void prepareOutputContext2(String handlerClass, WBGenerationContext[] inputContexts, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
    {
        // Uses direction 3 for both the input and the output group; subclasses may call the final
        // overload with other directions.
        prepareOutputContext2(handlerClass, 3, 3, inputContexts, assembler, logger);
    }

    /**
    This method generates the appropriate output context.  This method
    is invoked by the generator-assembler after it has gone through all
    operators.  This method typically occurs after the input-context
    has been prepared.  As such, the input-context contains all information
    as it is generated from the preceeding operators.  This is not the meta-
    data as defined by this operator.

    @param     handlerClass      this is the identifier for the current handler being prepared
    @param     inputDirection    this is the input direction.
    @param     outputDirection   this is the output direction.
    @param     inputContexts     this is an array of all input contexts from all
                                 preceeding operators.
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility
    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBGenerationContext
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    protected final void prepareOutputContext2(String handlerClass, int inputDirection, int outputDirection, WBGenerationContext[] inputContexts, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
    {
        // create name expression for later use of generation
        WBMapAttributeGroup group = getAttributeGroups(outputDirection)[0];
        // Must come before generateSelect, which reads this name expression back through
        // getNameExpression(group) as the query's root data provider name. Only the first
        // attribute group of the output direction is used.
        createNameExpression(group);

        // generate SELECT for outbound direction
        generateSelect(handlerClass, group, assembler, logger);

        // generate temp table object as required
        if(this.isTempStagingTable())
            generateTempStageTableObject(handlerClass, group, assembler, logger);

        //
        // generate the INSERT, UPDATE and/or DELETE for the inbound direction
        //

        // skip generation when the target operator is Oracle Gateway

        WBLocation opLocation = null;
        // If the location lookup throws, the message is only printed and opLocation stays null, so
        // generation goes on as for a non-gateway target.
        try
        {
            opLocation = WBEnvironmentHelper.getOperatorLocation(this);
        }
        catch (Exception e)
        {
            System.out.println("EntitySqlDelegate.prepareOutputContext2: Could not find location for "+ getName()+": "+e.getMessage());
        }

        // A target at an "Oracle Gateway" location gets only the SELECT built above; no DML or
        // batch statements are made for it.
        if (opLocation!=null && opLocation.getLocType().equals("Oracle Gateway"))
            return;

        // Without a first input context there is nothing to load, so the operator acts only as a
        // source and its SELECT is all that is produced.
        if (inputContexts.length==0 || inputContexts[0]==null)
            return;

        // Validation for Sequence
        Sequence.doSequenceValidation(inputContexts[0], logger);

        // generateDml and the statement builders reset and rebuild the query's context
        // expressions, so they work on the result of cloneContext and not on the upstream
        // operator's context object.
        SqlQuery query = (SqlQuery)inputContexts[0].cloneContext();

        inputContexts[0].getContextExpressions();
        inputContexts[0].getContextAliases();

        // The DML is built for the first attribute group of the input direction, which may differ
        // from the output group used for the SELECT.
        generateDml(handlerClass, getAttributeGroups(inputDirection)[0], query, assembler, logger);
    }

    /**
    This method generates the SELECT query for outbound data.

    @param     handlerClass      this is the unique generator id.
    @param     group             this is the RDBMS table group.
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility
    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.

    @see    WBMapAttributeGroup
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    */
    protected final void generateSelect(String handlerClass, WBMapAttributeGroup group, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException
    {
        // create new query for SELECT statement for outbound data
        SqlQuery query = new SqlQuery();

        // use the map's ANSI SQL syntax setting
        try
        {
            // Any failure reading the map or its ANSI_SQL_SYNTAX property is ignored, and the
            // query keeps its default syntax setting.
            WBMap map = getMap();
            boolean ansiSQLSyntax = WBMapHelper.getBooleanProperty(map, "ANSI_SQL_SYNTAX");
            query.setANSISQLSyntax(ansiSQLSyntax);
        }
        catch (Exception e)
        {
            // do nothing
        }

        // compute access info if not already done
        computeAccessInfo(group, assembler, logger);

        // obtain alias expression which had been created prior
        AccessInfo info = getAccessInfo(group);
        // This name expression was created earlier by createNameExpression; generateSelect does
        // not create it.
        WBNameExpression providerName = getNameExpression(group);

        // add FROM clause for source table
        WBExpression aliasExpr = new WBLiteralExpression(quote(getPhysicalName()));
        // The single alias is child 0 of every column expression built below, so the escape for
        // child 0 in each template refers to it.
        WBExpression[] aliasExprs = { aliasExpr };

        // These defaults apply to every operator type other than the three listed, so for those
        // types the source is always read in full.
        int    sampleRate = 100;
        int    sampleSeed = 1;
        if ( this.getOperatorType().equals( "oracle.wh.service.impl.mapping.component.Table") ||
             this.getOperatorType().equals( "oracle.wh.service.impl.mapping.component.MaterializedView") ||
             this.getOperatorType().equals( "oracle.wh.service.impl.mapping.component.ExternalTable") )
        {
            // Both properties are read in one try block. If SAMPLE_RATE throws, the seed is never
            // read and keeps 1; if only SAMPLE_SEED throws, the rate read before is reset to 100
            // and the seed keeps 1.
            try
            {
                sampleRate = WBMapHelper.getIntProperty(this, "SAMPLE_RATE");
                sampleSeed = WBMapHelper.getIntProperty(this, "SAMPLE_SEED");
            }
            catch (CMPException e)
            {
                // fall back to the full sample when the properties are missing
                sampleRate = 100;
            }
        }

        AuditDetailType[] auditDetail = EntityAuditHelper.getAuditDetailTypes(this);

        // The source carries the bound name, the access name computed by computeAccessInfo and the
        // auditing detail types; its type argument is null because a source is never an error
        // table.
        RelationalSourceTarget source = new RelationalSourceTarget(getBoundName(), info.getAccessName(), getUOID(), null, auditDetail);
        source.setIsPersistentOperator(getOperator().isPersistent());

        // set sample rate for sampling operator
        source.setSampleRate(sampleRate);
        source.setSampleSeed(sampleSeed);

        // add source table to query
        query.addFromClauseTable(source, aliasExpr, logger);

        // format query context expressions and aliases
        query.setDataProviderName(getDataProviderExpression(providerName.getName()));

        boolean lobExists = false;

        // format query context expressions and aliases
        WBMapAttribute[] attrs = group.getAttributes();
        // Exactly one context expression is added per attribute, in attribute order. generateDml
        // and the statement builders index these expressions with attr.getPosition(), so the order
        // must not change.
        int l = attrs.length;

        for (int i=0; i<l; i++)
        {
            WBExpression columnExpr = null;
            String colUsage = getStringProperty(attrs[i], "COLUMN_USAGE");

            // A missing COLUMN_USAGE is treated like TABLE_COL: the quoted DML column name is
            // qualified with the table alias.
            if ( (colUsage == null) || (colUsage.equals("TABLE_COL")) ) 
            {
                // qualify the column with the table alias
                columnExpr = new WBArrayExpression(WBExpression.getEscape(0)+"."+quote(getDmlColumnName(attrs[i])),aliasExprs);
            }
            else 
            {
                // ROWID is qualified with the alias, while ROWNUM is written bare even though the
                // alias is still passed as a child. Any other usage value falls back to the
                // alias-qualified column, as for TABLE_COL.
                if (colUsage.equals("ROWID")) 
                    columnExpr = new WBArrayExpression(WBExpression.getEscape(0)+".ROWID",aliasExprs);
                else if (colUsage.equals("ROWNUM")) 
                    columnExpr = new WBArrayExpression("ROWNUM",aliasExprs);
                else 
                {
                    columnExpr = new WBArrayExpression(WBExpression.getEscape(0)+"."+quote(getDmlColumnName(attrs[i])),aliasExprs);
                }
            }          


            // The expression reads the DML column name, but its alias is the quoted physical name
            // of the attribute, so downstream operators see the attribute's physical name.
            query.addContextExpression(columnExpr, new WBLiteralExpression(quote(attrs[i].getPhysicalName())));

            if (!lobExists) 
            {
                String datatype = attrs[i].getDataType();

                // The type is changed only for LOB columns read through a database link; local LOB
                // columns keep the expression's default type.
                if(( datatype.equals("BLOB") || 
                     datatype.equals("CLOB") || 
                     datatype.equals("NCLOB"))
                    && info.hasDatabaseLink())
                {
                    // LOB columns read over a database link are marked as remote LOB types
                    if(datatype.equals("BLOB"))
                        columnExpr.setType("REMOTE_BLOB");
                    else if(datatype.equals("CLOB"))
                        columnExpr.setType("REMOTE_CLOB");
                    else if(datatype.equals("NCLOB"))
                        columnExpr.setType("REMOTE_NCLOB");
                }
            }
        }

        // The root name is the raw name expression, while setDataProviderName above got the
        // expression built from its name string.
        query.setRootDataProviderName(providerName);

        // set a property indicating that the rowkey should be computed
        query.setRowKeyEnabled(isDebug(assembler));

        // if this is "debug" codegen, use the row number
        // instead of the ROWID as a key, under its own alias.
        if ((assembler.getGenerationType()).equals("TYPE_DEBUG_CODEGEN"))
        {
            WBExpression rowKeyExpr = new WBLiteralExpression ("LPAD(TO_CHAR(ROWNUM), 18, '0')");

            query.setRowKeyExpression(rowKeyExpr, "\"DBG$$$_ROWKEY_ALIAS\"");

        }



        // extraction hint
        generateExtractHint(group ,query);


        // Publishes the finished query as this group's output data provider, so downstream
        // operators can read from it.
        setOutputDataProvider(handlerClass, group, query);
    }


    /**
    This method generates the Temp Table object.

    @param     handlerClass      this is the unique generator id.
    @param     group             this is the RDBMS table group.
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility
    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.

    @see    WBMapAttributeGroup
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    */
    protected void generateTempStageTableObject(String handlerClass, WBMapAttributeGroup group, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException
    {
        // Builds the temporary staging table object for this group; it is called only when
        // isTempStagingTable() is true.
        PlSqlTempStagingTable tempStageTable = getTempStagingTable(group, assembler);

        tempStageTable.createTempTableObject(assembler, handlerClass);
    }




    /**
    This method generates the actual DML code for the INSERT,
    UPDATE, or DELETE statement.

    @param     handlerClass      this is the unique generator id.
    @param     group             this is the RDBMS table/attribute group.
    @param     query             this is the table specific query
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility

    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBMapAttributeGroup
    @see    SqlQuery
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    protected final void generateDml(String handlerClass, WBMapAttributeGroup group, SqlQuery query, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
    {
        // get access info set up by prepareOutputContext
        AccessInfo info = getAccessInfo(group);
        // This one property decides which statement, if any, is generated below.
        String loadType = getEntityStringProperty(this,"LOADING_TYPE");

        // The result is used three times below: to report TRUNCATE_INSERT, to keep remote targets
        // out of the Oracle9i merge branch, and to flag the insert statement and the GLOBAL_NAMES
        // steps.
        boolean remoteLoading = checkRemoteLoading(info, logger);

        boolean useConstraintsForDelete = false;

        // Truncate Insert is not supported with a remote target
        if (remoteLoading)
        {
            // Only an error is logged here; generation continues, so the truncating INSERT is
            // still built below.
            if (loadType.equals("TRUNCATE_INSERT")) logger.error(2794, new String[] { getName() });
        }

        // Order By conflict: wrap the query in an inline view
        if (query.contextContainsOrderBy())
        {
            // From here on the method works on the inline view, so every later context expression
            // and alias comes from the wrapped query and not from the one passed in.
            WBNameExpression alias = new WBNameExpression("ORDERBY_CONFLICT_IV");
            query = createInlineView(query, group, alias);
        }

        WBExpression[] queryExprs = query.getContextExpressions();
        boolean[]      isTransformExprs = new boolean[queryExprs.length];

        int l = queryExprs.length;

        // An expression counts as a transformation when its template holds "(", ")" and "&" and it
        // has children. For example "UPPER(&0)" with one child is flagged; "&0.\"NAME\"" is not,
        // since it has no parentheses.
        for (int i=0; i<l; i++)
        {
            try
            {

                if ((queryExprs[i].getTemplate().indexOf("(")!=-1) && (queryExprs[i].getTemplate().indexOf(")")!=-1) && (queryExprs[i].getTemplate().indexOf("&")!=-1) && (queryExprs[i].getChildCount()>0))
                {
                    isTransformExprs[i]=true;
                }
            }
            catch (Exception e)
            {
                // An expression that cannot be inspected is reported and treated as not being a
                // transformation, so generation continues.
                System.err.println("INTERNAL WARNING: query expression is invalid for "+this.getName()+", input# "+i);
                e.printStackTrace();
                isTransformExprs[i] = false;
            }
        }

        boolean[]      isSequenceExprs = new boolean[queryExprs.length];
        l = queryExprs.length;
        for (int i=0; i<l; i++)
        {
            try
            {
                // A sequence flag also marks expressions that contain a sequence inside them,
                // since isOfType is called with true as its second argument.
                isSequenceExprs[i] = queryExprs[i].isOfType("ETYPE_SEQUENCE", true);
            }
            catch (Exception e)
            {
                System.err.println("INTERNAL WARNING: query expression is invalid for "+this.getName()+", input# "+i);
                e.printStackTrace();
                isSequenceExprs[i] = false;
            }

        }

        // generate INSERT statment if TRUNCATE_INSERT/INSERT/CHECK_INSERT/DELETE_INSERT
        if (loadType.equals("INSERT") || loadType.equals("CHECK_INSERT") ||
            loadType.equals("DELETE_INSERT") || loadType.equals("TRUNCATE_INSERT"))
        {

            // All four plain insert load types share generateInsert; it handles truncation and
            // deletion through flags on the statement, and the batch steps for them are added
            // later by generatePrePostBatchStatements.
            generateInsert(handlerClass, group, query, loadType, assembler, logger);
        }
        else if (!remoteLoading && (loadType.equals("UPDATE_INSERT") || loadType.equals("DELETE") || loadType.equals("INSERT_UPDATE")) && isLanguageStyleCompatible("Oracle9i")
               || loadType.equals("UPDATE") && isLanguageStyleCompatible("Oracle10g"))           // UPDATE, DELETE, INSERT_UPDATE and UPDATE_INSERT if supported
        {
            // Because && binds tighter than ||, UPDATE needs only Oracle10g compatibility and also
            // takes this branch for a remote target. A remote INSERT_UPDATE fails the first part
            // and falls to the plain INSERT branch below.
            boolean merge = true;
            WBMapAttribute[] attributes = group.getAttributes();
            ArrayList matchColumnList = new ArrayList(attributes.length);
            ArrayList matchExprList = new ArrayList(attributes.length);

            if (loadType.equals("DELETE"))
            {
                // Only DELETE keeps the return value; it tells generateDelete whether constraints
                // were used as the match criteria, which turns off the null check there.
                useConstraintsForDelete = computeMatchCriteria(attributes, query.getContextAliases(), matchColumnList, matchExprList, false, logger);
            }
            else
            {
                computeMatchCriteria(attributes, query.getContextAliases(), matchColumnList, matchExprList, true, logger);
            }

            // With no match columns there is nothing to join on, so the method returns early; no
            // validation and no pre or post batch statements are generated.
            if (matchColumnList.size()==0)
            {
                if (loadType.equals("DELETE"))
                    logger.error(2751, new String[] { getName()});
                else
                    logger.error(2750, new String[] { getName() });
                return;
            }

            // collect the attributes used in the ON clause
            HashSet onClauseAttrs = new HashSet(attributes.length);
            // The HashSet removes duplicates, so an attribute that is both a match column and used
            // in the update filter is checked only once.
            onClauseAttrs.addAll(matchColumnList);

            // also store attributes within Target filter for Update
            WBMapExpression updateCondition = getEntityExpressionProperty(this, "TARGET_FILTER_FOR_UPDATE");

            // Attributes used in TARGET_FILTER_FOR_UPDATE are checked with the same rules as the
            // match columns.
            if (updateCondition!=null)
                onClauseAttrs.addAll(Arrays.asList(updateCondition.getUsedAttributes()));
            // validate ON clause attributes
            Iterator i = onClauseAttrs.iterator();

            while (i.hasNext())
            {
                WBMapAttribute attr = (WBMapAttribute)i.next();

                // Checking stops at the first attribute that breaks a rule, so at most one warning
                // is logged. For non-DELETE loads, an ON-clause attribute that is also loaded on
                // update disables the MERGE.
                if (!loadType.equals("DELETE") && getEntityStringProperty(attr, "LOAD_COLUMN_WHEN_UPDATING_ROW").equals("YES"))
                {
                    logger.warn(2761, new String[] { attr.getName() });
                    merge = false;
                    break;
                }
                else if (isSequenceExprs[attr.getPosition()])
                {
                    // A sequence in the ON clause also disables the MERGE. The flag array is
                    // indexed by the attribute's position, which matches the context expression
                    // order built earlier.
                    logger.warn(2780, new String[] {attr.getName()});
                    merge = false;
                    break;
                }
            }

            // delete statement
            if (loadType.equals("DELETE"))
            {
                generateDelete(handlerClass, group, query, loadType, useConstraintsForDelete, matchColumnList, matchExprList, assembler, logger);
            }
            else
            {
                // Oracle9i
                if (isLanguageStyleCompatible("Oracle9i")&& !hasUpdateLoadColumns())
                {
                    if (loadType.equals("UPDATE"))
                    {
                        // update mode must map some attributes
                        logger.error(2762, new String[] { getName() });
                    }
                    else if (loadType.equals("UPDATE_INSERT"))
                    {
                        merge = false;
                        logger.warn(2762, new String[] { getName() });
                        return;
                    }
                    else if (loadType.equals("INSERT_UPDATE"))
                    {
                        generateInsert(handlerClass, group, query, loadType, assembler, logger);
                    }
                }
                else if (merge)
                {

                    // If either check above cleared merge, no statement is generated here. The
                    // null check after this block then skips validation because there is no
                    // intermediate provider.
                    generateMerge(handlerClass, group, query, loadType, matchColumnList, matchExprList, isSequenceExprs, isTransformExprs, assembler, logger);
                }
            }
        }
        else if (loadType.equals("INSERT_UPDATE"))
        {
            // generate INSERT statment filter by addition property to the insert.  An insert operation
            // will be sent through the expression filter corresponding to this property.
            generateInsert(handlerClass, group, query, loadType, assembler, logger);
        }
        else
        {
            // Any other load type, NONE for example, produces no DML and no batch statements.
            return;
        }

        // validate the insert statement and flag remote targets
        if (!loadType.equals("DELETE"))
        {
            // The cast covers MERGE statements too: generateMerge passes its SqlMergeStatement to
            // initializeContext, which takes a SqlInsertStatement, so a merge is a kind of insert
            // statement.
            SqlInsertStatement statement = (SqlInsertStatement)getIntermediateDataProvider(handlerClass);

            if (statement != null)
            {
                ValidatePEL.validatePEL(this, logger, statement);
                if (remoteLoading)
                {
                    statement.setRemoteTarget(true);
                }
            }
        }

        // GLOBAL_NAMES statements are generated when a sequence is loaded into a remote target
        boolean generateGlobalNamesStatement = false;
        // The GLOBAL_NAMES steps are added only for a remote target whose input has at least one
        // sequence expression; the first one found is enough.
        if (remoteLoading) 
        {
            l = isSequenceExprs.length;
            for (int i = 0; i < l; ++i) 
            {
                if (isSequenceExprs[i]) 
                {
                    generateGlobalNamesStatement = true;
                    break;
                }
            }
        }

        // generate pre/post batch statements
        generatePrePostBatchStatements(handlerClass, group, loadType, generateGlobalNamesStatement, assembler, logger);
    }


    /**
    This method initializes the SqlDeleteStatement: its target,
    hints and error settings.

    @param    handlerClass      this is the unique generator id.
    @param    group             this is the attribute group
    @param    statement         this is the SQL delete statement built for this operator
    @param    assembler         this is the TAL, it allows the generator to search for
                                context information about other operators and how
                                activities need to be synchronized.
    @exception  CMPException     this is the general purpose exception for any unforseen
                                data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                problems.
    @see    WBMapAttributeGroup
    @see    SqlDeleteStatement
    @see    WBMappingGeneratorAssembler
    @see    CMPException
    @see    WBMappingAnalysisException
    */


    private void initializeContextForDelete(String handlerClass, WBMapAttributeGroup group, SqlDeleteStatement statement,  WBMappingGeneratorAssembler assembler ) throws CMPException, WBMappingAnalysisException
    {
        // add target table to UC query object
        AccessInfo info = getAccessInfo(group);

        // Auditing detail types are attached to the target so that its DML can report them.
        AuditDetailType[] auditDetails = EntityAuditHelper.getAuditDetailTypes(this);

        // Get the "Error Table" property and set the constant as the type.
        boolean isErrorTable = false;

        // the property is only read for tables
        if(this.getOperatorType().equals("oracle.wh.service.impl.mapping.component.Table"))
        {
            // IS_ERROR_TABLE is read only for Table operators; for views and other types the
            // target type stays null.
            isErrorTable = WBMapHelper.getBooleanProperty(this, "IS_ERROR_TABLE");
        }

        // Reset the String to null if it is not the "ERROR TABLE" table
        String type = null;

        if(isErrorTable)
            type = "ERROR_TABLE";

        // Same construction as in initializeContext, apart from the statement type; the type is
        // "ERROR_TABLE" or null.
        RelationalSourceTarget target = new RelationalSourceTarget(getBoundName(), info.getAccessName(), getUOID(), type, auditDetails);
        target.setIsPersistentOperator(getOperator().isPersistent());

        WBNameExpression tAlias  = getNameExpression(group);
        target.setNameExpression ( tAlias );

        statement.setTarget(target);
        // pass operator type to the statement
        statement.setOperatorType(this.getOperatorType());

        String errorTableName = WBMapHelper.getStringProperty(this, "ERROR_TABLE_NAME");

        // An error table name is set only when it is non-empty and the root owner is not a
        // WBDataRuleMap.
        if( errorTableName !=null && errorTableName.compareTo("") != 0 &&
            !(getRootOwner() instanceof WBDataRuleMap) )
        {
            statement.setErrorTableName(errorTableName);
        }


        // getting max errors value and setting it in statement class.
        String errorCount = (getEntityStringProperty(getRootOwner(),"MAXIMUM_NUMBER_OF_ERRORS"));
        // The maximum error count comes from the root owner, the map, and not from this operator.
        statement.setMaxErrors(errorCount);

        // generate hints
        WBExpression loadHint = generateLoadHint(group);

        if (loadHint != null)
        {
            statement.addHint(loadHint);
        }
        generateSourceQueryHints(statement.getQuery());

        // Registering the statement both as this handler's intermediate provider and as an
        // assembler result lets generateDml find it again later.
        setIntermediateDataProvider(handlerClass, statement);
        assembler.addResult(handlerClass, statement);

    }

    /**
    This method initializes the SqlInsertStatement: its target,
    hints and error settings.

    @param    handlerClass      this is the unique generator id.
    @param    group             this is the attribute group
    @param    statement         this is the SQL insert statement built for this operator
    @param    assembler         this is the TAL, it allows the generator to search for
                                context information about other operators and how
                                activities need to be synchronized.
    @exception  CMPException     this is the general purpose exception for any unforseen
                                data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                problems.

    @see    WBMapAttributeGroup
    @see    SqlInsertStatement
    @see    WBMappingGeneratorAssembler
    @see    CMPException
    @see    WBMappingAnalysisException
    */


    private void initializeContext(String handlerClass, WBMapAttributeGroup group, SqlInsertStatement statement,  WBMappingGeneratorAssembler assembler ) throws CMPException, WBMappingAnalysisException
    {
        // add target table to UC query object
        AccessInfo info = getAccessInfo(group);

        // Mirrors initializeContextForDelete step for step, and adds the TRUNCATE_ERROR_TABLE
        // handling for insert and merge statements.
        AuditDetailType[] auditDetails = EntityAuditHelper.getAuditDetailTypes(this);

        // Get the "Error Table" property and set the constant as the type.
        boolean isErrorTable = false;

        // the property is only read for tables
        if(this.getOperatorType().equals("oracle.wh.service.impl.mapping.component.Table"))
        {
            isErrorTable = WBMapHelper.getBooleanProperty(this, "IS_ERROR_TABLE");
        }

        // Reset the String to null if it is not the "ERROR TABLE" table
        String type = null;

        if(isErrorTable)
            type = "ERROR_TABLE";

        RelationalSourceTarget target = new RelationalSourceTarget(getBoundName(), info.getAccessName(), getUOID(), type, auditDetails);
        target.setIsPersistentOperator(getOperator().isPersistent());

        WBNameExpression tAlias  = getNameExpression(group);
        target.setNameExpression ( tAlias );

        statement.setTarget(target);
        // pass operator type to the statement
        statement.setOperatorType(this.getOperatorType());

        String errorTableName = WBMapHelper.getStringProperty(this, "ERROR_TABLE_NAME");

        if( errorTableName !=null && errorTableName.compareTo("") != 0 &&
            !(getRootOwner() instanceof WBDataRuleMap) )
        {
            statement.setErrorTableName(errorTableName);
        }

        // generate code for 'truncate error table' if selected
        String truncateErrorTable = WBMapHelper.getStringProperty(this, "TRUNCATE_ERROR_TABLE");

        // Only the exact value "YES" turns on truncation of the error table.
        if( truncateErrorTable.compareTo("YES") == 0 )
        {
            statement.setTruncateErrorTable(true);
        }

        // getting max errors value and setting it in statement class.
        String errorCount = (getEntityStringProperty(getRootOwner(),"MAXIMUM_NUMBER_OF_ERRORS"));
        statement.setMaxErrors(errorCount);

        // generate hints
        WBExpression loadHint = generateLoadHint(group);

        if (loadHint != null)
        {
            statement.addHint(loadHint);
        }
        generateSourceQueryHints(statement.getQuery());

        setIntermediateDataProvider(handlerClass, statement);
        // After this call getIntermediateDataProvider(handlerClass) returns this statement, which
        // generateDml later validates and may flag as remote.
        assembler.addResult(handlerClass, statement);

    }


    /**
    This method generates the actual INSERT statement.

    @param     handlerClass      this is the unique generator id.
    @param     group             this is the attribute group
    @param     query             this is the table specific query
    @param     loadType          this is the type of load operation
    @param     assembler         this is the TAL, it allows the generator to search for
                                 context information about other operators and how
                                 activities need to be synchronized.
    @param     logger            this is the error, warning, message logging utility
    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBMapAttributeGroup
    @see    SqlQuery
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    protected final void generateInsert(
    String                      handlerClass
    , WBMapAttributeGroup       group
    , SqlQuery                      query
    , String                    loadType
    , WBMappingGeneratorAssembler   assembler
    , WBGenerationMessageLog          logger
    ) throws


    CMPException
    , WBMappingAnalysisException

    {
        // create new INSERT statement
        SqlInsertStatement statement = new SqlInsertStatement(query);


        // set target and hints
        initializeContext(handlerClass, group, statement, assembler );

        // TRUNCATE_INSERT and DELETE_INSERT change only flags on the statement; the truncate and
        // delete batch steps themselves are added in generatePrePostBatchStatements.
        if (loadType.equals("TRUNCATE_INSERT")) statement.setTruncateTarget(true);
        if (loadType.equals("DELETE_INSERT")) statement.setDeleteTarget(true);

        // compute columns to be loaded
        WBMapAttribute[] attrs = group.getAttributes();

        int attrLen = attrs.length;

        ArrayList dmlColumnList = new ArrayList(attrLen);
        ArrayList dmlExprList   = new ArrayList(attrLen);
        ArrayList dmlAliasesList   = new ArrayList(attrLen);


        // copy loaded expressions and their aliases
        WBExpression[] queryExprs = query.getContextExpressions();
        WBExpression[] queryAliases = query.getContextAliases();


        for( int i = 0; i < attrLen; ++i)
        {
            // A column is loaded only when LOAD_COLUMN_WHEN_INSERTING_ROW is "YES" and its
            // expression is not the NULL_EXPRESSION object, which is checked by identity. With
            // three attributes where the second is "NO", the insert gets columns 1 and 3, and the
            // query is cut down to their two expressions.
            if (getEntityStringProperty(attrs[i],"LOAD_COLUMN_WHEN_INSERTING_ROW").equals("YES") && queryExprs[i]!=MapGenerationConstants.NULL_EXPRESSION)
            {
                dmlColumnList.add(quote(getDmlColumnName(attrs[i])));
                dmlExprList.add(queryExprs[i]);
                dmlAliasesList.add(queryAliases[i]);
            }
        }

        // check for 10g R2
        statement.setIs10gR2( isLanguageStyleCompatible("Oracle10gR2"));

        // Only an error is logged when no column is loaded; the statement is still finished with
        // empty lists.
        if( dmlColumnList.size() == 0 )
        {
            logger.error(2778, new String[] { getName() });
        }

        // Check to see if there are duplicate target cols.
        checkDuplicateColumn(dmlColumnList, logger);

        // Define column list
        int l = dmlColumnList.size();

        for (int i =0; i<l ; i++)
        {
            statement.addInsertColumn((String)dmlColumnList.get(i));
        }

        // define expression list
        query.setContextExpressions(null);

        l = dmlExprList.size();
        for (int i = 0; i < l; i++)
        {
            query.addContextExpression((WBExpression)dmlExprList.get(i), (WBExpression)dmlAliasesList.get(i));
        }

    }


    /**
    This method generates the actual DELETE statement.

    @param     handlerClass        this is the unique generator id.
    @param     group               this is the attribute group
    @param     query               this is the table specific query
    @param     loadType            this is the type of load operation
    @param     useConstraints      this is the flag to indicate if constraints are used instead of in/out columns for delete
    @param     matchColumnList     ArrayList of match columns
    @param     matchExprList       ArrayList of match expressions (parallel to ArrayList matchColumnList)
    @param     assembler           this is the TAL, it allows the generator to search for
                                   context information about other operators and how
                                   activities need to be synchronized.
    @param     logger              this is the error, warning, message logging utility

    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBMapAttributeGroup
    @see    SqlQuery
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */

    protected final void generateDelete(
    String handlerClass,
    WBMapAttributeGroup group,
    SqlQuery query,
    String loadType,
    boolean useConstraints,
    ArrayList matchColumnList,
    ArrayList matchExprList,
    WBMappingGeneratorAssembler assembler, 
    WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
    {
        int l;
        // create alias name and new DELETE statement
        SqlDeleteStatement statement = new SqlDeleteStatement(query);
        // The subquery alias qualifies each match expression in the DELETE's ON pairs below.
        WBNameExpression alias =  new WBNameExpression("DELETE_SUBQUERY");

        // set target and hints
        initializeContextForDelete(handlerClass, group, statement, assembler );

        statement.setStatementAlias(alias);

        // check for 10g R2
        statement.setIs10gR2( isLanguageStyleCompatible("Oracle10gR2"));

        // compute columns to be matched
        WBMapAttribute[] attrs = group.getAttributes();
        int attrLen = attrs.length;

        WBExpression[] queryAliases = query.getContextAliases();

        // keep copy of query expressions for use in generating the match condition
        // below
        WBExpression[] queryExprs = query.getContextExpressions();

        // Target column names are indexed by attribute position, which lets match attributes and
        // TARGET_FILTER_FOR_DELETE look up their column with attr.getPosition() or the filter's
        // child index.
        WBExpression fullColumnNames[] = new WBExpression[queryExprs.length];

        for (int i=0; i<attrLen; i++)
            fullColumnNames[i] = new WBLiteralExpression(quote(getDmlColumnName(attrs[i])));

        // reset context expressions -- we might have a new set of expressions
        query.setContextExpressions( null );
        // NULL expressions and sequence expressions are left out of the delete subquery, but
        // fullColumnNames still holds a name for every attribute.
        for (int i=0; i<attrLen; i++)
        {
            if( queryExprs[i] == MapGenerationConstants.NULL_EXPRESSION ||
                queryExprs[i].isOfType("ETYPE_SEQUENCE", true))
            {
                // do nothing. we dont add in Null Expr or Sequence Expr
            }
            else
            {
                query.addContextExpression(queryExprs[i], queryAliases[i]);
            }
        }


        // delete in columns list and out columns list with alias
        l = matchColumnList.size();

        // Each match pair joins a target column, by attribute position, to the same-index match
        // expression qualified by DELETE_SUBQUERY; the two lists are expected to run in parallel.
        for (int i=0; i<l; i++)
        {
            WBMapAttribute attr = (WBMapAttribute)matchColumnList.get(i);
            WBExpression expr = (WBExpression)matchExprList.get(i);

            statement.addDeleteOnInColumn(fullColumnNames[attr.getPosition()].getTemplate());
            statement.addDeleteOnOutColumn(new WBArrayExpression('.', new WBExpression[] { alias, expr}));

        }

        getEntityStringProperty(this, "MATCH_BY_CONSTRAINT");

        // use a null check unless this operator is the owner's T_ operator or constraints are used
        WBMapOperatorOwner o = getOwner();

        // A null check is requested when the owner is a Table, View, MaterializedView or
        // ExternalTable operator, this operator's name is not "T_" plus the owner's name, and
        // constraints are not used. For owner SALES: T_SALES gets no null check, while SALES_TGT
        // gets one.
        if (o instanceof WBMapOperator)
        {
            WBMapOperator mo = (WBMapOperator)o;
            String stn = mo.getStrongTypeName();

            if ( "oracle.wh.service.impl.mapping.component.Table".equals(stn) ||
                 "oracle.wh.service.impl.mapping.component.View".equals(stn) ||
                 "oracle.wh.service.impl.mapping.component.MaterializedView".equals(stn) ||
                 "oracle.wh.service.impl.mapping.component.ExternalTable".equals(stn) )
            {
                String thisName = this.getName();
                String pName = "T_" + mo.getName();

                if( !pName.equals(thisName) && !useConstraints)
                {
                    statement.setUseNullCheck(true);
                }
            }
        }


        // Template for filter on DELETE
        String template = getEntityStringProperty(this,"TARGET_FILTER_FOR_DELETE");

        // An empty filter adds no condition. Otherwise the template is expanded with
        // fullColumnNames as children, so &0 names the first attribute's target column.
        if (template.length()>0)
        {
            // Use fullColumnNames to expand the expression
            statement.setDeleteCondition(new WBArrayExpression(template,fullColumnNames));
        }

    }


    /**
    This method generates the actual MERGE statement.

    @param     handlerClass        this is the unique identifier for the target
    @param     group               this is the attribute group
    @param     query               this is the table specific query
    @param     loadType            this is the type of load operation
    @param     matchColumnList     list of match columns
    @param     matchExprList       list corresponding to match column names
    @param     isSequenceExprs     boolean array indicating sequence expression
    @param     isTransformExprs    boolean array indicating transformation expression
    @param     assembler           this is the TAL, it allows the generator to search for
                                   context information about other operators and how
                                   activities need to be synchronized.
    @param     logger              this is the error, warning, message logging utility

    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBMapAttributeGroup
    @see    SqlQuery
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    protected final void generateMerge(
    String handlerClass
    , WBMapAttributeGroup group
    , SqlQuery query
    , String loadType
    , ArrayList matchColumnList
    , ArrayList matchExprList
    , boolean[] isSequenceExprs
    , boolean[] isTransformExprs
    , WBMappingGeneratorAssembler assembler
    , WBGenerationMessageLog logger
    ) throws CMPException, WBMappingAnalysisException
    {
        // create alias name
        WBNameExpression alias =  new WBNameExpression("MERGE_SUBQUERY");

        // create MERGE statement
        SqlMergeStatement statement = new SqlMergeStatement(query);
        // set target and hints
        initializeContext(handlerClass, group, statement, assembler );
        // set alias
        statement.setStatementAlias(alias);

        // set merge type
        statement.setLoadType (loadType);

        // compute columns to be loaded
        WBMapAttribute[] attrs = group.getAttributes();

        // attrs and queryExprs are assumed to have the same length and order; both the loops below
        // and attribute positions index them together.
        int attrLen = attrs.length;

        // by default every query expression is needed
        boolean[] needQueryExprs = new boolean[attrLen];

        // Every expression is in the merge subquery until computeDmlColumns clears its flag, which
        // it does for sequences and for expressions moved into computed aliases.
        for (int ini = 0; ini < attrLen; ini++)
            needQueryExprs[ini] = true;

        // Table for complex expressions, keyed by their expanded text
        Hashtable expressionTable = new Hashtable();

        // copy loaded expressions and their aliases
        WBExpression[] queryExprs = query.getContextExpressions();
        WBExpression[] queryAliases = query.getContextAliases();

        WBExpression fullColumnNames[] = new WBExpression[queryExprs.length];

        for (int i=0; i<queryExprs.length; i++)
            fullColumnNames[i] = new WBLiteralExpression(quote(getDmlColumnName(attrs[i])));

        // go thru query aliases and make sure none is null, so that every
        // expression can be referenced through the merge alias
        WBExpression[] fullQueryNames = new WBExpression[queryExprs.length];
        for( int j = 0; j < queryExprs.length; ++j )
        {
            // Every alias must be non-null because INSERT and UPDATE values refer to subquery
            // columns as MERGE_SUBQUERY.alias. A missing one is filled in, and the whole alias
            // array is written back to the query each time.
            if( queryAliases[j] == null )
            {
                WBNameExpression tmpExpr = new WBNameExpression("MERGE_COL_ALIAS");
                queryAliases[j] = tmpExpr;
                query.setColumnAliases(queryAliases);
            }

            // Qualifies each subquery column with the merge alias; computeDmlColumns uses these
            // names for values that stay in the subquery.
            fullQueryNames[j] = new WBArrayExpression('.', new WBExpression[] { alias, queryAliases[j]});

        }


        // Process insert columns
        ArrayList insertColumnList = new ArrayList(attrLen);
        ArrayList insertExprList = new ArrayList(attrLen);

        // Insert columns are computed only for load types that insert; a pure UPDATE merge has an
        // empty insert list.
        if (loadType.equals("UPDATE_INSERT") || loadType.equals("INSERT_UPDATE"))
        {
            computeDmlColumns(attrs, fullColumnNames, queryExprs, fullQueryNames, isSequenceExprs, isTransformExprs, needQueryExprs, insertColumnList, insertExprList, "LOAD_COLUMN_WHEN_INSERTING_ROW", expressionTable, matchColumnList);

            if (insertColumnList.size()==0)
            {
                logger.error(2778, new String[] { getName() });
            }
        } // if

        // Process update columns
        ArrayList updateColumnList = new ArrayList(attrLen);
        ArrayList updateExprList = new ArrayList(attrLen);

        // The update pass uses the same needQueryExprs and expressionTable as the insert pass, so
        // an expression moved into the subquery by one pass is reused by alias in the other.
        computeDmlColumns(attrs, fullColumnNames, queryExprs, fullQueryNames, isSequenceExprs, isTransformExprs, needQueryExprs, updateColumnList, updateExprList, "LOAD_COLUMN_WHEN_UPDATING_ROW", expressionTable, matchColumnList);

        // define expression list
        query.setContextExpressions(null);

        // Only expressions still flagged as needed go back into the subquery, each under its
        // original alias.
        int l = attrs.length;
        for(int i=0; i < l; i++)
        {
            if(needQueryExprs[i]) query.addContextExpression(queryExprs[i], queryAliases[i]);

        }

        // add pre-computed aliases and expressions
        Enumeration keys = expressionTable.keys();
        // Each inner table holds exactly one alias and expression pair, so a single nextElement on
        // its keys and its values returns a matching pair. These columns come in Hashtable order,
        // which is harmless because they are referenced only by alias.
        while (keys.hasMoreElements())
        {
            Hashtable exprAliasTable = (Hashtable)expressionTable.get(keys.nextElement());
            // Decode each sub enumeration

            Enumeration exprKeys = exprAliasTable.keys();
            Enumeration exprValues = exprAliasTable.elements();


            query.addContextExpression((WBExpression)exprValues.nextElement(),new WBNameExpression((String)exprKeys.nextElement()));
        }

        // Define match conditions

        l = matchColumnList.size();
        // The ON clause pairs each match attribute's target column with its match expression
        // qualified by MERGE_SUBQUERY.
        for (int i=0; i<l; i++)
        {
            WBMapAttribute attr = (WBMapAttribute)matchColumnList.get(i);
            WBExpression expr = (WBExpression)matchExprList.get(i);
            statement.addMergeOnInColumn(fullColumnNames[attr.getPosition()].getTemplate());
            statement.addMergeOnOutColumn(new WBArrayExpression('.', new WBExpression[] { alias, expr}));
        }

        String template = getEntityStringProperty(this,"TARGET_FILTER_FOR_UPDATE");

        // An empty filter adds no condition; otherwise &n in the template names the n-th
        // attribute's target column.
        if (template.length()>0)
        {
            // use fullColumnNames to expand the expression
            statement.setMergeCondition(new WBArrayExpression(template,fullColumnNames));
        }

        // Define INSERT columns, collecting their names to check for dups
        ArrayList insertColumnNamesList = new ArrayList(insertColumnList.size());

        // Insert columns and their value expressions are added in the order computed by
        // computeDmlColumns, which keeps the two lists aligned.
        if (loadType.equals("UPDATE_INSERT") || loadType.equals("INSERT_UPDATE"))
        {

            // iterate in the order computed above so the insert columns
            // keep the order in which they were collected
            l = insertColumnList.size();
            for (int i=0; i<l; i++)
            {
                WBMapAttribute attr = (WBMapAttribute)insertColumnList.get(i);
                WBExpression expr = (WBExpression)insertExprList.get(i);

                insertColumnNamesList.add(fullColumnNames[attr.getPosition()]);
                statement.addInsertColumn(fullColumnNames[attr.getPosition()].getTemplate());
                statement.addInsertExpressionAlias(expr);

            }

        }

        // check for dups
        checkDuplicateColumn(insertColumnNamesList, logger);

        // Check for invalid mapping on update major key columns
        processUpdateOperation(updateColumnList, updateExprList, logger, true);

        // Define UPDATE columns, collecting their names to check for dups
        ArrayList updateColumnNamesList = new ArrayList(updateColumnList.size());
        l = updateColumnList.size();

        for (int i=0; i<l; i++)
        {
            WBMapAttribute attr = (WBMapAttribute)updateColumnList.get(i);
            WBExpression expr = (WBExpression)updateExprList.get(i);

            updateColumnNamesList.add(fullColumnNames[attr.getPosition()]);
            statement.addUpdateColumn(fullColumnNames[attr.getPosition()].getTemplate());

            statement.addUpdateExpression(expr);
        }

        // Both version flags are set only after all columns are added; the statement gets them
        // separately from the 10gR2 flag set by the plain INSERT and DELETE builders.
        statement.setIs10g( isLanguageStyleCompatible("Oracle10g"));

        statement.setIs10gR2( isLanguageStyleCompatible("Oracle10gR2"));

        // check for dups
        checkDuplicateColumn(updateColumnNamesList, logger);

    }

    // Returns true if any operator attribute is loaded when updating a row.
    private boolean hasUpdateLoadColumns() throws CMPException
    {

        // Looks at every attribute of the operator, not only one group, and returns on the first
        // attribute whose LOAD_COLUMN_WHEN_UPDATING_ROW is "YES".
        WBMapAttribute[] attrs = getOperator().getAttributes();
        int l = attrs.length;
        boolean result = false;

        for(int i=0; i < l; i++)
        {
            if( getStringProperty(attrs[i], "LOAD_COLUMN_WHEN_UPDATING_ROW").equals("YES") )
                return true;
        }

        return result;
    }


    // returns true if the lookup list contains an attribute
    // with the same uoid as attr
    private boolean isInMatchColumnList(WBMapAttribute attr, ArrayList matchColumnList) throws CMPException
    {

        // A linear scan comparing UOIDs with ==; an empty list always gives false.
        int l = matchColumnList.size();

        for (int i=0; i<l; i++)
        {
            WBMapAttribute matchAttr = (WBMapAttribute)matchColumnList.get(i);

            if (matchAttr.getUOID() == attr.getUOID())
                return true;
        }

        return false;
    }


    // computes the DML columns and expressions for the given load property,
    // moving expressions into the merge subselect where needed
    private void computeDmlColumns(
    WBMapAttribute[] attrs,
    WBExpression[] fullColumnNames,
    WBExpression[] queryExprs,
    WBExpression[] fullQueryNames,
    boolean[] isSequenceExprs,
    boolean[] isTransformExprs,
    boolean[] needQueryExprs,
    ArrayList dmlColumnList,
    ArrayList dmlExprList,
    String propertyKey,
    Hashtable expressionTable,
    ArrayList matchColumnList
    ) throws CMPException, WBMappingAnalysisException
    {
        // Runs once for inserts and once for updates with different propertyKey values. It fills
        // dmlColumnList with attributes and dmlExprList with the values to assign to them, and
        // clears needQueryExprs for expressions that must not stay in the subquery.
        boolean retainExprInMainQuery = false;
        boolean processedExprInQuery = false;

        // OPTIMIZE_MERGE allows non-sequence transformations to move into computed subquery
        // aliases.
        boolean optimizeMerge = getBooleanProperty(this, "OPTIMIZE_MERGE"); // Optimize Merge statement

        int l = attrs.length;
        for (int i=0; i<l; i++)
        {
            // Both flags are reset for every attribute; processedExprInQuery is only reset for
            // non-NULL expressions, so for a NULL expression it keeps the last attribute's value.
            retainExprInMainQuery = false; // assume we dont need original expression in a query

            if (queryExprs[i] != MapGenerationConstants.NULL_EXPRESSION)
            {
                processedExprInQuery = false; // assume we have not processed the expression in the subquery


                // The expression stays in the main subquery if the attribute is a match column, or
                // is loaded on both insert and update, or is a sequence loaded on either. The
                // condition does not depend on propertyKey, so both passes decide it the same way.
                if ((isInMatchColumnList(attrs[i], matchColumnList)) || (getEntityStringProperty(attrs[i],"LOAD_COLUMN_WHEN_INSERTING_ROW").equals("YES")) && (getEntityStringProperty(attrs[i],"LOAD_COLUMN_WHEN_UPDATING_ROW").equals("YES")) || (isSequenceExprs[i] && ((getEntityStringProperty(attrs[i],"LOAD_COLUMN_WHEN_INSERTING_ROW").equals("YES")) || (getEntityStringProperty(attrs[i],"LOAD_COLUMN_WHEN_UPDATING_ROW").equals("YES")))))
                {
                    needQueryExprs[i] = true;  // if we have a match column OR we have a insert/update column and is a sequence.
                    // oracle complains when a sequence exists in both INSERT
                    // and UPDATES clauses.
                    retainExprInMainQuery = true; // we need to retain the expressions in a main query
                }

                if (getEntityStringProperty(attrs[i],propertyKey).equals("YES"))
                {
                    dmlColumnList.add(attrs[i]);

                    // A sequence wrapped in a transformation and retained in the main query goes
                    // into a computed alias when its template has parentheses. A bare sequence is
                    // used directly as the value, because sequences are not kept in the subquery.
                    if (isSequenceExprs[i])
                    {
                        if (isTransformExprs[i] && retainExprInMainQuery)  // Sequence and Transformation (INSERT+UPDATE)
                        {
                            // processExpressionForAlias may change its argument, so it gets a full
                            // clone and the original query expression is left alone.
                            WBArrayExpression arrayExpr = (WBArrayExpression)queryExprs[i].fullClone(false); // clone full expression.

                            if ((arrayExpr.getTemplate().indexOf("(")!=-1) && (arrayExpr.getTemplate().indexOf(")")!=-1))
                            {
                                processedExprInQuery = true;
                                dmlExprList.add(processExpressionForAlias(arrayExpr, expressionTable)); // returns new template using subselect
                            }
                        }
                        else // Sequence only
                        {
                            dmlExprList.add(queryExprs[i]);
                        }
                    }
                    else
                    {
                        // With OPTIMIZE_MERGE on, a transformation that is not retained and whose
                        // template has parentheses becomes a computed alias; otherwise the value
                        // is the column read through the merge alias.
                        if (isTransformExprs[i] && optimizeMerge)  // Transformations (possibly INSERT+UPDATE)
                        {
                            WBArrayExpression arrayExpr = (WBArrayExpression)queryExprs[i].fullClone(false); // clone full expression.

                            // add to subselect unless the expression is retained in the main query;
                            // otherwise reference the column through the merge alias
                            if (!retainExprInMainQuery && (arrayExpr.getTemplate().indexOf("(")!=-1) && (arrayExpr.getTemplate().indexOf(")")!=-1))
                            {
                                processedExprInQuery = true;
                                dmlExprList.add(processExpressionForAlias(arrayExpr, expressionTable));
                            }
                            else dmlExprList.add(fullQueryNames[i]);
                        }
                        else
                        {
                            // reference the column through the merge alias
                            dmlExprList.add(fullQueryNames[i]);
                        }

                    }
                } // if
            } // end queryExprs[i] != NULL_EXPRESSION

            // sequences and expressions moved into the subselect are not added to the query context
            if ((isSequenceExprs[i]) || processedExprInQuery) needQueryExprs[i] = false;
        }
    }

    /**
    This method generated a well formed Alias expression.
    Format : <Exporession Bound Name>_EX_<OrderNo>
    @param  exprTemplate Template of the expression used in Merge Update expression.
    @param  exprOrder Sequence number, used for uniquely identifying the alias, in case of same expression used in multiple columns.
    @return Template of the returned expression.
    */

    private String getExpressionAlias(String exprTemplate, int exprOrder )
    {
        // The 25-character limit covers the base name only; a longer base is cut to 23 characters
        // before "_EX_" and the order number are added.
        int    templateAliasLengthMax = 25;
        String templateAliasPSfix  = "_EX_";
        String exprBindVariableName = "MERGE_EXPRESSION_";
        String exprString = "";
        int indexOfStr = 0;

        // Only a template that fully matches &digits, one character, then a quoted name made only
        // of letters uses that name. "&0.\"NAME\"" gives NAME. Names with digits or underscores
        // fail the match and keep the default MERGE_EXPRESSION_ base.
        if ( (exprTemplate.lastIndexOf(".")!=-1) && (exprTemplate.lastIndexOf("&")!=-1) && (exprTemplate.lastIndexOf("\"")!=-1) && (exprTemplate.matches("&[0-9]+.\"[a-zA-Z]+\"")) )
        {

            indexOfStr = exprTemplate.indexOf("\"");
            exprString = exprTemplate.substring(indexOfStr);
            // Use the quoted column name of a qualified expression, like &0."col"
            if (exprString.length()>0 && exprString.indexOf("\"")!=-1)
            {
                // Takes the text after the last .", then drops the final quote: "&0.\"NAME\""
                // becomes NAME\" and then NAME.
                exprBindVariableName = exprTemplate.substring( exprTemplate.lastIndexOf(".\"") + 2);
                exprBindVariableName = exprBindVariableName.substring(0, exprBindVariableName.lastIndexOf("\"") );
            }
        }

        if (exprBindVariableName.length() > templateAliasLengthMax)
        {
            // Shorten the expression bound name to leave room
            // for the _EX_n suffix.
            exprBindVariableName = exprBindVariableName.substring(0, templateAliasLengthMax - 2);
        }

        // Examples: a first expression over "&0.\"NAME\"" gets NAME_EX_0, quoted; a third
        // unmatched expression gets MERGE_EXPRESSION__EX_2.
        return quote (exprBindVariableName + templateAliasPSfix + exprOrder );
    }

    private String addExpressionToSubQuerySelect( Hashtable expressionTable, WBExpression queryExpression )
    {

        // Expressions are keyed by their expanded text, so two different expression objects that
        // expand to the same SQL share one alias and one subquery column.
        if (expressionTable.containsKey(queryExpression.expand()))
        {
            // expression already known, so reuse its alias
            Hashtable exprTuple = (Hashtable)expressionTable.get(queryExpression.expand());

            Enumeration keys = exprTuple.keys();
            // Each inner table holds one entry, so the first key is the alias stored for this
            // expression.
            return (String)keys.nextElement();

        }
        else
        {
            // no table in hashtable, so put this in
            Hashtable exprAliasTable = new Hashtable();

            // alias name based on the expression itself
            String exprAlias = getExpressionAlias( queryExpression.getTemplate(), expressionTable.size() );

            // clone the expression and set its parent to null
            WBExpression newQueryExpression = queryExpression.fullClone( false );

            // Add both the parts in a tuple,
            // Used later in the routine for setting it to the query condition
            exprAliasTable.put (exprAlias, newQueryExpression);
            // The order number is the table size before insertion, so aliases are numbered 0, 1, 2
            // in the order new expressions arrive and never collide within one merge.
            expressionTable.put(newQueryExpression.expand(), exprAliasTable);


            // return the alias
            return exprAlias;

        }


    }

    /**
     * Walks an expression tree and replaces column references with references to subquery aliases,
     * registering each referenced expression in expressionTable. Anything that is not a
     * WBArrayExpression is returned unchanged.
     */
    private WBExpression processExpressionForAlias( WBExpression queryExpression, Hashtable expressionTable)
    {
        if (queryExpression instanceof WBArrayExpression)
        {
            // A single-child qualified reference such as "&0.\"NAME\"" is changed in place: the
            // template becomes &0. plus its alias, and the child becomes the quoted
            // MERGE_SUBQUERY. This is why callers pass a full clone.
            if (queryExpression.getChildCount()==1 && (queryExpression.getTemplate().indexOf("&")!=-1) && (queryExpression.getTemplate().indexOf(".")!=-1))
            {
                String newTemplate = addExpressionToSubQuerySelect(expressionTable, queryExpression);

                queryExpression.setTemplate("&0."+newTemplate);
                queryExpression.getChild(0).setTemplate(quote("MERGE_SUBQUERY"));

                return queryExpression;
            }
            else if (queryExpression.getTemplate().equals("&0.&1") && queryExpression.getChildCount()>= 2 )
            {
                // A two-part name "&0.&1" is replaced by a new expression, and the argument is
                // left unchanged; when either child is not a name expression, control falls
                // through to the general case.
                if (queryExpression.getChild(0) instanceof WBNameExpression && queryExpression.getChild(1) instanceof WBNameExpression)
                {
                    String newTemplate = addExpressionToSubQuerySelect(expressionTable, queryExpression);

                    WBLiteralExpression mergeSubqExpr = new WBLiteralExpression(quote("MERGE_SUBQUERY"));
                    return new WBArrayExpression("&0."+newTemplate, new WBExpression[] {mergeSubqExpr});
                }
            }

            // General case: each child is processed recursively and a new expression with the same
            // template is built. For "UPPER(&0)" over "&0.\"NAME\"", the result is UPPER applied
            // to MERGE_SUBQUERY.NAME_EX_n.
            String expressionTemplate = queryExpression.getTemplate();

            WBExpression[] childExpression = new WBExpression[queryExpression.getChildCount()];

            WBExpression currentChildExpression = null;
            for (int i=0; i<queryExpression.getChildCount(); i++)
            {
                currentChildExpression = processExpressionForAlias(queryExpression.getChild(i), expressionTable);

                childExpression[i] = currentChildExpression;
            }

            return new WBArrayExpression(expressionTemplate, childExpression);
        }

        return queryExpression;
    }


    /**
    This method generates the pre and post batch statements.

    @param     handlerClass        this is the unique identifier for the target
    @param     group               this is the attribute group
    @param     loadType            this is the type of load operation
    @param     genGlobalNames      this is a flag indicating if the
                                   the SET GLOBAL NAMES statement should be added or not
    @param     assembler           this is the TAL, it allows the generator to search for
                                   context information about other operators and how
                                   activities need to be synchronized.
    @param     logger              this is the error, warning, message logging utility

    @exception  CMPException     this is the general purpose exception for any unforseen
                                 data access problem on the context meta-data.
    @exception  WBMappingAnalysisException this is the analysis exception for analysis related
                                 problems.

    @see    WBMapAttributeGroup
    @see    WBMappingGeneratorAssembler
    @see    WBGenerationMessageLog
    @see    CMPException
    @see    WBMappingAnalysisException
    */
    private void generatePrePostBatchStatements(String handlerClass, WBMapAttributeGroup group, String loadType,
    boolean genGlobalNames, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
    {

        // constraints disable/enable, truncate target
        // pre and post batch statements

        HashMap itemMap = getPrePostStatementItemMap(group);

        // Constraints count as enabled unless this is a Table operator whose ENABLE_CONSTRAINTS
        // property says otherwise.
        boolean useConstraint = true; // Default is TRUE for all cases

        // Pull the property only when it is a table
        if (getOperatorType().equals("oracle.wh.service.impl.mapping.component.Table"))
            useConstraint = getEntityBooleanProperty(this, "ENABLE_CONSTRAINTS");

        // warn if constraints are disabled while automatic correction commit control is used
        String commitControl = getEntityStringProperty(
        getRootOwner(),
        "COMMIT_CONTROL"
        );
        // A null COMMIT_CONTROL counts as no automatic correction commit; the value is compared
        // without regard to case.
        boolean useCC =
        commitControl != null &&
        commitControl.equalsIgnoreCase("AUTO_CORR_COMMIT");
        // Only a warning: disabled constraints together with AUTO_CORR_COMMIT still produce all
        // the statements below.
        if(useConstraint == false && useCC == true) {
            logger.warn(4, new String[] {this.getName()});
        }

        PlsAssemblyContext acontext = new PlsAssemblyContext();
        WBNameExpression nameExpr = getNameExpression(group);

        // The DISABLEFK and ENABLEFK pair is added first, so it comes before any truncate, delete
        // or check step in the pre-batch order.
        if (!useConstraint)
        {
            // Enable/Disable constraints are generated within the map in pre/post batch statements
            acontext.addPreBatchStatement(nameExpr, new PlSqlFullTemplate("DISABLEFK",itemMap));
            acontext.addPostBatchStatement(nameExpr, new PlSqlFullTemplate("ENABLEFK",itemMap));
        }

        // Set Truncate, Delete and Check mode (if specified)
        if (loadType.equals("TRUNCATE_INSERT"))
        {
            // For TRUNCATE_INSERT with constraints disabled, the referencing constraints are
            // disabled too, and this happens before BATCHTRUNCATETARGET is added.
            if (!useConstraint)
            {
                acontext.addPreBatchStatement(nameExpr, new PlSqlFullTemplate("BATCHDISABLEREFFK",itemMap));
                acontext.addPostBatchStatement(nameExpr, new PlSqlFullTemplate("BATCHENABLEREFFK",itemMap));
            }

            acontext.addPreBatchStatement(nameExpr, new PlSqlFullTemplate("BATCHTRUNCATETARGET",itemMap));
        }
        else if (loadType.equals("DELETE_INSERT"))
        {
            // DELETE_INSERT and CHECK_INSERT each add one pre-batch step; other load types add no
            // step here.
            acontext.addPreBatchStatement(nameExpr, new PlSqlFullTemplate("DELETETARGET",itemMap));
        }
        else if (loadType.equals("CHECK_INSERT"))
        {
            acontext.addPreBatchStatement(nameExpr, new PlSqlFullTemplate("CHECKTARGET",itemMap));
        }

        // SET GLOBAL_NAMES around the batch when requested
        if (genGlobalNames)
        {
            // The GLOBAL_NAMES pair wraps the batch: set before and restored after. generateDml
            // requests it only for remote targets fed by a sequence.
            acontext.addPreBatchStatement(nameExpr, new PlSqlFullTemplate("SETGLOBALNAMESTRUE",itemMap));
            acontext.addPostBatchStatement(nameExpr, new PlSqlFullTemplate("SETGLOBALNAMESORIG",itemMap));
        }


        // Analyze Statements
        boolean analyzeTableStmt = getEntityBooleanProperty(getRootOwner(),"ANALYZE_TABLE_STATEMENTS");

        // ANALYZE_TABLE_STATEMENTS is read from the root owner, so the setting applies to every
        // target in the map.
        if (analyzeTableStmt)
        {
            // post batch operation collects stats after the load
            acontext.addPostBatchStatement(nameExpr, new PlSqlFullTemplate("BATCHANALYZETABLE",itemMap));
        }

        // The context is added even when no statement was put into it, so every call registers a
        // PlsAssemblyContext for this handler.
        assembler.addResult(handlerClass, acontext);
    }
}
