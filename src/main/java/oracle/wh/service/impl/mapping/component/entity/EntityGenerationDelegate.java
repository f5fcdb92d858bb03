/*
 * Base of the code generation delegates of entity operators (tables, views, materialized views,
 * external tables): the operator's names and properties as generation reads them, the access info
 * and name expression of each group, hints, match criteria, and the queries and statements handed
 * between the generation steps.
 */
package oracle.wh.service.impl.mapping.component.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.extended.WBExtensible;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.codetemplate.WBNameExpression;
import oracle.wh.service.impl.mapping.component.AccessInfo;
import oracle.wh.service.impl.mapping.debugger.PlSqlTempStagingTable;
import oracle.wh.service.impl.mapping.generation.MapGenerationConstants;
import oracle.wh.service.impl.mapping.generation.SqlQuery;
import oracle.wh.service.impl.mapping.generation.WBGenerationContext;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingAnalysisException;
import oracle.wh.service.impl.mapping.generation.WBMappingGeneratorAssembler;
import oracle.wh.util.expr.WBArrayExpression;
import oracle.wh.util.expr.WBExpression;
import oracle.wh.util.expr.WBLiteralExpression;

public abstract class EntityGenerationDelegate extends WBMapOperatorDelegate
{
  private static final String PKG = "oracle.wh.service.impl.mapping.component.";
  private static final List STYLES = Arrays.asList(new String[] {"Oracle9i", "Oracle10g", "Oracle10gR2"});

  private String m_languageStyle = "Oracle10gR2";
  private boolean m_tempStaging;
  private Hashtable m_accessInfo = new Hashtable();
  private Hashtable m_nameExpressions = new Hashtable();
  private Hashtable m_intermediate = new Hashtable();
  private Hashtable m_outputs = new Hashtable();

  /** Accepts entity operators only. */
  public boolean isHandlerSupported(String handlerClass, int direction) throws CMPException
  {
    String type = getOperatorType();
    return type.equals(PKG + "Table") || type.equals(PKG + "View") || type.equals(PKG + "MaterializedView")
      || type.equals(PKG + "ExternalTable");
  }

  /**
   * Forgets the statement of an earlier run and lines the upstream query up with this operator's
   * in/out attributes: inputContexts[0] becomes a copy with one expression per attribute, in
   * attribute order, aliased by the attribute's name; an attribute that nothing feeds gets
   * NULL_EXPRESSION. The upstream query's expressions must follow its operator's attribute order.
   */
  public void prepareOutputContext(String handlerClass, WBGenerationContext[] inputContexts, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger) throws CMPException, WBMappingAnalysisException
  {
    m_intermediate.remove(handlerClass);
    boolean source = inputContexts.length == 0 || inputContexts[0] == null;
    m_tempStaging = source && isDebug(assembler);
    if (source)
      return;
    SqlQuery query = (SqlQuery) inputContexts[0].cloneContext();
    WBExpression[] upstream = query.getContextExpressions();
    query.setContextExpressions(null);
    query.setRowKeyEnabled(false); // the DML selects its columns only
    WBMapAttribute[] attrs = getAttributeGroups(3)[0].getAttributes();
    for (int i = 0; i < attrs.length; i++)
    {
      WBMappable[] from = attrs[i].getConnectedMappable(1);
      int k = from.length == 0 ? -1 : ((WBMapAttribute) from[0]).getPosition();
      query.addContextExpression(k >= 0 && k < upstream.length ? upstream[k] : MapGenerationConstants.NULL_EXPRESSION,
        new WBLiteralExpression(quote(attrs[i].getPhysicalName())));
    }
    inputContexts[0] = query;
  }

  /** "Oracle9i", "Oracle10g" or "Oracle10gR2" (the default): the database the code is generated for. */
  public void setLanguageStyle(String style)
  {
    m_languageStyle = style;
  }

  public boolean isLanguageStyleCompatible(String style)
  {
    return STYLES.indexOf(m_languageStyle) >= STYLES.indexOf(style);
  }

  public String getName()
  {
    return getOperator().getName();
  }

  public String getPhysicalName()
  {
    return getOperator().getPhysicalName();
  }

  public String getBoundName()
  {
    return getOperator().getBoundName();
  }

  public String getUOID()
  {
    return getOperator().getUOID();
  }

  public String getOperatorType()
  {
    return getOperator().getOperatorType();
  }

  public WBMapOperatorOwner getOwner()
  {
    return getOperator().getOwner();
  }

  public WBMap getMap()
  {
    return getOperator().getMap();
  }

  public WBMap getRootOwner()
  {
    return getMap();
  }

  /** The table's name: the bound name, else the operator's name. */
  private String getTableName()
  {
    return getBoundName() != null ? getBoundName() : getPhysicalName();
  }

