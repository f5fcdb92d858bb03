/*
 * Builds a two-level PRODUCTS dimension and a SALES cube that references it, reconciles either one
 * into an operator in a new map, and then finds objects in that map by physical name. A test calls
 * dimension(), optionally cube(dim), then reconcile() to get the construct operator, and inspects
 * it with group, operator, attribute, prop and made. Each lookup matches physical names exactly
 * and returns the first hit or null. Each reconcile starts a fresh map named M, so operators from
 * an earlier call are never visible.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import java.util.Hashtable;
import java.util.TreeSet;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionAttribute;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.extended.WBExtensible;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;

/**
 * PRODUCTS: CATEGORY above PRODUCT, each with a key, a code, a name, a price that is the type 2
 * trigger and keeps its previous value (type 3), and type 2 dates. SALES: an AMOUNT measure by product.
 * Operators are reconciled through the host's entry and found back by name.
 */
class ScdFixture
{
  /**
   * Prefix for operator type names; reconcile appends "dimension.Dimension" or "dimension.Cube" to
   * it.
   */
  static final String PKG = "oracle.wh.service.impl.mapping.component.";

  /**
   * scdType goes straight to setSlowlyChangingType; aw switches storage to AW in workspace
   * SALES_AW, the same workspace cube() uses, so both objects share one.
   */
  static WBDimension dimension(int scdType, boolean aw)
  {
    WBDimension dim = new WBDimension("PRODUCTS");
    // Order matters: index 0 (ID) becomes the surrogate key and index 1 (CODE) the natural key,
    // and level() copies all seven in this order into each level table.
    WBDimensionAttribute[] dimAttrs = {dim.addDimensionAttribute("ID", "NUMBER", 0, 10, 0),
      dim.addDimensionAttribute("CODE", "VARCHAR2", 20, 0, 0), dim.addDimensionAttribute("NAME", "VARCHAR2", 40, 0, 0),
      dim.addDimensionAttribute("PRICE", "NUMBER", 0, 10, 2), dim.addDimensionAttribute("PREV_PRICE", "NUMBER", 0, 10, 2),
      dim.addDimensionAttribute("EFF_DATE", "DATE", 0, 0, 0), dim.addDimensionAttribute("EXP_DATE", "DATE", 0, 0, 0)};
    dimAttrs[0].setSurrogateID(true);
    dimAttrs[1].setNaturalID(true);
    // Both levels get all seven attributes; listing category before product in the hierarchy makes
    // CATEGORY the upper level.
    WBLevel category = level(dim, "CATEGORY", "CATEGORIES", dimAttrs);
    WBLevel product = level(dim, "PRODUCT", "PRODUCTS_TAB", dimAttrs);
    WBHierarchy standard = dim.addHierarchy("STANDARD", new WBLevel[] {category, product});
    // PRODUCTS_TAB gains an eighth column, CATEGORY_ID, after the level columns; it is the column
    // that ties product to its parent in STANDARD.
    product.setLevelRelationshipBindingColumn(standard, product.getBindingEntity().addAttribute("CATEGORY_ID", "NUMBER", 0, 10, 0));
    product.setParentLevelT2Trigger(category, true);
    dim.setSlowlyChangingType(scdType);
    if (aw)
    {
      dim.setImplementation("AW");
      dim.setAWName("SALES_AW");
    }
    return dim;
  }

  /** A level bound to its own table. */
  static WBLevel level(WBDimension dim, String name, String table, WBDimensionAttribute[] dimAttrs)
  {
    // Creates one column per dimension attribute, with the same name, type and sizes.
    WBLevel level = dim.addLevel(name);
    WBEntity entity = new WBEntity(table);
    level.setBindingEntity(entity);
    for (int i = 0; i < dimAttrs.length; i++)
    {
      WBAttribute column = entity.addAttribute(dimAttrs[i].getName(), dimAttrs[i].getDatatype(), dimAttrs[i].getLength(),
        dimAttrs[i].getPrecision(), dimAttrs[i].getScale());
      level.addLevelAttribute(dimAttrs[i], column);
    }
    // The key is named by column, and the named lookup only finds a column that already exists, so
    // this must follow the loop.
    entity.addKeyAttribute("ID");
    // Level attributes are looked up by name, so these type 2 and type 3 settings also depend on
    // the loop having run.
    level.getLevelAttribute("PRICE").setT2Trigger(true);
    level.getLevelAttribute("PRICE").setT3PrevAttribute(level.getLevelAttribute("PREV_PRICE"));
    level.getLevelAttribute("EFF_DATE").setT2Effective(true);
    level.getLevelAttribute("EXP_DATE").setT2Expiration(true);
    return level;
  }

