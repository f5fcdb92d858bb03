/*
 * Checks that EntitySqlDelegate turns a table-to-table map into the SQL and batch steps that the
 * assembler collects. setUp connects source SRC (ID NUMBER, NAME VARCHAR2) to target TGT in map M.
 * select() takes the source delegate's query, and generate() feeds it to a fresh target delegate
 * under a given LOADING_TYPE and returns the assembler's results. Tests change target or attribute
 * properties and compare exact SQL, step markers and the shared message log. JUnit builds a new
 * instance for each test, so the log starts empty per test but builds up across generate calls
 * within one.
 */
package oracle.wh.service.impl.mapping.component.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.generation.PlsAssemblyContext;
import oracle.wh.service.impl.mapping.generation.SqlDmlStatement;
import oracle.wh.service.impl.mapping.generation.SqlInsertStatement;
import oracle.wh.service.impl.mapping.generation.SqlMergeStatement;
import oracle.wh.service.impl.mapping.generation.SqlQuery;
import oracle.wh.service.impl.mapping.generation.WBGenerationContext;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingGeneratorAssembler;
import oracle.wh.util.expr.WBArrayExpression;
import oracle.wh.util.expr.WBExpression;

public class EntitySqlDelegateTest
{
  static final String PKG = "oracle.wh.service.impl.mapping.component.";
  static final String PLSQL_HANDLER = "PLSQL";
  /**
   * The exact source query; insert, merge and delete expectations embed it as their subquery.
   */
  static final String SOURCE_SELECT = "SELECT \"SRC\".\"ID\" \"ID\", \"SRC\".\"NAME\" \"NAME\" FROM \"SRC\" \"SRC\"";
  /**
   * How a merge starts once ID is the match column, as set by matchOnId.
   */
  static final String MERGE_HEAD = "MERGE INTO \"TGT\" \"TGT\" USING (" + SOURCE_SELECT + ") MERGE_SUBQUERY ON (\"TGT\".\"ID\" = MERGE_SUBQUERY.\"ID\")";

  WBMap m_map = new WBMap("M");
  WBMapOperator m_src;
  WBMapOperator m_tgt;
  WBGenerationMessageLog m_log = new WBGenerationMessageLog();

  @Before
  public void setUp() throws Exception
  {
    m_src = m_map.createOperator(true, PKG + "Table", "SRC");
    // Creation order fixes column order, ID then NAME, in every expected statement.
    group(m_src).createAttribute("ID").setDataType("NUMBER");
    group(m_src).createAttribute("NAME").setDataType("VARCHAR2");
    m_tgt = m_map.createOperator(true, PKG + "Table", "TGT");
    // The connection gives TGT its ID and NAME attributes in that order; attr(0) and attr(1)
    // depend on it.
    group(m_src).connectTo(group(m_tgt));
  }

  static WBMapAttributeGroup group(WBMapOperator op)
  {
    return op.getAttributeGroups(3)[0];
  }

  WBMapAttribute attr(int i)
  {
    return group(m_tgt).getAttributes()[i];
  }

  static EntitySqlDelegate delegate(WBMapOperator op)
  {
    EntitySqlDelegate d = new EntitySqlDelegate();
    d.setOperator(op);
    return d;
  }

  SqlQuery select() throws Exception
  {
    EntitySqlDelegate d = delegate(m_src);
    // The source delegate gets no upstream contexts and its own assembler, which is thrown away;
    // only its group's output query is used.
    d.prepareOutputContext(PLSQL_HANDLER, new WBGenerationContext[0], new WBMappingGeneratorAssembler("TYPE_PLSQL_CODEGEN"), m_log);
    return d.getOutputDataProvider(group(m_src));
  }

  /** Plays the host for the target: what its delegate handed to the assembler. */
  ArrayList generate(SqlQuery upstream, String loadType) throws Exception
  {
    // LOADING_TYPE is set on the shared target before each run, so the latest call decides.
    m_tgt.setProperty("LOADING_TYPE", loadType);
    WBMappingGeneratorAssembler assembler = new WBMappingGeneratorAssembler("TYPE_PLSQL_CODEGEN");
    delegate(m_tgt).prepareOutputContext(PLSQL_HANDLER, new WBGenerationContext[] {upstream}, assembler, m_log);
    // The tests expect the DML statement first and a PlsAssemblyContext holding the step markers
    // last.
    return assembler.getResults(PLSQL_HANDLER);
  }

  ArrayList generate(String loadType) throws Exception
  {
    return generate(select(), loadType);
  }

