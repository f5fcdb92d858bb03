/*
 * Checks what DimensionInboundAdapter.reconcile puts into a dimension map operator: attribute
 * groups for the levels, then error groups and value-based hierarchy groups, with roles, bindings
 * and properties taken from the dimension. The static reconcile helper passes an optional matching
 * strategy in the argument table. newOperator gives a fresh target for each call, while passing an
 * earlier result with isCreate false checks that a second reconcile keeps identifiers. Other tests
 * cover the match-value format, the strategies handed to the reconcile service and the refusal of
 * incomplete dimensions. The orphan-management switch is static and is set back on after each
 * test.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import example.HostExample;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBFeatureManager;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionAttribute;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mxs.WBMatchingStrategy;
import oracle.wh.repos.sdk.mxs.WBReconcileServiceRegistry;

import org.junit.After;
import org.junit.Test;

public class DimensionInboundAdapterTest
{
  static WBMapOperator reconcile(WBDimension dim, WBMapOperator target, String strategy, boolean isCreate) throws CMPException
  {
    // The strategy is put only when one is given, since Hashtable refuses null values.
    Hashtable args = new Hashtable();
    if (strategy != null)
      args.put("MATCHING_STRATEGY", strategy);
    return (WBMapOperator) new DimensionInboundAdapter().reconcile(dim, target, args, isCreate);
  }

  static WBMapOperator newOperator()
  {
    try
    {
      // Each call makes its own map M; a CMPException is rethrown as IllegalStateException so that
      // callers need not catch it.
      return new WBMap("M").createOperator(false, "oracle.wh.service.impl.mapping.component.dimension.Dimension", "OP");
    }
    catch (CMPException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads a named string property of the attribute at the given position in the group.
   */
  static String prop(WBMapAttributeGroup group, int attr, String name) throws CMPException
  {
    return WBMapHelper.getStringProperty(group.getAttributes()[attr], name);
  }

  @After
  public void restoreFeature()
  {
    WBFeatureManager.setOrphanManagementEnabled(true);
  }

  @Test
  public void reconcileBuildsLevelGroupsWithRolesAndProperties() throws Exception
  {
    WBMapOperator op = reconcile(HostExample.buildDimension(), newOperator(), "MATCH_BY_OBJECT_ID", true);
    WBMapAttributeGroup[] groups = op.getAttributeGroups(0);
    // Levels come first, then one error group for each level in the same order.
    assertEquals("CATEGORY PRODUCT ERROR_CATEGORY ERROR_PRODUCT", names(groups));
    WBMapAttributeGroup product = groups[1];
    assertEquals("ID CODE NAME PRICE EFF_DATE EXP_DATE CATEGORY_ID CATEGORY_CODE", names(product.getAttributes()));
    assertEquals("PRODUCTS_TAB", WBMapHelper.getStringProperty(product, "TARGET_TABLE_NAME"));
    assertEquals("PRODUCTS.PRODUCT", WBMapHelper.getStringProperty(product, "LEVEL_BOUND_NAME"));
    // Roles follow the attribute order of the PRODUCT group. The parent's natural key at position
    // 7 is a lookup key that refers to the CATEGORY level by its dimension.level name.
    String[] roles = {"SURROGATE_KEY", "NATURAL_KEY", "ATTRIBUTE", "TRIGGER", "START_DATE", "END_DATE", "PARENT_SURROGATE_KEY", "PARENT_NATURAL_KEY"};
    for (int i = 0; i < roles.length; i++)
      assertEquals(roles[i], prop(product, i, "ATTRIBUTE_ROLE"));
    assertEquals("LOOKUP_KEY", prop(product, 7, "REFERENCING_TYPE"));
    assertEquals("PRODUCTS.CATEGORY", prop(product, 7, "REFERENCED_LEVEL_NAME"));
    assertEquals("TYPE2", WBMapHelper.getStringProperty(op, "SLOWLY_CHANGING_TYPE"));
    assertEquals("PRODUCTS_SEQ", WBMapHelper.getStringProperty(op, "SURROGATE_IDENTIFIER_LOADING_POLICY"));
    assertEquals("NO", WBMapHelper.getStringProperty(op, "DIMENSION_ISAW"));
  }

  @Test
  public void valueBasedHierarchiesGetGroupsAfterTheLevels() throws Exception
  {
    WBDimension dim = HostExample.buildDimension();
    // PARENT_CODE is marked as a parent ID and appears at position 6 of each value-based group. It
    // is bound with the hierarchy name as a prefix and given the PARENT_REF_KEY role.
    dim.addDimensionAttribute("PARENT_CODE", "VARCHAR2", 20, 0, 0).setParentID(true);
    dim.addHierarchy("BY_CODE").setValueBased(true);
    dim.addHierarchy("BY_NAME").setValueBased(true);
    WBMapAttributeGroup[] groups = reconcile(dim, newOperator(), null, true).getAttributeGroups(0);
    assertEquals("CATEGORY PRODUCT ERROR_CATEGORY ERROR_PRODUCT BY_CODE BY_NAME", names(groups));
    assertEquals("PRODUCTS_BY_CODE_VIEW", WBMapHelper.getStringProperty(groups[4], "TARGET_TABLE_NAME"));
    WBMapAttribute parentCode = groups[4].getAttributes()[6];
    assertEquals("BY_CODE_PARENT_CODE", parentCode.getBoundName());
    assertEquals("PARENT_REF_KEY", prop(groups[4], 6, "ATTRIBUTE_ROLE"));
    // only the first value-based group refers to the dimension attributes
    assertNotNull(parentCode.getReferencingObject());
    assertNull(groups[5].getAttributes()[6].getReferencingObject());
  }

  @Test
  public void skipLevelParentIsReferencedBesideTheParent() throws Exception
  {
    WBDimension dim = ScdFixture.dimension(1, false);
    WBLevel category = dim.getLevel("CATEGORY");
    WBLevel product = dim.getLevel("PRODUCT");
    // ITEM sits under PRODUCT in hierarchy FULL and also names CATEGORY as its skip level, bound
    // to its own CATEGORY_KEY column.
    WBLevel item = ScdFixture.level(dim, "ITEM", "ITEMS", dim.getDimensionAttributes());
    WBHierarchy full = dim.addHierarchy("FULL", new WBLevel[] {category, product, item});
    product.setLevelRelationshipBindingColumn(full, product.getBindingEntity().getAttribute("CATEGORY_ID"));
    WBEntity items = item.getBindingEntity();
    item.setLevelRelationshipBindingColumn(full, items.addAttribute("PRODUCT_ID", "NUMBER", 0, 10, 0));
    item.setSkipLevelInHierarchy(full, category);
    item.setSkipLevelRelationshipBindingColumn(full, items.addAttribute("CATEGORY_KEY", "NUMBER", 0, 10, 0));

    WBMapAttributeGroup group = ScdFixture.group(ScdFixture.reconcile(dim), "ITEM");
    WBMapAttribute[] attrs = group.getAttributes();
    // Positions 7 to 10 hold a key pair for the parent and another for the skip-level parent, and
    // all four are marked SKIP_LEVEL_DIMENSION; the skip-level surrogate key is bound to
    // CATEGORY_KEY.
    assertEquals("ID CODE NAME PRICE PREV_PRICE EFF_DATE EXP_DATE PRODUCT_ID PRODUCT_CODE CATEGORY_ID CATEGORY_CODE", names(attrs));
    for (int i = 7; i < attrs.length; i++)
      assertEquals(attrs[i].getPhysicalName(), "YES", prop(group, i, "SKIP_LEVEL_DIMENSION"));
    assertEquals("PRODUCTS.PRODUCT", prop(group, 7, "REFERENCED_LEVEL_NAME"));
    assertEquals("PRODUCTS.CATEGORY", prop(group, 9, "REFERENCED_LEVEL_NAME"));
    assertEquals("CATEGORY_KEY", attrs[9].getBoundName());
  }

  @Test
  public void errorGroupsNeedRelationalStorageAPolicyAndTheFeature() throws Exception
  {
    // Error groups appear with relational storage and a CASCADE remove policy even without a load
    // policy. They vanish with KEEP, stay off under DEFAULT_PARENT while the feature is disabled,
    // and do not appear with AW storage.
    WBDimension dim = HostExample.buildDimension();
    dim.setLoadPolicy(null);
    dim.setRemovePolicy("CASCADE");
    assertEquals(2, reconcile(dim, newOperator(), null, true).getAttributeGroups(2).length);
    dim.setRemovePolicy("KEEP");
    assertEquals(0, reconcile(dim, newOperator(), null, true).getAttributeGroups(2).length);
    dim.setLoadPolicy("DEFAULT_PARENT");
    WBFeatureManager.setOrphanManagementEnabled(false);
    assertEquals(0, reconcile(dim, newOperator(), null, true).getAttributeGroups(2).length);
    WBFeatureManager.setOrphanManagementEnabled(true);
    dim.setImplementation("AW");
    assertEquals(0, reconcile(dim, newOperator(), null, true).getAttributeGroups(2).length);
  }

  @Test
  public void slowlyChangingTypeAndStorageSetTheOperator() throws Exception
  {
    WBDimension dim = HostExample.buildDimension();
    // Type 3 is copied to the operator and to the PRODUCT group, and with no key sequence the
    // surrogate policy falls back to DIM_ID.
    dim.setSlowlyChangingType(3);
    dim.setDimensionKeySequence(null);
    WBMapOperator op = reconcile(dim, newOperator(), null, true);
    assertEquals("TYPE3", WBMapHelper.getStringProperty(op, "SLOWLY_CHANGING_TYPE"));
    assertEquals("TYPE3", WBMapHelper.getStringProperty(op.getAttributeGroups(0)[1], "SLOWLY_CHANGING_TYPE"));
    assertEquals("DIM_ID", WBMapHelper.getStringProperty(op, "SURROGATE_IDENTIFIER_LOADING_POLICY"));

    // AW storage gives TYPE1 despite the type 3 setting and adds the AW name and the level,
    // hierarchy and attribute lists; attribute expressions become quoted dimension.column
    // references.
    dim.setImplementation("AW");
    dim.setAWName("SALES_AW");
    op = reconcile(dim, newOperator(), null, true);
    assertEquals("TYPE1", WBMapHelper.getStringProperty(op, "SLOWLY_CHANGING_TYPE"));
    assertEquals("YES", WBMapHelper.getStringProperty(op, "DIMENSION_ISAW"));
    assertEquals("SALES_AW", WBMapHelper.getStringProperty(op, "DIMENSION_AWNAME"));
    assertTrue(WBMapHelper.getStringProperty(op, "LEVEL_LIST").indexOf("PRODUCT") >= 0);
    assertTrue(WBMapHelper.getStringProperty(op, "HIERARCHY_LEVEL_LIST").indexOf("STANDARD") >= 0);
    assertTrue(WBMapHelper.getStringProperty(op, "DIMENSION_ATTRIBUTES").indexOf("PRICE") >= 0);
    assertEquals("\"PRODUCTS\".\"PRODUCT_NAME\"", op.getAttributeGroups(0)[1].getAttributes()[2].getExpression().getText());
  }

  @Test
  public void secondReconcileKeepsTheUoidsOfMatchedObjects() throws Exception
  {
    // For each strategy the dimension is reconciled onto the first result with isCreate false. The
    // operator and attributes come back as new objects but keep the UOIDs of the objects they
    // match.
    String[] strategies = {"MATCH_BY_OBJECT_NAME", "MATCH_BY_OBJECT_ID"};
    for (int s = 0; s < strategies.length; s++)
    {
      WBDimension dim = HostExample.buildDimension();
      WBMapOperator first = reconcile(dim, newOperator(), strategies[s], true);
      WBMapAttribute oldName = first.getAttributeGroups(0)[1].getAttributes()[2];
      WBMapOperator second = reconcile(dim, first, strategies[s], false);
      assertNotSame(first, second);
      WBMapAttribute newName = second.getAttributeGroups(0)[1].getAttributes()[2];
      assertNotSame(oldName, newName);
      assertEquals(oldName.getUOID(), newName.getUOID());
      assertEquals(first.getAttributeGroups(0)[1].getUOID(), second.getAttributeGroups(0)[1].getUOID());
    }
  }

  @Test
  public void matchValueFollowsStrategyAndKeepsOldPlainForm()
  {
    DimensionInboundAdapter adapter = new DimensionInboundAdapter();
    // The XML value holds both given strings: the ID and POSITION strategies read the first and
    // NAME reads the second. A plain value comes back unchanged under NAME, and XML without those
    // values gives null.
    String xml = adapter.buildXMLMatchPropertyValue("U1_MAIN", "CITY_MAIN");
    assertEquals("U1_MAIN", adapter.getMatchValue(xml, "MATCH_BY_OBJECT_ID"));
    assertEquals("CITY_MAIN", adapter.getMatchValue(xml, "MATCH_BY_OBJECT_NAME"));
    assertEquals("U1_MAIN", adapter.getMatchValue(xml, "MATCH_BY_OBJECT_POSITION"));
    assertEquals("U7_PARENT_REF_TO_U9", adapter.getMatchValue("U7_PARENT_REF_TO_U9", "MATCH_BY_OBJECT_NAME"));
    assertNull(adapter.getMatchValue("<MATCH_VALUES OTHER='x'/>", "MATCH_BY_OBJECT_NAME"));
  }

  @Test
  public void strategiesHandedToTheServiceCompareDisplaySetsApart() throws Exception
  {
    DimensionInboundAdapter adapter = new DimensionInboundAdapter();
    WBReconcileServiceRegistry registry = new WBReconcileServiceRegistry();
    // Each of the three strategies compares display sets with compareBy 1 and attributes with
    // compareBy 0 and holds four property associations; only the third one's name is checked.
    WBMatchingStrategy[] strategies = {adapter.getStrategyMatchByReference("S", "T", registry),
      adapter.getStrategyMatchByPosition("S", "T", registry), adapter.getStrategyMatchByName("S", "T", registry)};
    assertEquals("MATCH_BY_OBJECT_NAME", strategies[2].getName());
    for (int i = 0; i < strategies.length; i++)
    {
      assertEquals(1, strategies[i].getAssociation("CMPMapAttributeGroupOwner", "owner", "CMPMapDisplaySet", "displaySets").getCompareBy());
      assertEquals(0, strategies[i].getAssociation("CMPMapAttributeGroup", "attributeGroup", "CMPMapAttribute", "attributes").getCompareBy());
      assertEquals(4, strategies[i].getPropertyAssociations());
    }
  }

  @Test
  public void incompleteDimensionIsRefused() throws Exception
  {
    WBDimension dim = HostExample.buildDimension();
    dim.getLevel("PRODUCT").setLevelRelationshipBindingColumn(dim.getHierarchies()[0], null);
    // fail sits inside the try but throws AssertionError, which the CMPException catch does not
    // take, so a missing refusal still fails the test.
    try
    {
      reconcile(dim, newOperator(), null, true);
      fail();
    }
    catch (CMPException e)
    {
      assertTrue(e.getMessage(), e.getMessage().indexOf("PRODUCT") >= 0);
    }
    try
    {
      reconcile(new WBDimension("EMPTY"), newOperator(), null, true);
      fail();
    }
    catch (CMPException e)
    {
      assertTrue(e.getMessage(), e.getMessage().indexOf("no levels") >= 0);
    }
  }

  @Test
  public void errorGroupNumbersParentLookupsAcrossHierarchiesAsTheMainGroup() throws Exception
  {
    // STORES has levels REGION, CITY and STORE in hierarchy STD, plus a second hierarchy DIRECT
    // that links STORE straight to REGION, so STORE has two parents.
    WBDimension dim = new WBDimension("STORES");
    WBDimensionAttribute id = dim.addDimensionAttribute("ID", "NUMBER", 0, 10, 0);
    id.setSurrogateID(true);
    dim.addDimensionAttribute("BUSINESS_CODE", "VARCHAR2", 20, 0, 0).setNaturalID(true);
    WBLevel[] levels = new WBLevel[3];
    String[] levelNames = {"REGION", "CITY", "STORE"};
    WBEntity[] tables = new WBEntity[3];
    for (int i = 0; i < 3; i++)
    {
      tables[i] = new WBEntity(levelNames[i] + "_TAB");
      levels[i] = dim.addLevel(levelNames[i]);
      levels[i].setBindingEntity(tables[i]);
      levels[i].addLevelAttribute(id, tables[i].addAttribute("ID", "NUMBER", 0, 10, 0));
      levels[i].addLevelAttribute(dim.getDimensionAttribute("BUSINESS_CODE"), tables[i].addAttribute("BUSINESS_CODE", "VARCHAR2", 20, 0, 0));
    }
    WBHierarchy std = dim.addHierarchy("STD", levels);
    WBHierarchy direct = dim.addHierarchy("DIRECT", new WBLevel[] {levels[0], levels[2]});
    levels[1].setLevelRelationshipBindingColumn(std, tables[1].addAttribute("REGION_ID", "NUMBER", 0, 10, 0));
    levels[2].setLevelRelationshipBindingColumn(std, tables[2].addAttribute("CITY_ID", "NUMBER", 0, 10, 0));
    levels[2].setLevelRelationshipBindingColumn(direct, tables[2].addAttribute("REGION_ID", "NUMBER", 0, 10, 0));
    dim.setLoadPolicy("REJECT_ORPHAN");

    // Groups run REGION, CITY, STORE and then their error groups, so index 2 is STORE and index 5
    // is ERROR_STORE. Each parent lookup is numbered by hierarchy, and the error group repeats the
    // same numbering.
    WBMapAttributeGroup[] groups = reconcile(dim, newOperator(), null, true).getAttributeGroups(0);
    assertEquals("ERROR_STORE", groups[5].getPhysicalName());
    assertEquals("LOOKUP$$$_1_BUSINESS_CODE LOOKUP$$$_2_BUSINESS_CODE", lookups(groups[2]));
    assertEquals(lookups(groups[2]), lookups(groups[5]));
  }

  /**
   * Joins with spaces, in group order, the bound names that start with the adapter's lookup
   * prefix.
   */
  static String lookups(WBMapAttributeGroup group)
  {
    StringBuffer buf = new StringBuffer();
    WBMapAttribute[] attrs = group.getAttributes();
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getBoundName().startsWith(DimensionInboundAdapter.LOOKUP_BOUNDNAME_PREFIX))
        buf.append(buf.length() == 0 ? "" : " ").append(attrs[i].getBoundName());
    }
    return buf.toString();
  }

  /**
   * Joins physical names with spaces; any element that is not an attribute is cast to an attribute
   * group.
   */
  static String names(Object[] objects)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < objects.length; i++)
      buf.append(i == 0 ? "" : " ").append(objects[i] instanceof WBMapAttribute ? ((WBMapAttribute) objects[i]).getPhysicalName()
        : ((WBMapAttributeGroup) objects[i]).getPhysicalName());
    return buf.toString();
  }
}