  /** The column an attribute loads or reads: its bound name, else its name. */
  public String getDmlColumnName(WBMapAttribute attr)
  {
    return attr.getBoundName() != null ? attr.getBoundName() : attr.getPhysicalName();
  }

  public String quote(String name)
  {
    return "\"" + name + "\"";
  }

  /** The property as text, "" when unset; an expression gives its text with &n for the attribute at position n. */
  public String getEntityStringProperty(WBExtensible owner, String key)
  {
    Object value = owner.getProperty(key);
    if (!(value instanceof WBMapExpression))
      return value == null ? "" : value.toString();
    String text = ((WBMapExpression) value).getText();
    WBMapAttribute[] used = ((WBMapExpression) value).getUsedAttributes();
    for (int i = 0; i < used.length; i++)
      text = text.replace(used[i].getExpressionEscape(), WBExpression.getEscape(used[i].getPosition()));
    return text;
  }

  public boolean getEntityBooleanProperty(WBExtensible owner, String key) throws CMPException
  {
    return WBMapHelper.getBooleanProperty(owner, key);
  }

  /** The expression set for the property, or null. */
  public WBMapExpression getEntityExpressionProperty(WBExtensible owner, String key)
  {
    Object value = owner.getProperty(key);
    return value instanceof WBMapExpression ? (WBMapExpression) value : null;
  }

  /** The property as text; null when unset. */
  public String getStringProperty(WBExtensible owner, String key) throws CMPException
  {
    return WBMapHelper.getStringProperty(owner, key);
  }

  public boolean getBooleanProperty(WBExtensible owner, String key) throws CMPException
  {
    return WBMapHelper.getBooleanProperty(owner, key);
  }

  public void createNameExpression(WBMapAttributeGroup group)
  {
    m_nameExpressions.put(group, new WBNameExpression(quote(getPhysicalName())));
  }

  public WBNameExpression getNameExpression(WBMapAttributeGroup group)
  {
    return (WBNameExpression) m_nameExpressions.get(group);
  }

  /** The table is remote when the DATABASE_LINK property names a link. */
  public void computeAccessInfo(WBMapAttributeGroup group, WBMappingGeneratorAssembler assembler, WBGenerationMessageLog logger)
  {
    if (m_accessInfo.containsKey(group))
      return;
    String link = getEntityStringProperty(this, "DATABASE_LINK");
    m_accessInfo.put(group, new AccessInfo(quote(getTableName()), link.length() == 0 ? null : link));
  }

  public AccessInfo getAccessInfo(WBMapAttributeGroup group)
  {
    return (AccessInfo) m_accessInfo.get(group);
  }

  public boolean checkRemoteLoading(AccessInfo info, WBGenerationMessageLog logger)
  {
    return info.hasDatabaseLink();
  }

  public WBExpression getDataProviderExpression(String name)
  {
    return new WBNameExpression(name);
  }

  public boolean isDebug(WBMappingGeneratorAssembler assembler)
  {
    return "TYPE_DEBUG_CODEGEN".equals(assembler.getGenerationType());
  }

  /** In debug code generation a source's rows are staged in a temporary table. */
  public boolean isTempStagingTable()
  {
    return m_tempStaging;
  }

  public PlSqlTempStagingTable getTempStagingTable(WBMapAttributeGroup group, WBMappingGeneratorAssembler assembler)
  {
    return new PlSqlTempStagingTable(quote("DBG$$$_" + getTableName()), getOutputDataProvider(group));
  }

  public void generateExtractHint(WBMapAttributeGroup group, SqlQuery query)
  {
    String hint = getEntityStringProperty(this, "EXTRACTION_HINT");
    if (hint.length() > 0)
      query.addHint(new WBLiteralExpression(hint));
  }

  /** The LOADING_HINT, or null. */
  public WBExpression generateLoadHint(WBMapAttributeGroup group)
  {
    String hint = getEntityStringProperty(this, "LOADING_HINT");
    return hint.length() == 0 ? null : new WBLiteralExpression(hint);
  }

  /** The sources' extraction hints are in the query already (generateExtractHint); nothing is added. */
  public void generateSourceQueryHints(SqlQuery query)
  {
  }

  /** Publishes the group's SELECT for downstream operators (the last one per group). */
  public void setOutputDataProvider(String handlerClass, WBMapAttributeGroup group, SqlQuery query)
  {
    m_outputs.put(group, query);
  }

  public SqlQuery getOutputDataProvider(WBMapAttributeGroup group)
  {
    return (SqlQuery) m_outputs.get(group);
  }

  public void setIntermediateDataProvider(String handlerClass, Object statement)
  {
    m_intermediate.put(handlerClass, statement);
  }