  String sql(String loadType) throws Exception
  {
    // On an empty result list get(0) throws IndexOutOfBoundsException.
    return ((SqlDmlStatement) generate(loadType).get(0)).toSQL();
  }

  static String steps(ArrayList results, boolean pre)
  {
    ArrayList names = new ArrayList();
    // Renders the last result for pre true or false and collects each word after "-- " in order.
    // Text with "-- DISABLEFK" then "-- CHECKTARGET" gives "[DISABLEFK, CHECKTARGET]".
    Matcher m = Pattern.compile("-- (\\w+)").matcher(((PlsAssemblyContext) results.get(results.size() - 1)).toSQL(pre));
    while (m.find())
      names.add(m.group(1));
    return names.toString();
  }

  void matchOnId()
  {
    // With ID matched and not loaded on update, a merge sets only NAME.
    attr(0).setProperty("MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
    attr(0).setProperty("MATCH_COLUMN_WHEN_DELETING_ROW", "YES");
    attr(0).setProperty("LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
  }

  @Test
  public void sourceSelectFeedsTargetInsert() throws Exception
  {
    ArrayList results = generate("INSERT");
    assertEquals(SOURCE_SELECT, select().toSQL());
    // One insert and one assembly context; "[][]" means no pre steps and no messages.
    assertEquals(2, results.size());
    assertEquals("INSERT INTO \"TGT\" (\"ID\", \"NAME\") " + SOURCE_SELECT, ((SqlInsertStatement) results.get(0)).toSQL());
    assertEquals("[][]", steps(results, true) + m_log.getMessages());
  }

  @Test
  public void orderedQueryIsInsertedThroughAnInlineView() throws Exception
  {
    SqlQuery upstream = select();
    upstream.addOrderBy(upstream.getContextExpressions()[1]);
    // ID read as a sequence: the database refuses one in an ordered query
    upstream.getContextExpressions()[0].setType("ETYPE_SEQUENCE");
    assertEquals("INSERT INTO \"TGT\" (\"ID\", \"NAME\") SELECT ORDERBY_CONFLICT_IV.\"ID\" \"ID\", ORDERBY_CONFLICT_IV.\"NAME\" \"NAME\""
      + " FROM (" + SOURCE_SELECT + " ORDER BY \"SRC\".\"NAME\") ORDERBY_CONFLICT_IV", ((SqlDmlStatement) generate(upstream, "INSERT").get(0)).toSQL());
    assertEquals("[ERROR 2781: \"SRC\".\"ID\"]", m_log.getMessages().toString());
  }

  @Test
  public void insertLoadTypesSetFlagsAndBatchSteps() throws Exception
  {
    // With these two settings every insert type expects DISABLEFK/ENABLEFK and BATCHANALYZETABLE
    // around its own steps.
    m_tgt.setProperty("ENABLE_CONSTRAINTS", "false");
    m_map.setProperty("ANALYZE_TABLE_STATEMENTS", "true");
    // Each row holds a load type, its expected pre steps and its expected post steps.
    String[][] cases = {{"INSERT", "[DISABLEFK]", "[ENABLEFK, BATCHANALYZETABLE]"},
      {"CHECK_INSERT", "[DISABLEFK, CHECKTARGET]", "[ENABLEFK, BATCHANALYZETABLE]"},
      {"DELETE_INSERT", "[DISABLEFK, DELETETARGET]", "[ENABLEFK, BATCHANALYZETABLE]"},
      {"TRUNCATE_INSERT", "[DISABLEFK, BATCHDISABLEREFFK, BATCHTRUNCATETARGET]", "[ENABLEFK, BATCHENABLEREFFK, BATCHANALYZETABLE]"}};
    for (int i = 0; i < cases.length; i++)
    {
      ArrayList results = generate(cases[i][0]);
      SqlInsertStatement insert = (SqlInsertStatement) results.get(0);
      // The load type is the assertion message, so a failure names its case.
      assertEquals(cases[i][0], cases[i][1] + cases[i][2], steps(results, true) + steps(results, false));
      assertEquals(cases[i][0].startsWith("TRUNCATE"), insert.isTruncateTarget());
      assertEquals(cases[i][0].startsWith("DELETE"), insert.isDeleteTarget());
    }
    // The truncate text is expected in the pre part of the second result.
    assertTrue(((PlsAssemblyContext) generate("TRUNCATE_INSERT").get(1)).toSQL(true).contains("TRUNCATE TABLE \"TGT\"';"));
    assertEquals(0, generate("NONE").size());
  }

  @Test
  public void columnsNotLoadedOnInsertAreLeftOut() throws Exception
  {
    // UNFED has no source and NAME is marked not loaded on insert, so only ID remains.
    group(m_tgt).createAttribute("UNFED").setDataType("DATE");
    attr(1).setProperty("LOAD_COLUMN_WHEN_INSERTING_ROW", "NO");
    assertEquals("INSERT INTO \"TGT\" (\"ID\") SELECT \"SRC\".\"ID\" \"ID\" FROM \"SRC\" \"SRC\"", sql("INSERT"));
  }

  @Test
  public void insertWithNoColumnsIsAnError() throws Exception
  {
    // Replaces the target with LONE, which is unconnected and has one unfed column; generate now
    // sets LOADING_TYPE on LONE.
    m_tgt = m_map.createOperator(true, PKG + "Table", "LONE");
    group(m_tgt).createAttribute("X").setDataType("DATE");
    generate("INSERT");
    assertEquals("[ERROR 2778: LONE]", m_log.getMessages().toString());
  }

  @Test
  public void handlerSupportDependsOnLoadTypeAndStyle() throws Exception
  {
    // One Y or n per type for each style, then a space. Oracle9i is expected to reject UPDATE and
    // OTHER; Oracle10g rejects only OTHER.
    String[] types = {"NONE", "INSERT", "INSERT_UPDATE", "DELETE_INSERT", "DELETE", "TRUNCATE_INSERT", "CHECK_INSERT", "UPDATE_INSERT", "UPDATE", "OTHER"};
    String[] styles = {"Oracle9i", "Oracle10g"};
    EntitySqlDelegate d = delegate(m_tgt);
    String answers = "";
    for (int s = 0; s < styles.length; s++)
    {
      d.setLanguageStyle(styles[s]);
      for (int i = 0; i < types.length; i++)
      {
        m_tgt.setProperty("LOADING_TYPE", types[i]);
        answers += d.isHandlerSupported(PLSQL_HANDLER, 3) ? "Y" : "n";
      }
      answers += " ";
    }
    assertEquals("YYYYYYYYnn YYYYYYYYYn ", answers);
    // With 1 as the second argument, the table target is supported and a Filter is not.
    assertTrue(d.isHandlerSupported(PLSQL_HANDLER, 1));
    assertFalse(delegate(m_map.createOperator(true, PKG + "Filter", "F")).isHandlerSupported(PLSQL_HANDLER, 1));
  }

  @Test
  public void remoteTruncateInsertIsLoggedAndStillGenerated() throws Exception
  {
    // A remote TRUNCATE_INSERT logs 2794, yet the insert is still produced against TGT@DW.
    m_tgt.setProperty("DATABASE_LINK", "DW");
    SqlInsertStatement insert = (SqlInsertStatement) generate("TRUNCATE_INSERT").get(0);
    assertEquals("[ERROR 2794: TGT]", m_log.getMessages().toString());
    assertTrue(insert.isRemoteTarget() && insert.isTruncateTarget());
    assertTrue(insert.toSQL().startsWith("INSERT INTO \"TGT\"@DW (\"ID\", \"NAME\") SELECT"));
  }

  @Test
  public void updateInsertTargetGivesMerge() throws Exception
  {
    matchOnId();
    String merge = MERGE_HEAD + " WHEN MATCHED THEN UPDATE SET \"NAME\" = MERGE_SUBQUERY.\"NAME\""
      + " WHEN NOT MATCHED THEN INSERT (\"ID\", \"NAME\") VALUES (MERGE_SUBQUERY.\"ID\", MERGE_SUBQUERY.\"NAME\")";
    assertEquals(merge, sql("UPDATE_INSERT"));
    // Both orders of the same pair give one identical merge.
    assertEquals(merge, sql("INSERT_UPDATE"));
    assertEquals("[]", m_log.getMessages().toString());
  }

  @Test
  public void noMatchColumnsIsAnError() throws Exception
  {
    // With no match columns, each load type produces nothing and logs its own error, in call
    // order.
    assertEquals(0, generate("UPDATE_INSERT").size() + generate("DELETE").size());
    assertEquals("[ERROR 2750: TGT, ERROR 2751: TGT]", m_log.getMessages().toString());
  }

  @Test
  public void matchColumnLoadedOnUpdateIsWarnedAndNoMergeMade() throws Exception
  {
    // ID is matched but not excluded from loading on update, so one warning is logged and only one
    // result comes back, with no merge.
    attr(0).setProperty("MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
    ArrayList results = generate("UPDATE_INSERT");
    assertEquals("[WARNING 2761: ID]", m_log.getMessages().toString());
    assertEquals(1, results.size());
  }

  @Test
  public void updateNeedsUpdateColumnsAndInsertUpdateFallsBackToInsert() throws Exception
  {
    matchOnId();
    assertEquals(MERGE_HEAD + " WHEN MATCHED THEN UPDATE SET \"NAME\" = MERGE_SUBQUERY.\"NAME\"", sql("UPDATE"));
    // Turning NAME off for update leaves nothing to set, so UPDATE logs 2762, and INSERT_UPDATE
    // falls back to a plain insert.
    attr(1).setProperty("LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
    assertEquals(1, generate("UPDATE").size());
    assertEquals("[ERROR 2762: TGT]", m_log.getMessages().toString());
    ArrayList results = generate("INSERT_UPDATE");
    assertFalse(results.get(0) instanceof SqlMergeStatement);
    assertEquals("INSERT INTO \"TGT\" (\"ID\", \"NAME\") " + SOURCE_SELECT, ((SqlDmlStatement) results.get(0)).toSQL());
  }

  @Test
  public void deleteMatchesTheSubqueryWithinTheTargetFilter() throws Exception
  {
    matchOnId();
    // The expected delete correlates on ID through EXISTS and appends the filter in parentheses.
    m_tgt.setProperty("TARGET_FILTER_FOR_DELETE", new WBMapExpression(m_tgt, attr(1).getExpressionEscape() + " <> 'X'"));
    assertEquals("DELETE FROM \"TGT\" \"TGT\" WHERE EXISTS (SELECT 1 FROM (" + SOURCE_SELECT + ") DELETE_SUBQUERY"
      + " WHERE \"TGT\".\"ID\" = DELETE_SUBQUERY.\"ID\") AND (\"NAME\" <> 'X')", sql("DELETE"));
  }

  @Test
  public void matchByConstraintUsesTheTableKeys() throws Exception
  {
    // The key name alone already makes ID the match column. Naming TGT_PK as the constraint gives
    // the same SQL, and NO_CONSTRAINTS gives nothing plus 2750.
    attr(0).setProperty(EntityKey.KEY_NAME, "TGT_PK");
    attr(0).setProperty("LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
    String merge = sql("UPDATE_INSERT");
    assertTrue(merge, merge.startsWith(MERGE_HEAD + " WHEN MATCHED"));
    m_tgt.setProperty("MATCH_BY_CONSTRAINT", "TGT_PK");
    assertEquals(merge, sql("UPDATE_INSERT"));
    m_tgt.setProperty("MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
    assertEquals(0, generate("UPDATE_INSERT").size());
    assertEquals("[ERROR 2750: TGT]", m_log.getMessages().toString());
  }

  @Test
  public void optimizeMergeMovesAnInsertOnlyTransformIntoTheSubquery() throws Exception
  {
    matchOnId();
    attr(1).setProperty("LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
    WBMapAttribute city = group(m_src).createAttribute("CITY");
    city.setDataType("VARCHAR2");
    city.connectTo(group(m_tgt));
    SqlQuery upstream = select();
    WBExpression[] exprs = upstream.getContextExpressions();
    // NAME becomes UPPER of its source expression.
    exprs[1] = new WBArrayExpression("UPPER(&0)", new WBExpression[] {exprs[1]});
    WBExpression[] aliases = upstream.getContextAliases();
    // The aliases are read before the expressions are replaced and set back afterwards, so the
    // column keeps its NAME alias.
    upstream.setContextExpressions(exprs);
    upstream.setColumnAliases(aliases);
    String before = upstream.toSQL();
    // NAME is insert-only, so the expected merge keeps the raw column as NAME_EX_0 in the subquery
    // and applies UPPER only in VALUES; only CITY is updated.
    assertEquals("MERGE INTO \"TGT\" \"TGT\" USING (SELECT \"SRC\".\"ID\" \"ID\", \"SRC\".\"CITY\" \"CITY\", \"SRC\".\"NAME\" \"NAME_EX_0\""
      + " FROM \"SRC\" \"SRC\") MERGE_SUBQUERY ON (\"TGT\".\"ID\" = MERGE_SUBQUERY.\"ID\") WHEN MATCHED THEN UPDATE SET \"CITY\" = MERGE_SUBQUERY.\"CITY\""
      + " WHEN NOT MATCHED THEN INSERT (\"ID\", \"NAME\", \"CITY\") VALUES (MERGE_SUBQUERY.\"ID\", UPPER(\"MERGE_SUBQUERY\".\"NAME_EX_0\"), MERGE_SUBQUERY.\"CITY\")",
      ((SqlDmlStatement) generate(upstream, "UPDATE_INSERT").get(0)).toSQL());
    // Generation must leave the upstream query unchanged.
    assertEquals(before, upstream.toSQL());
  }
}
