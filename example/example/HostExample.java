/*
 * Plays the host: builds a small dimension and cube in the repository stand-in, reconciles a
 * dimension operator and a cube operator from them and prints the results, expands the dimension's
 * lowest level into its load mapping, then generates the SQL of table operators.
 */
package example;

import java.util.Hashtable;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionAttribute;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.dimension.CubeInboundAdapter;
import oracle.wh.service.impl.mapping.component.dimension.DimensionInboundAdapter;

/**
 * Runs the reconcile adapters and the expansion in order on one map, then runs the SQL example on
 * its own map.
 */
public class HostExample
{
  /**
   * Each name is printed only when the operator has that property, so unset ones leave no line.
   */
  static final String[] OPERATOR_PROPERTIES = {"SLOWLY_CHANGING_TYPE", "MATCHING_CRITERIA", "DIMENSION_ISAW",
    "SURROGATE_IDENTIFIER_LOADING_POLICY", "ORPHAN_POLICY_OF_LOAD", "ORPHAN_POLICY_OF_REMOVE", "CUBE_STORAGE_ISAW",
    "AW_LOAD_VIEW_NAME", "DIMENSION_AWNAME"};

  /**
   * The dimension operator is reconciled and expanded before the cube operator is created, so the
   * cube operator is not among the operators the expansion counts.
   */
  public static void main(String[] args) throws Exception
  {
    WBDimension dim = buildDimension();
    WBMap map = new WBMap("LOAD_PRODUCTS");
    // Created with false, as createUnboundComponent does, so the operator starts bound to nothing;
    // reconcile fills it from dim.
    WBMapOperator dimOp = map.createOperator(false, "oracle.wh.service.impl.mapping.component.dimension.Dimension", "PRODUCTS");
    // The same argument table is passed to both reconcile calls, so the cube is matched by object
    // ID too.
    Hashtable reconcileArgs = new Hashtable();
    reconcileArgs.put("MATCHING_STRATEGY", "MATCH_BY_OBJECT_ID");
    new DimensionInboundAdapter().reconcile(dim, dimOp, reconcileArgs, true);
    print("Dimension operator", dimOp);
    // Expansion reads the operator's groups and properties, so it has to follow reconcile.
    ExpansionExample.print(dimOp);

    // The cube's dimension reference points at the same PRODUCTS dimension object that was
    // reconciled above.
    WBCube cube = buildCube(dim);
    WBMapOperator cubeOp = map.createOperator(false, "oracle.wh.service.impl.mapping.component.dimension.Cube", "SALES");
    new CubeInboundAdapter().reconcile(cube, cubeOp, reconcileArgs, true);
    print("Cube operator", cubeOp);

    // SqlExample builds its own map and does not use the operators created here.
    SqlExample.run();
  }

