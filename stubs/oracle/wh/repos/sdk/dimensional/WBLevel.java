/* Stand-in for the host design tool: a level of a dimension, made by WBDimension.addLevel. */
package oracle.wh.repos.sdk.dimensional;

import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.WBAttribute;

public class WBLevel extends WBBoundElement implements WBGenericDimensionalAttributeOwner
{
  private WBDimension m_dimension;
  private Vector m_levelAttributes = new Vector();
  private WBAttribute m_dimensionKeyAttribute;
  private Hashtable m_relationshipColumns = new Hashtable();
  private Hashtable m_skipLevels = new Hashtable();
  private Hashtable m_skipRelationshipColumns = new Hashtable();
  private Vector m_t2TriggerParents = new Vector();

  WBLevel(WBDimension dimension, String name)
  {
    super(name);
    m_dimension = dimension;
  }

  public WBDimension getDimension()
  {
    return m_dimension;
  }

  /** The column holding the dimension key in the binding table, or null. */
  public WBAttribute getDimensionKeyAttribute()
  {
    return m_dimensionKeyAttribute;
  }

  public void setDimensionKeyAttribute(WBAttribute column)
  {
    m_dimensionKeyAttribute = column;
  }

  /** Adds a level attribute implementing a dimension attribute (same names and data type), bound to column (may be null). */
  public WBLevelAttribute addLevelAttribute(WBDimensionAttribute dimAttr, WBAttribute column)
  {
    WBLevelAttribute attr = new WBLevelAttribute(this, dimAttr.getName(), dimAttr, dimAttr.getDatatype(),
                                                 dimAttr.getLength(), dimAttr.getPrecision(), dimAttr.getScale(), column);
    attr.setPhysicalName(dimAttr.getPhysicalName());
    attr.setLogicalName(dimAttr.getLogicalName());
    m_levelAttributes.add(attr);
    return attr;
  }

  /** Adds a level attribute of the level alone (e.g. a type 2 effective date), bound to column (may be null). */
  public WBLevelAttribute addLevelAttribute(String name, String datatype, int length, int precision, int scale,
                                            WBAttribute column)
  {
    WBLevelAttribute attr = new WBLevelAttribute(this, name, null, datatype, length, precision, scale, column);
    m_levelAttributes.add(attr);
    return attr;
  }

  public WBLevelAttribute[] getLevelAttributes()
  {
    return (WBLevelAttribute[]) m_levelAttributes.toArray(new WBLevelAttribute[m_levelAttributes.size()]);
  }

  /** The level attribute with this physical name, or null. */
  public WBLevelAttribute getLevelAttribute(String physicalName)
  {
    for (int i = 0; i < m_levelAttributes.size(); i++)
    {
      WBLevelAttribute attr = (WBLevelAttribute) m_levelAttributes.get(i);
      if (attr.getPhysicalName().equals(physicalName))
      {
        return attr;
      }
    }
    return null;
  }

  public WBGenericDimensionalAttribute[] getGenericDimensionalAttributes()
  {
    return (WBGenericDimensionalAttribute[]) m_levelAttributes.toArray(
      new WBGenericDimensionalAttribute[m_levelAttributes.size()]);
  }

  /** The dimension's hierarchies that contain this level, in the dimension's order. */
  public WBHierarchy[] getHierarchies()
  {
    WBHierarchy[] all = m_dimension.getHierarchies();
    Vector result = new Vector();
    for (int i = 0; i < all.length; i++)
    {
      if (all[i].indexOf(this) >= 0)
      {
        result.add(all[i]);
      }
    }
    return (WBHierarchy[]) result.toArray(new WBHierarchy[result.size()]);
  }

  /** The level just above this one in the hierarchy; null for its top level or a hierarchy without this level. */
  public WBLevel getParentLevelInHierarchy(WBHierarchy hierarchy)
  {
    if (hierarchy == null)
    {
      return null;
    }
    int index = hierarchy.indexOf(this);
    return (index > 0) ? hierarchy.getLevels()[index - 1] : null;
  }

  /** The skip level set for this hierarchy, or null. */
  public WBLevel getSkipLevelInHierarchy(WBHierarchy hierarchy)
  {
    return (hierarchy == null) ? null : (WBLevel) m_skipLevels.get(hierarchy);
  }

  /** Sets a higher level than the parent that this level may refer to directly in the hierarchy. */
  public void setSkipLevelInHierarchy(WBHierarchy hierarchy, WBLevel skipLevel)
  {
    m_skipLevels.put(hierarchy, skipLevel);
  }

  /** The column of the binding table referring to the parent level in the hierarchy, or null. */
  public WBAttribute getLevelRelationshipBindingColumn(WBHierarchy hierarchy)
  {
    return (hierarchy == null) ? null : (WBAttribute) m_relationshipColumns.get(hierarchy);
  }

  public void setLevelRelationshipBindingColumn(WBHierarchy hierarchy, WBAttribute column)
  {
    if (column == null)
    {
      m_relationshipColumns.remove(hierarchy);
    }
    else
    {
      m_relationshipColumns.put(hierarchy, column);
    }
  }

  /** The column of the binding table referring to the skip level in the hierarchy, or null. */
  public WBAttribute getSkipLevelRelationshipBindingColumn(WBHierarchy hierarchy)
  {
    return (hierarchy == null) ? null : (WBAttribute) m_skipRelationshipColumns.get(hierarchy);
  }

  public void setSkipLevelRelationshipBindingColumn(WBHierarchy hierarchy, WBAttribute column)
  {
    m_skipRelationshipColumns.put(hierarchy, column);
  }

  /** True when a change of the reference to this parent level opens a new type 2 version. */
  public boolean isParentLevelT2Trigger(WBLevel parent)
  {
    return m_t2TriggerParents.contains(parent);
  }

  public void setParentLevelT2Trigger(WBLevel parent, boolean on)
  {
    m_t2TriggerParents.remove(parent);
    if (on)
    {
      m_t2TriggerParents.add(parent);
    }
  }
}