  static WBCube cube(WBDimension dim, boolean aw)
  {
    // SALES_TAB holds the AMOUNT measure column and PRODUCT_ID, the column that stores the
    // reference to the whole dimension.
    WBEntity factTable = new WBEntity("SALES_TAB");
    WBCube cube = new WBCube("SALES");
    cube.setBindingEntity(factTable);
    cube.addMeasure("AMOUNT", "NUMBER", 0, 12, 2, factTable.addAttribute("AMOUNT", "NUMBER", 0, 12, 2));
    cube.addDimReference("PRODUCTS", dim, factTable.addAttribute("PRODUCT_ID", "NUMBER", 0, 10, 0));
    if (aw)
    {
      cube.setImplementation("AW");
      cube.setAWName("SALES_AW");
      cube.setAWCubeName("SALES_CUBE");
    }
    return cube;
  }

  /** Reconciles a new dimension or cube operator from src in a new map. */
  static WBMapOperator reconcile(Object src) throws Exception
  {
    // MATCH_BY_OBJECT_ID is the only reconcile option passed.
    Hashtable args = new Hashtable();
    args.put("MATCHING_STRATEGY", "MATCH_BY_OBJECT_ID");
    // Any src that is not a WBDimension is cast to WBCube, so any other type fails with
    // ClassCastException.
    if (src instanceof WBDimension)
    {
      WBMapOperator op = new WBMap("M").createOperator(false, PKG + "dimension.Dimension", "DIM_OP");
      new DimensionInboundAdapter().reconcile((WBDimension) src, op, args, true);
      return op;
    }
    WBMapOperator op = new WBMap("M").createOperator(false, PKG + "dimension.Cube", "CUBE_OP");
    new CubeInboundAdapter().reconcile((WBCube) src, op, args, true);
    return op;
  }

  static WBMapAttributeGroup group(WBMapOperator op, String name)
  {
    // Returns the first group whose physical name equals name, or null.
    WBMapAttributeGroup[] groups = op.getAttributeGroups(0);
    for (int i = 0; i < groups.length; i++)
    {
      if (groups[i].getPhysicalName().equals(name))
        return groups[i];
    }
    return null;
  }

  static WBMapOperator operator(WBMapOperator construct, String name)
  {
    // Searches every operator in the construct's map, including the construct itself.
    WBMapOperator[] ops = construct.getMap().getOperators();
    for (int i = 0; i < ops.length; i++)
    {
      if (ops[i].getPhysicalName().equals(name))
        return ops[i];
    }
    return null;
  }

  static WBMapAttribute attribute(WBMapOperator op, String name)
  {
    WBMapAttribute[] attrs = op.getAttributes();
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getPhysicalName().equals(name))
        return attrs[i];
    }
    return null;
  }

  static String prop(WBExtensible obj, String prop) throws Exception
  {
    return WBMapHelper.getStringProperty(obj, prop);
  }

  /** The kinds of operator made beside the construct: Type, a filter with its name, a table with its LOADING_TYPE. */
  static String made(WBMapOperator construct) throws Exception
  {
    // A TreeSet sorts and removes duplicates, so the text does not depend on operator order, and
    // two operators of the same kind count once. Example: a Filter F and a Table loaded INSERT
    // give "[Filter:F, Table(INSERT)]".
    TreeSet kinds = new TreeSet();
    WBMapOperator[] ops = construct.getMap().getOperators();
    for (int i = 0; i < ops.length; i++)
    {
      String type = ops[i].getOperatorType();
      // Keeps only the text after the last dot; a name with no dot is kept whole.
      type = type.substring(type.lastIndexOf('.') + 1);
      // The construct is skipped by identity, not by name.
      if (ops[i] != construct)
        kinds.add(type.equals("Filter") ? type + ":" + ops[i].getPhysicalName()
          : type.equals("Table") ? type + "(" + prop(ops[i], "LOADING_TYPE") + ")" : type);
    }
    return kinds.toString();
  }
}
