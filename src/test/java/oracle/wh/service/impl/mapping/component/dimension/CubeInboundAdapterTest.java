/*
 * Tests CubeInboundAdapter's reconcile on a cube operator. Each test builds a cube and its
 * dimension with HostExample, reconciles it onto a new or prepared operator, and checks the
 * groups, attributes and properties left behind. Names are compared as the space-joined strings
 * that DimensionInboundAdapterTest.names makes, so both order and count are checked.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import static oracle.wh.service.impl.mapping.component.dimension.DimensionInboundAdapterTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.HostExample;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;

import org.junit.Test;

public class CubeInboundAdapterTest
{
  /**
   * Passes null as the third argument. isCreate is true for a fresh operator and false when an
   * operator already holds groups.
   */
  static WBMapOperator reconcile(WBCube cube, WBMapOperator target, boolean isCreate) throws CMPException
  {
    return (WBMapOperator) new CubeInboundAdapter().reconcile(cube, target, null, isCreate);
  }

  static WBMapOperator newOperator() throws CMPException
  {
    return new WBMap("M").createOperator(false, "oracle.wh.service.impl.mapping.component.dimension.Cube", "SALES");
  }

  @Test
  public void reconcileBuildsMeasureAndReferenceGroups() throws Exception
  {
    WBMapOperator op = reconcile(HostExample.buildCube(HostExample.buildDimension()), newOperator(), true);
    WBMapAttributeGroup[] groups = op.getAttributeGroups(0);
    // The expected groups are the measure group, an error group and the PRODUCTS reference, in
    // that order.
    assertEquals("SALES ERROR_SALES PRODUCTS", names(groups));
    assertEquals("AMOUNT ACTIVE_DATE PRODUCTS PRODUCTS_CODE", names(groups[0].getAttributes()));
    assertEquals("MEASURE", WBMapHelper.getStringProperty(groups[0].getAttributes()[0], "ATTRIBUTE_ROLE"));
    assertEquals("SURROGATE_KEY", WBMapHelper.getStringProperty(groups[0].getAttributes()[2], "ATTRIBUTE_ROLE"));
    assertEquals("PRODUCT_ID", groups[0].getAttributes()[2].getBoundName());
    assertEquals("SALES_TAB", WBMapHelper.getStringProperty(groups[0], "TARGET_TABLE_NAME"));
    // A reference to the whole dimension gets the lowest level's group, as an input.
    assertEquals(1, groups[2].getDirection());
    assertEquals("PRODUCTS_TAB", WBMapHelper.getStringProperty(groups[2], "TARGET_TABLE_NAME"));
    // Only the leading attributes are fixed, because startsWith allows more level attributes to
    // follow.
    assertTrue(names(groups[2].getAttributes()).startsWith("ID CODE NAME PRICE"));
    assertEquals("NO", WBMapHelper.getStringProperty(op, "CUBE_STORAGE_ISAW"));
  }

  @Test
  public void storagePolicyAndRoleShapeTheOperator() throws Exception
  {
    WBDimension dim = HostExample.buildDimension();
    WBCube cube = HostExample.buildCube(dim);
    // A role name replaces the dimension's name in the reference group and its attributes. With a
    // null load policy, the expected groups hold no ERROR_SALES group.
    cube.getCubeDimReferences()[0].setDimensionRoleName("SOLD_PRODUCT");
    cube.setLoadPolicy(null);
    WBMapOperator op = reconcile(cube, newOperator(), true);
    assertEquals("SALES SOLD_PRODUCT", names(op.getAttributeGroups(0)));
    assertEquals("AMOUNT ACTIVE_DATE SOLD_PRODUCT SOLD_PRODUCT_CODE", names(op.getAttributeGroups(0)[0].getAttributes()));

    // With AW storage and REJECT_ORPHAN, the expectations still hold no error group. ACTIVE_DATE
    // drops out and AMOUNT is bound by its own name.
    dim.setImplementation("AW");
    cube.setImplementation("AW");
    cube.setLoadPolicy("REJECT_ORPHAN");
    op = reconcile(cube, newOperator(), true);
    assertEquals("YES", WBMapHelper.getStringProperty(op, "CUBE_STORAGE_ISAW"));
    assertEquals("SALES SOLD_PRODUCT", names(op.getAttributeGroups(0)));
    assertEquals("AMOUNT SOLD_PRODUCT SOLD_PRODUCT_CODE", names(op.getAttributeGroups(0)[0].getAttributes()));
    assertEquals("AMOUNT", op.getAttributeGroups(0)[0].getAttributes()[0].getBoundName());
  }

  @Test
  public void groupsOfOneObjectWithDifferentSizesArePruned() throws Exception
  {
    WBMapOperator existing = newOperator();
    // Each row lists the attribute counts of one object's groups. A second group named G0 or G1
    // comes back suffixed _1. Both OBJ2 groups, of sizes 1 and 2, are dropped, while the
    // equal-sized pairs stay. No cube groups are added, because isCreate is false.
    int[][] sizes = {{2, 2}, {3, 3}, {1, 2}};
    for (int i = 0; i < sizes.length; i++)
    {
      WBContext object = new WBElement("OBJ" + i).getContext();
      for (int j = 0; j < sizes[i].length; j++)
      {
        WBMapAttributeGroup group = existing.createAttributeGroup("G" + i, 1);
        group.setReferencingObject(object);
        for (int k = 0; k < sizes[i][j]; k++)
          group.createAttribute("A");
      }
    }
    reconcile(HostExample.buildCube(HostExample.buildDimension()), existing, false);
    assertEquals("G0 G0_1 G1 G1_1", names(existing.getAttributeGroups(0)));
  }

  @Test
  public void incompleteCubeIsRefused() throws Exception
  {
    WBCube cube = HostExample.buildCube(HostExample.buildDimension());
    // A measure without a binding attribute must be refused with its name in the message. fail()
    // runs only if no exception is thrown.
    cube.getCubeMeasures()[0].setBindingAttribute(null);
    try
    {
      reconcile(cube, newOperator(), true);
      fail();
    }
    catch (CMPException e)
    {
      assertTrue(e.getMessage(), e.getMessage().indexOf("AMOUNT") >= 0);
    }
    try
    {
      reconcile(new WBCube("EMPTY"), newOperator(), true);
      fail();
    }
    catch (CMPException e)
    {
      assertTrue(e.getMessage(), e.getMessage().indexOf("no dimension references") >= 0);
    }
  }
}
