/*
 * Checks how DimensionHelper.expandLevel turns one level or cube group of a reconciled operator
 * into map operators for each slowly changing type and for the LOAD, REMOVE and EXTRACT modes.
 * Each test reconciles a fresh ScdFixture dimension or cube and expands a group. It then reads the
 * built operators back by name and compares their join, filter, split and expression texts,
 * loading types and column flags with expected strings. The Hashtable that expandLevel returns is
 * checked for the attribute each source column should feed, and for the target table or extract
 * source stored under the helper's key constants. sql drives the entity SQL delegates to show the
 * final DELETE or MERGE text.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import static oracle.wh.service.impl.mapping.component.dimension.ScdFixture.attribute;
import static oracle.wh.service.impl.mapping.component.dimension.ScdFixture.group;
import static oracle.wh.service.impl.mapping.component.dimension.ScdFixture.made;
import static oracle.wh.service.impl.mapping.component.dimension.ScdFixture.operator;
import static oracle.wh.service.impl.mapping.component.dimension.ScdFixture.prop;
import static oracle.wh.service.impl.mapping.component.dimension.ScdFixture.reconcile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.entity.EntitySqlDelegate;
import oracle.wh.service.impl.mapping.generation.SqlDmlStatement;
import oracle.wh.service.impl.mapping.generation.WBGenerationContext;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingGeneratorAssembler;

import org.junit.Test;

public class DimensionHelperTest
{
  /**
   * Builds a new helper over the operator and its own map on every call, so one expansion cannot
   * see what an earlier one did; the hierarchy test keeps one helper instead. The result is
   * whatever expandLevel returns, null where a type or storage has no builder for the mode.
   */
  private static Hashtable expand(WBMapOperator op, String group, String mode) throws Exception
  {
    return new DimensionHelper(op, op.getMap()).expandLevel(group(op, group), mode);
  }

  /** The expression of an output attribute of an operator. */
  private static String expr(WBMapOperator op, String operatorName, String attr)
  {
    // Looks only at the first group that getAttributeGroups(2) gives for the named operator and
    // matches attributes by physical name; gives null when none matches.
    WBMapAttribute[] outputs = operator(op, operatorName).getAttributeGroups(2)[0].getAttributes();
    for (int i = 0; i < outputs.length; i++)
    {
      if (outputs[i].getPhysicalName().equals(attr))
        return outputs[i].getExpression().toString();
    }
    return null;
  }

  /** Insert, update and match flags of a table column. */
  private static String flags(WBMapAttribute attr) throws Exception
  {
    // Joins the three property values with slashes; for example, a natural key that is inserted
    // and matched but never updated reads YES/NO/YES.
    return prop(attr, "LOAD_COLUMN_WHEN_INSERTING_ROW") + "/" + prop(attr, "LOAD_COLUMN_WHEN_UPDATING_ROW") + "/"
      + prop(attr, "MATCH_COLUMN_WHEN_UPDATING_ROW");
  }

  /**
   * Plays the host's code generator: the statement that table's delegate makes from the SELECT of
   * a source table with the names and types of columns, in order; a column of the table itself is
   * fed by the source column made for it.
   */
  private static String sql(WBMapOperator table, WBMapAttribute[] columns) throws Exception
  {
    // The source operator is created in the table's own map so that its columns can be connected
    // to the table's columns.
    WBMapOperator src = table.getMap().createOperator(true, ScdFixture.PKG + "Table", "SRC");
    WBMapAttributeGroup srcGroup = src.getAttributeGroups(3)[0];
    // Each source column copies the name and data type of the given column, in order. Only columns
    // that belong to the table itself are also connected to it; columns of another operator, such
    // as the group feeding MATCHING, contribute names and types alone.
    for (int i = 0; i < columns.length; i++)
    {
      WBMapAttribute column = srcGroup.createAttribute(columns[i].getPhysicalName());
      column.setDataType(columns[i].getDataType());
      if (columns[i].getAttributeGroup().getOperator() == table)
        column.connectTo(columns[i]);
    }
    WBGenerationMessageLog log = new WBGenerationMessageLog();
    EntitySqlDelegate source = new EntitySqlDelegate();
    source.setOperator(src);
    // The source delegate is prepared first, with no input contexts, because its output data
    // provider for the source group becomes the only input context of the target delegate.
    source.prepareOutputContext("PLSQL", new WBGenerationContext[0], new WBMappingGeneratorAssembler("TYPE_PLSQL_CODEGEN"), log);
    EntitySqlDelegate target = new EntitySqlDelegate();
    target.setOperator(table);
    // A separate assembler for the target holds only what the table's delegate produced, so get(0)
    // below is that table's statement.
    WBMappingGeneratorAssembler assembler = new WBMappingGeneratorAssembler("TYPE_PLSQL_CODEGEN");
    target.prepareOutputContext("PLSQL", new WBGenerationContext[] {source.getOutputDataProvider(srcGroup)}, assembler, log);
    // Checked before the results are read, so a generation problem shows up as its logged messages
    // rather than as a failed cast or an index into an empty list.
    assertEquals("[]", log.getMessages().toString());
    return ((SqlDmlStatement) assembler.getResults("PLSQL").get(0)).toSQL();
  }

  /**
   * Gives the first mappable that getConnectedMappable(1) reports; the tests use it to find which
   * attribute feeds a table column, and it fails with an exception when nothing is reported.
   */
  private static WBMapAttribute upstream(WBMapAttribute attr)
  {
    return (WBMapAttribute) attr.getConnectedMappable(1)[0];
  }

  @Test
  public void typeTwoLoadOfReconciledLevel() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(2, false));
    Hashtable result = expand(op, "CATEGORY", DimensionHelper.LOAD);

    // The current set read from the target keeps only rows with a surrogate ID.
    assertEquals("INOUTGRP1.ID IS NOT NULL", prop(operator(op, "EXTRACT_CURRENT_SET"), "FILTER_CONDITION"));
    WBMapOperator join = operator(op, "INPUT_ROW");
    // Incoming rows outer-join stored rows on the natural key CODE and on an effective date that
    // falls in an open record or in its range; the default one-second gap is added and then
    // removed around EXP_DATE.
    assertEquals("INGRP2.CODE (+)= INGRP1.CODE\n AND (INGRP2.EFF_DATE IS NULL OR (((INGRP2.EXP_DATE IS NULL) OR "
      + "(INGRP1.EFF_DATE BETWEEN INGRP2.EFF_DATE AND (INGRP2.EXP_DATE + INTERVAL '1' SECOND - INTERVAL '1' SECOND)))))",
      prop(join, "JOIN_CONDITION"));
    WBMapAttributeGroup[] sets = operator(op, "OUTPUT_ROW").getAttributeGroups(2);
    assertEquals("OPEN_SET", sets[0].getLogicalName());
    // Every row goes to the open set, which creates the new record. The close set requires equal
    // old and new CODE, and its condition ends with a changed-PRICE test.
    assertEquals("(1 = 1)/*create open record*/", prop(sets[0], "SPLIT_CONDITION"));
    assertEquals("CLOSE_SET", sets[1].getLogicalName());
    String close = prop(sets[1], "SPLIT_CONDITION");
    assertTrue(close, close.startsWith("(INGRP1.CODE_2 = INGRP1.CODE_1_1) AND ((INGRP1.EXP_DATE_1_1 IS NULL) OR")
      && close.endsWith("OR (INGRP1.PRICE_2 != INGRP1.PRICE_1_1))/*close existing record*/"));
    // Merged rows get an EXP_DATE from a ROW_NUMBER window partitioned by CODE, while closed rows
    // expire one gap before the load's constant sysdate.
    assertTrue(expr(op, "MERGE_DELTA_ROW", "EXP_DATE").startsWith("(Case When ((ROW_NUMBER() OVER (PARTITION BY INGRP1.CODE_2"));
    assertEquals("(INGRP1.CONST_SYSDATE - INTERVAL '1' SECOND)", expr(op, "UPDATE_DELTA_ROW", "EXP_DATE"));
    // Open and close rows are combined with UNION ALL before the target, and the target's NAME
    // column is fed from that union.
    WBMapOperator union = operator(op, "MERGE_DELTA_ROW_1");
    assertEquals("UNIONALL", prop(union, "SET_OPERATION"));
    WBMapOperator table = ((WBMapOperator[]) result.get(DimensionHelper.LOAD_TARGET_KEY))[0];
    assertEquals("CATEGORIES", table.getBoundName());
    assertEquals("UPDATE_INSERT", prop(table, "LOADING_TYPE"));
    assertSame(union, upstream(attribute(table, "NAME")).getAttributeGroup().getOperator());
    // MATCHING is an extra column bound to the surrogate ID and typed like it. It is neither
    // inserted nor updated, only matched, and so it shows up in the ON clause of the generated
    // MERGE.
    WBMapAttribute matching = attribute(table, "MATCHING");
    assertEquals("NO/NO/YES", flags(matching));
    assertEquals("ID NUMBER", matching.getBoundName() + " " + matching.getDataType());
    // type 2 changes are staged before the join
    assertSame(operator(op, "CATEGORY_STG").getAttributeGroups(3)[0], ((WBMapAttribute) result.get("NAME")).getAttributeGroup());
    String merge = sql(table, upstream(matching).getAttributeGroup().getAttributes());
    assertTrue(merge, merge.indexOf(" AND \"CATEGORY_1\".\"ID\" = MERGE_SUBQUERY.\"MATCHING\") WHEN MATCHED") > 0);
  }

  @Test
  public void eachTypeAndModeReachesItsBuilder() throws Exception
  {
    // Rows follow the loop's type index: 0 means the type property is cleared, then types 1 to 3.
    // Columns are the LOAD, REMOVE and EXTRACT modes, and each cell is the string made returns
    // after one expansion.
    String[][] expected = {
      {"[Table(INSERT)]", "[Table(DELETE)]", "[Filter:EXTRACT_CURRENT_SET, Table(INSERT)]"},
      {"[Table(UPDATE_INSERT)]", "[Table(DELETE)]", "[Filter:EXTRACT_CURRENT_SET, Table(INSERT)]"},
      {"[ExpressionTransform, Filter:EXTRACT_CURRENT_SET, Join, SetOperation, Splitter, Table(INSERT), Table(UPDATE_INSERT), Variables]",
        "[ExpressionTransform, Filter:EXTRACT_CURRENT_SET, Join, Table(INSERT), Table(UPDATE)]", "[Filter:CURRENT_SET, Table(INSERT)]"},
      {"[ExpressionTransform, Filter:EXTRACT_CURRENT_SET, Join, Table(INSERT), Table(UPDATE_INSERT)]", "[Table(DELETE)]",
        "[Filter:EXTRACT_CURRENT_SET, Table(INSERT)]"}};
    String[] modes = {DimensionHelper.LOAD, DimensionHelper.REMOVE, DimensionHelper.EXTRACT};
    for (int type = 0; type < 4; type++)
    {
      for (int m = 0; m < 3; m++)
      {
        // Type 0 still builds the type 1 fixture, since dimension is given at least 1, and then
        // clears SLOWLY_CHANGING_TYPE. The expected rows show it differs from type 1 only by
        // loading with INSERT instead of UPDATE_INSERT.
        WBMapOperator op = reconcile(ScdFixture.dimension(Math.max(type, 1), false));
        if (type == 0)
          op.setProperty("SLOWLY_CHANGING_TYPE", null);
        // A fresh operator for each cell keeps each made string to a single expansion.
        assertNotNull(type + modes[m], expand(op, "CATEGORY", modes[m]));
        assertEquals(type + modes[m], expected[type][m], made(op));
      }
    }
    // An unrecognised type name yields null and builds nothing.
    WBMapOperator op = reconcile(ScdFixture.dimension(1, false));
    op.setProperty("SLOWLY_CHANGING_TYPE", "TYPE9");
    assertNull(expand(op, "CATEGORY", DimensionHelper.LOAD));
    assertEquals("[]", made(op));
  }

  @Test
  public void typeOneLoadWithParentGoesThroughStageAndSetsFlags() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(1, false));
    WBMapAttribute[] levelAttrs = group(op, "PRODUCT").getAttributes();
    assertEquals("NAME", levelAttrs[2].getPhysicalName());
    // Turning NAME's LOADING_FLAG off drops it both from the table and from the returned map.
    levelAttrs[2].setProperty("LOADING_FLAG", "NO");
    Hashtable result = expand(op, "PRODUCT", DimensionHelper.LOAD);
    WBMapOperator table = operator(op, "PRODUCT");
    assertEquals("UPDATE_INSERT", prop(table, "LOADING_TYPE"));
    assertEquals("NO_CONSTRAINTS", prop(table, "MATCH_BY_CONSTRAINT"));
    // The flags read insert/update/match. ID and EFF_DATE are only inserted, the natural key CODE
    // is also matched, and PRICE and the parent key CATEGORY_ID are updated as well.
    assertEquals("YES/NO/NO", flags(attribute(table, "ID")));
    assertEquals("YES/NO/YES", flags(attribute(table, "CODE")));
    assertEquals("YES/NO/NO", flags(attribute(table, "EFF_DATE")));
    assertEquals("YES/YES/NO", flags(attribute(table, "PRICE")));
    assertEquals("YES/YES/NO", flags(attribute(table, "CATEGORY_ID")));
    assertNull(attribute(table, "NAME"));
    assertNull(attribute(table, "LOOKUP$$$_1_CODE"));
    assertNull(result.get("NAME"));
    // The parent surrogate key passes through a temporary stage table, and the returned map keys
    // that input as CATEGORY.ID, the level name followed by the attribute.
    WBMapOperator stage = operator(op, "PRODUCT_STG");
    assertEquals("true", prop(stage, "IS_TEMP_STAGE_TABLE"));
    assertSame(attribute(stage, "CATEGORY_ID"), upstream(attribute(table, "CATEGORY_ID")));
    assertSame(attribute(stage, "CATEGORY_ID"), result.get("CATEGORY.ID"));
    assertSame(attribute(table, "ID"), result.get("ID"));
  }

  @Test
  public void typeTwoRemoveAndExtract() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(2, false));
    expand(op, "CATEGORY", DimensionHelper.REMOVE);
    // Removal uses an inner join with no gap interval, unlike LOAD.
    assertEquals("INGRP2.CODE = INGRP1.CODE AND (INGRP2.EFF_DATE IS NULL OR (((INGRP2.EXP_DATE IS NULL) OR "
      + "(INGRP1.EFF_DATE BETWEEN INGRP2.EFF_DATE AND INGRP2.EXP_DATE))))", prop(operator(op, "INPUT_ROW"), "JOIN_CONDITION"));
    // Removed records are closed at SYSDATE while NAME keeps the stored _1_1 value, and the target
    // is only updated, matched on MATCHING.
    assertEquals("SYSDATE", expr(op, "UPDATE_DELTA_ROW", "EXP_DATE"));
    assertEquals("INGRP1.NAME_1_1", expr(op, "UPDATE_DELTA_ROW", "NAME"));
    WBMapOperator table = operator(op, "CATEGORY_1");
    assertEquals("UPDATE", prop(table, "LOADING_TYPE"));
    assertEquals("NO/NO/YES", flags(attribute(table, "MATCHING")));
    // a target without a surrogate key is updated with no MATCHING attribute
    WBDimension noKey = ScdFixture.dimension(2, false);
    noKey.getDimensionAttributes()[0].setSurrogateID(false);
    op = reconcile(noKey);
    assertNotNull(expand(op, "CATEGORY", DimensionHelper.REMOVE));
    assertNull(attribute(operator(op, "CATEGORY_1"), "MATCHING"));

    // Extraction filters the current set by a date range that is open or covers SYSDATE, plus a
    // non-null surrogate ID, and returns the operator named CATEGORY as its source.
    op = reconcile(ScdFixture.dimension(2, false));
    Hashtable result = expand(op, "CATEGORY", DimensionHelper.EXTRACT);
    WBMapOperator filter = operator(op, "CURRENT_SET");
    assertEquals("(((INOUTGRP1.EXP_DATE IS NULL) OR (SYSDATE BETWEEN INOUTGRP1.EFF_DATE AND INOUTGRP1.EXP_DATE))) "
      + "AND INOUTGRP1.ID IS NOT NULL", prop(filter, "FILTER_CONDITION"));
    assertSame(filter, ((WBMapAttribute) result.get("CODE")).getAttributeGroup().getOperator());
    assertSame(operator(op, "CATEGORY"), result.get(DimensionHelper.EXTRACT_SOURCE_KEY));
  }

  @Test
  public void typeThreeLoadKeepsPreviousValue() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(3, false));
    Hashtable result = expand(op, "PRODUCT", DimensionHelper.LOAD);
    WBMapOperator table = operator(op, "PRODUCT");
    assertEquals("UPDATE_INSERT", prop(table, "LOADING_TYPE"));
    // Type 3 joins on CODE alone, with no date window.
    assertEquals("INGRP2.CODE (+)= INGRP1.CODE", prop(operator(op, "INPUT_ROW"), "JOIN_CONDITION"));
    // PREV_PRICE takes the stored PRICE_1 when the incoming PRICE differs in a null-safe way; for
    // example, 10 arriving over a stored 8 gives 8. Otherwise it keeps the stored PREV_PRICE,
    // while PRICE itself is the incoming value.
    WBMapAttribute prev = upstream(attribute(table, "PREV_PRICE"));
    assertEquals("(Case When ((INGRP1.PRICE IS NULL AND INGRP1.PRICE_1 IS NOT NULL) OR (INGRP1.PRICE IS NOT NULL AND "
      + "INGRP1.PRICE_1 IS NULL) OR (INGRP1.PRICE != INGRP1.PRICE_1)) Then (INGRP1.PRICE_1) Else (INGRP1.PREV_PRICE) End)",
      prev.getExpression().toString());
    assertEquals("INGRP1.PRICE", upstream(attribute(table, "PRICE")).getExpression().toString());
    assertSame(operator(op, "INPUT_ROW").getAttributeGroups(1)[0], ((WBMapAttribute) result.get("PRICE")).getAttributeGroup());
    // PREV_PRICE is only derived, so it has no entry in the returned map.
    assertNull(result.get("PREV_PRICE"));
    assertSame(attribute(table, "ID"), result.get("ID"));
  }

  @Test
  public void typeTwoGapIntervalAndUnits() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(2, false));
    // Two weeks becomes INTERVAL '14' DAY, that is 2 times 7 days.
    op.setProperty("TYPE2_RECORD_GAP_INTERVAL", "2");
    op.setProperty("TYPE2_RECORD_GAP_INTERVAL_UNITS", "WEEKS");
    DimensionHelper helper = new DimensionHelper(op, op.getMap());
    helper.expandLevel(group(op, "CATEGORY"), DimensionHelper.LOAD);
    assertEquals("(INGRP1.CONST_SYSDATE - INTERVAL '14' DAY)", expr(op, "UPDATE_DELTA_ROW", "EXP_DATE"));
    // getType2RecordGapInterval reads the units on each call, so changing the property on the same
    // helper changes the result; the unit name MINUTE gives SECOND.
    op.setProperty("TYPE2_RECORD_GAP_INTERVAL_UNITS", "HOURS");
    assertEquals("INTERVAL '2' HOUR", helper.getType2RecordGapInterval());
    op.setProperty("TYPE2_RECORD_GAP_INTERVAL_UNITS", "MINUTE");
    assertEquals("INTERVAL '2' SECOND", helper.getType2RecordGapInterval());
  }

  @Test
  public void hierarchyVersioningExpandsVersionedParentFirst() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(2, false));
    DimensionHelper helper = new DimensionHelper(op, op.getMap());
    // Expanding PRODUCT under type 2 also expands its versioned parent CATEGORY, loading
    // CATEGORY_1 with UPDATE_INSERT. It adds a lookup join on code that pairs rows whose
    // CATEGORY_ID differs from the ID, and it builds no second INPUT_ROW.
    helper.expandLevel(group(op, "PRODUCT"), DimensionHelper.LOAD);
    assertEquals("UPDATE_INSERT", prop(operator(op, "CATEGORY_1"), "LOADING_TYPE"));
    assertNull(operator(op, "INPUT_ROW_1"));
    assertEquals("(INGRP1.CODE_1 = INGRP2.CODE) AND ((INGRP1.CATEGORY_ID != INGRP2.ID))",
      prop(operator(op, "HIER_VERSIONING_LOOKUP"), "JOIN_CONDITION"));
    // The parent's key is looked up in CATEGORIES by matching its ID against the row's
    // CATEGORY_ID.
    WBMapOperator lookup = operator(op, "CATEGORY_NAT_KEY_LOOKUP");
    assertEquals("CATEGORIES", lookup.getBoundName());
    assertEquals(attribute(lookup, "ID").getExpressionEscape() + " = " + attribute(lookup, "CATEGORY_ID").getExpressionEscape(),
      prop(lookup, "LOOKUP_CONDITION"));
    assertNotNull(operator(op, "LATEST_RECORD_1"));
    assertNotNull(operator(op, "HIER_VERS_EXPR_OUT"));
    // Expanding the already expanded CATEGORY again on the same helper still returns a result but
    // adds no operators.
    int operatorCount = op.getMap().getOperators().length;
    assertNotNull(helper.expandLevel(group(op, "CATEGORY"), DimensionHelper.LOAD));
    assertEquals(operatorCount, op.getMap().getOperators().length);

    // When the parent is not a type 2 trigger of PRODUCT, neither the versioning lookup nor a
    // CATEGORY operator is built.
    WBDimension dim = ScdFixture.dimension(2, false);
    dim.getLevel("PRODUCT").setParentLevelT2Trigger(dim.getLevel("CATEGORY"), false);
    op = reconcile(dim);
    expand(op, "PRODUCT", DimensionHelper.LOAD);
    assertNull(operator(op, "HIER_VERSIONING_LOOKUP"));
    assertNull(operator(op, "CATEGORY"));
  }

  @Test
  public void awDimensionLoadsThroughExpressionAndExtractsItsView() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.dimension(1, true));
    // An AW dimension load builds a single expression transform that feeds AW names such as
    // PRODUCT_ID from PRODUCT_CODE; REMOVE has no builder for AW and returns null.
    Hashtable result = expand(op, "PRODUCT", DimensionHelper.LOAD);
    assertEquals("[ExpressionTransform]", made(op));
    WBMapOperator merge = operator(op, "MERGE_DELTA_ROW");
    assertEquals("INGRP1.PRODUCT_CODE", expr(op, "MERGE_DELTA_ROW", "PRODUCT_ID"));
    assertEquals("INGRP1.PRODUCT_NAME", expr(op, "MERGE_DELTA_ROW", "PRODUCT_NAME"));
    assertSame(merge.getAttributeGroups(1)[0], ((WBMapAttribute) result.get("PRODUCT_NAME")).getAttributeGroup());
    assertNull(expand(op, "PRODUCT", DimensionHelper.REMOVE));

    op = reconcile(ScdFixture.dimension(1, true));
    // Extraction reads a view operator named and bound PRODUCTS_PRODUCT_VIEW, and that view also
    // supplies the returned attributes.
    result = expand(op, "PRODUCT", DimensionHelper.EXTRACT);
    WBMapOperator view = (WBMapOperator) result.get(DimensionHelper.EXTRACT_SOURCE_KEY);
    assertEquals("PRODUCTS_PRODUCT_VIEW", view.getPhysicalName());
    assertEquals("PRODUCTS_PRODUCT_VIEW", view.getBoundName());
    assertSame(view, ((WBMapAttribute) result.get("PRODUCT_PRICE")).getAttributeGroup().getOperator());
  }

  @Test
  public void awCubeLoadsThroughViewGenerator() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.cube(ScdFixture.dimension(1, true), true));
    // An AW cube load goes through an expression transform and a view generator whose view and
    // stage names extend the cube name SALES. Its dimension column PRODUCTS is fed from
    // MERGE_DELTA_ROW, whose group also receives the returned inputs.
    Hashtable result = expand(op, "SALES", DimensionHelper.LOAD);
    assertEquals("[ExpressionTransform, ViewGenerator]", made(op));
    WBMapOperator view = operator(op, "VG_SALES_SRC");
    assertEquals("SALES_SRC", prop(view, "VIEW_NAME"));
    assertEquals("SALES_STG", prop(view, "STAGE_TABLE_NAME"));
    WBMapAttribute[] columns = view.getAttributeGroups(3)[0].getAttributes();
    assertEquals("AMOUNT", columns[0].getPhysicalName());
    assertEquals("PRODUCTS", columns[1].getPhysicalName());
    assertEquals("MERGE_DELTA_ROW", upstream(columns[1]).getAttributeGroup().getOperator().getPhysicalName());
    assertSame(operator(op, "MERGE_DELTA_ROW").getAttributeGroups(1)[0], ((WBMapAttribute) result.get("AMOUNT")).getAttributeGroup());
  }

  @Test
  public void relationalCubeLoadsDirectMatchingItsDimensionKeys() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.cube(ScdFixture.dimension(1, false), false));
    // A relational cube loads straight into its table with UPDATE_INSERT. The measure AMOUNT is
    // inserted and updated, while the dimension key PRODUCT_ID is inserted and matched and is
    // itself the returned input.
    Hashtable result = expand(op, "SALES", DimensionHelper.LOAD);
    WBMapOperator table = ((WBMapOperator[]) result.get(DimensionHelper.LOAD_TARGET_KEY))[0];
    assertEquals("[Table(UPDATE_INSERT)]", made(op));
    assertEquals("SALES_TAB", table.getBoundName());
    WBMapAttribute[] columns = table.getAttributeGroups(3)[0].getAttributes();
    assertEquals(2, columns.length);
    assertEquals("YES/YES/NO", flags(attribute(table, "AMOUNT")));
    assertEquals("YES/NO/YES", flags(attribute(table, "PRODUCT_ID")));
    assertSame(attribute(table, "PRODUCT_ID"), result.get("PRODUCT_ID"));
  }

  @Test
  public void relationalCubeRemoveDeletesMatchingItsDimensionKeys() throws Exception
  {
    WBMapOperator op = reconcile(ScdFixture.cube(ScdFixture.dimension(1, false), false));
    Hashtable result = expand(op, "SALES", DimensionHelper.REMOVE);
    WBMapOperator table = ((WBMapOperator[]) result.get(DimensionHelper.LOAD_TARGET_KEY))[0];
    // Removal produces a DELETE that finds rows through an EXISTS subquery matched on the
    // dimension key PRODUCT_ID.
    String delete = sql(table, table.getAttributes());
    assertTrue(delete, delete.startsWith("DELETE FROM \"SALES_TAB\" \"SALES\" WHERE EXISTS (SELECT 1 FROM (SELECT \"SRC\".\"AMOUNT\""));
    assertTrue(delete, delete.endsWith("DELETE_SUBQUERY WHERE \"SALES\".\"PRODUCT_ID\" = DELETE_SUBQUERY.\"PRODUCT_ID\")"));
  }
}