  /** The statement of this run, or null. */
  public Object getIntermediateDataProvider(String handlerClass)
  {
    return m_intermediate.get(handlerClass);
  }

  /** Reads an ordered query through an inline view, so that the DML around it cannot conflict with its ORDER BY. */
  public SqlQuery createInlineView(SqlQuery query, WBMapAttributeGroup group, WBNameExpression alias)
  {
    SqlQuery view = new SqlQuery();
    view.addFromClauseQuery(query, alias);
    WBExpression[] exprs = query.getContextExpressions();
    WBExpression[] aliases = query.getContextAliases();
    for (int i = 0; i < exprs.length; i++)
    {
      // NULL_EXPRESSION stays itself: later steps recognise it by identity
      view.addContextExpression(exprs[i] == MapGenerationConstants.NULL_EXPRESSION ? exprs[i]
        : new WBArrayExpression('.', new WBExpression[] {alias, new WBNameExpression(aliases[i].getTemplate())}), aliases[i]);
    }
    return view;
  }

  /**
   * Fills the parallel lists with the match attributes and their query aliases: the attributes of
   * the keys MATCH_BY_CONSTRAINT asks for (ALL_CONSTRAINTS or a key's name) when there are any,
   * else those whose MATCH_COLUMN_WHEN_UPDATING_ROW (merge) or _DELETING_ROW is YES. Returns
   * whether keys were used.
   */
  public boolean computeMatchCriteria(WBMapAttribute[] attrs, WBExpression[] queryAliases, ArrayList matchAttrs, ArrayList matchExprs, boolean forMerge, WBGenerationMessageLog logger) throws CMPException
  {
    String byConstraint = getEntityStringProperty(this, "MATCH_BY_CONSTRAINT");
    Object[] keys = EntityKey.loadKeys(getAttributeGroups(3)[0]);
    for (int i = 0; i < keys.length; i++)
    {
      EntityKey key = (EntityKey) keys[i];
      WBMapAttribute[] keyAttrs = byConstraint.equals("ALL_CONSTRAINTS") || byConstraint.equals(key.getName()) ? key.getAttributes() : new WBMapAttribute[0];
      for (int j = 0; j < keyAttrs.length; j++)
      {
        if (!matchAttrs.contains(keyAttrs[j]))
        {
          matchAttrs.add(keyAttrs[j]);
          matchExprs.add(queryAliases[keyAttrs[j].getPosition()]);
        }
      }
    }
    if (!matchAttrs.isEmpty())
      return true;
    String key = forMerge ? "MATCH_COLUMN_WHEN_UPDATING_ROW" : "MATCH_COLUMN_WHEN_DELETING_ROW";
    for (int i = 0; i < attrs.length; i++)
    {
      if (getEntityStringProperty(attrs[i], key).equals("YES"))
      {
        matchAttrs.add(attrs[i]);
        matchExprs.add(queryAliases[i]);
      }
    }
    return false;
  }

  /** Logs each target column named twice; the names are Strings or expressions. */
  public void checkDuplicateColumn(ArrayList columns, WBGenerationMessageLog logger)
  {
    HashSet seen = new HashSet();
    for (int i = 0; i < columns.size(); i++)
    {
      Object column = columns.get(i);
      String name = column instanceof WBExpression ? ((WBExpression) column).getTemplate() : String.valueOf(column);
      if (!seen.add(name))
        logger.error(EntityConstants.DUPLICATE_TARGET_COLUMN, new String[] {getName(), name});
    }
  }

  /** Warns of each key column (KEY_NAME set) in the update lists and, with leaveOut, takes it out of both lists. */
  public void processUpdateOperation(ArrayList updateAttrs, ArrayList updateExprs, WBGenerationMessageLog logger, boolean leaveOut) throws CMPException
  {
    for (int i = updateAttrs.size() - 1; i >= 0; i--)
    {
      WBMapAttribute attr = (WBMapAttribute) updateAttrs.get(i);
      if (WBMapHelper.getStringProperty(attr, EntityKey.KEY_NAME) == null)
        continue;
      logger.warn(EntityConstants.KEY_COLUMN_UPDATED, new String[] {getName(), attr.getName()});
      if (leaveOut)
      {
        updateAttrs.remove(i);
        updateExprs.remove(i);
      }
    }
  }

  /** Items of the pre and post batch templates: TARGET (the access name) and TABLE (the table's name). */
  public HashMap getPrePostStatementItemMap(WBMapAttributeGroup group)
  {
    HashMap items = new HashMap();
    items.put("TARGET", getAccessInfo(group).getAccessName());
    items.put("TABLE", getTableName());
    return items;
  }
}