  /** PRODUCTS: CATEGORY above PRODUCT in one hierarchy, type 2 on the product level. */
  public static WBDimension buildDimension()
  {
    WBEntity catTable = new WBEntity("CATEGORIES");
    WBAttribute catId = catTable.addAttribute("ID", "NUMBER", 0, 10, 0);
    WBAttribute catCode = catTable.addAttribute("CODE", "VARCHAR2", 20, 0, 0);
    WBAttribute catName = catTable.addAttribute("NAME", "VARCHAR2", 40, 0, 0);
    catTable.addKeyAttribute(catId);
    WBEntity prodTable = new WBEntity("PRODUCTS_TAB");
    WBAttribute prodId = prodTable.addAttribute("ID", "NUMBER", 0, 10, 0);
    WBAttribute prodCode = prodTable.addAttribute("CODE", "VARCHAR2", 20, 0, 0);
    WBAttribute prodName = prodTable.addAttribute("NAME", "VARCHAR2", 40, 0, 0);
    WBAttribute prodPrice = prodTable.addAttribute("PRICE", "NUMBER", 0, 10, 2);
    WBAttribute prodEff = prodTable.addAttribute("EFF_DATE", "DATE");
    WBAttribute prodExp = prodTable.addAttribute("EXP_DATE", "DATE");
    WBAttribute prodCat = prodTable.addAttribute("CATEGORY_ID", "NUMBER", 0, 10, 0);
    prodTable.addKeyAttribute(prodId);

    WBDimension dim = new WBDimension("PRODUCTS");
    // ID is the surrogate identifier and CODE the business identifier; both levels bind these same
    // dimension attributes to their own tables' columns.
    WBDimensionAttribute id = dim.addDimensionAttribute("ID", "NUMBER", 0, 10, 0);
    id.setSurrogateID(true);
    WBDimensionAttribute code = dim.addDimensionAttribute("CODE", "VARCHAR2", 20, 0, 0);
    code.setNaturalID(true);
    WBDimensionAttribute name = dim.addDimensionAttribute("NAME", "VARCHAR2", 40, 0, 0);
    WBDimensionAttribute price = dim.addDimensionAttribute("PRICE", "NUMBER", 0, 10, 2);
    WBDimensionAttribute effDate = dim.addDimensionAttribute("EFF_DATE", "DATE", 0, 0, 0);
    WBDimensionAttribute expDate = dim.addDimensionAttribute("EXP_DATE", "DATE", 0, 0, 0);
    // Levels and hierarchy list CATEGORY before PRODUCT, which makes CATEGORY the parent of
    // PRODUCT in STANDARD.
    WBLevel category = dim.addLevel("CATEGORY");
    category.setBindingEntity(catTable);
    category.addLevelAttribute(id, catId);
    category.addLevelAttribute(code, catCode);
    category.addLevelAttribute(name, catName);
    WBLevel product = dim.addLevel("PRODUCT");
    product.setBindingEntity(prodTable);
    product.addLevelAttribute(id, prodId);
    product.addLevelAttribute(code, prodCode);
    product.addLevelAttribute(name, prodName);
    // PRICE is the type 2 trigger; EFF_DATE and EXP_DATE hold each version's effective and
    // expiration dates.
    product.addLevelAttribute(price, prodPrice).setT2Trigger(true);
    product.addLevelAttribute(effDate, prodEff).setT2Effective(true);
    product.addLevelAttribute(expDate, prodExp).setT2Expiration(true);
    WBHierarchy standard = dim.addHierarchy("STANDARD", new WBLevel[] {category, product});
    // validateDimension refuses a relational level with no binding column for its parent reference
    // when the parent has a surrogate identifier; CATEGORY_ID supplies that column.
    product.setLevelRelationshipBindingColumn(standard, prodCat);
    dim.setSlowlyChangingType(2);
    dim.setDimensionKeySequence(new WBEntity("PRODUCTS_SEQ"));
    dim.setLoadPolicy("REJECT_ORPHAN");
    dim.setRemovePolicy("REJECT");
    return dim;
  }

  /** SALES: an AMOUNT measure by product. */
  public static WBCube buildCube(WBDimension dim)
  {
    WBEntity factTable = new WBEntity("SALES_TAB");
    WBAttribute amount = factTable.addAttribute("AMOUNT", "NUMBER", 0, 12, 2);
    // PRODUCT_ID is the fact column that the PRODUCTS dimension reference is bound to.
    WBAttribute productKey = factTable.addAttribute("PRODUCT_ID", "NUMBER", 0, 10, 0);
    WBCube cube = new WBCube("SALES");
    cube.setBindingEntity(factTable);
    cube.addMeasure("AMOUNT", "NUMBER", 0, 12, 2, amount);
    cube.addDimReference("PRODUCTS", dim, productKey);
    cube.setLoadPolicy("REJECT_ORPHAN");
    return cube;
  }

  static void print(String title, WBMapOperator op) throws Exception
  {
    System.out.println("== " + title + " " + op.getPhysicalName() + " bound to " + op.getBoundName());
    for (int i = 0; i < OPERATOR_PROPERTIES.length; i++)
    {
      // getProperty decides whether the name is printed. Group and attribute lines below print
      // unset values as "null", because string concatenation turns null into that text.
      if (op.getProperty(OPERATOR_PROPERTIES[i]) != null)
        System.out.println("  " + OPERATOR_PROPERTIES[i] + " = " + WBMapHelper.getStringProperty(op, OPERATOR_PROPERTIES[i]));
    }
    WBMapAttributeGroup[] groups = op.getAttributeGroups(0);
    for (int i = 0; i < groups.length; i++)
    {
      System.out.println("  group " + groups[i].getPhysicalName() + " (direction " + groups[i].getDirection() + ") table "
        + WBMapHelper.getStringProperty(groups[i], "TARGET_TABLE_NAME"));
      WBMapAttribute[] attrs = groups[i].getAttributes();
      for (int j = 0; j < attrs.length; j++)
      {
        System.out.println("    " + attrs[j].getPhysicalName() + " role " + WBMapHelper.getStringProperty(attrs[j], "ATTRIBUTE_ROLE")
          + ", bound " + attrs[j].getBoundName() + ", match " + WBMapHelper.getStringProperty(attrs[j], "MCM_MATCH_VALUE"));
      }
    }
  }
}
