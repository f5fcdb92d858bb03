/* Stand-in for the host design tool: a dimension with its levels, hierarchies, attributes, storage and policies. */
package oracle.wh.repos.sdk.dimensional;

import java.util.Vector;

import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.mxs.WBReconcileSource;

public class WBDimension extends WBElement implements WBReconcileSource
{
  public static final String RELATIONAL = "RELATIONAL";
  public static final String AW = "AW";

  private Vector m_levels = new Vector();
  private Vector m_hierarchies = new Vector();
  private Vector m_dimensionAttributes = new Vector();
  private String m_implementation = RELATIONAL;
  private String m_awName = "";
  private String m_awDimName;
  private String m_loadPolicy;
  private String m_removePolicy;
  private int m_slowlyChangingType = 1;
  private WBEntity m_keySequence;

  public WBDimension(String name)
  {
    super(name);
  }

  public WBLevel addLevel(String name)
  {
    WBLevel level = new WBLevel(this, name);
    m_levels.add(level);
    return level;
  }

  /** The levels in the order they were added. */
  public WBLevel[] getLevels()
  {
    return (WBLevel[]) m_levels.toArray(new WBLevel[m_levels.size()]);
  }

  /** The level with this physical name, or null. */
  public WBLevel getLevel(String physicalName)
  {
    for (int i = 0; i < m_levels.size(); i++)
    {
      WBLevel level = (WBLevel) m_levels.get(i);
      if (level.getPhysicalName().equals(physicalName))
      {
        return level;
      }
    }
    return null;
  }

  /**
   * The levels ordered from the highest to the lowest: a level comes after every parent and skip
   * level it has in any hierarchy, ties keep getLevels order. The last level is thus a lowest
   * (leaf) level, which a cube reference to the whole dimension resolves to.
   */
  public WBLevel[] getSortedLevels()
  {
    WBHierarchy[] hierarchies = getHierarchies();
    Vector pending = new Vector(m_levels);
    Vector result = new Vector();
    while (!pending.isEmpty())
    {
      WBLevel next = null;
      for (int i = 0; i < pending.size() && next == null; i++)
      {
        WBLevel candidate = (WBLevel) pending.get(i);
        boolean ready = true;
        for (int j = 0; j < hierarchies.length && ready; j++)
        {
          WBLevel parent = candidate.getParentLevelInHierarchy(hierarchies[j]);
          WBLevel skip = candidate.getSkipLevelInHierarchy(hierarchies[j]);
          ready = (parent == null || !pending.contains(parent)) && (skip == null || !pending.contains(skip));
        }
        if (ready)
        {
          next = candidate;
        }
      }
      if (next == null)
      {
        next = (WBLevel) pending.get(0);   // a cycle: keep getLevels order
      }
      pending.remove(next);
      result.add(next);
    }
    return (WBLevel[]) result.toArray(new WBLevel[result.size()]);
  }

  public WBHierarchy addHierarchy(String name)
  {
    WBHierarchy hierarchy = new WBHierarchy(this, name);
    m_hierarchies.add(hierarchy);
    return hierarchy;
  }

  /** Adds a hierarchy holding the given levels from the top down. */
  public WBHierarchy addHierarchy(String name, WBLevel[] levelsTopDown)
  {
    WBHierarchy hierarchy = addHierarchy(name);
    for (int i = 0; i < levelsTopDown.length; i++)
    {
      hierarchy.addLevel(levelsTopDown[i]);
    }
    return hierarchy;
  }

  public WBHierarchy[] getHierarchies()
  {
    return (WBHierarchy[]) m_hierarchies.toArray(new WBHierarchy[m_hierarchies.size()]);
  }

  /** Only the value-based hierarchies, in getHierarchies order. */
  public WBHierarchy[] getValueBasedHierarchies()
  {
    Vector result = new Vector();
    for (int i = 0; i < m_hierarchies.size(); i++)
    {
      WBHierarchy hierarchy = (WBHierarchy) m_hierarchies.get(i);
      if (hierarchy.isValueBased())
      {
        result.add(hierarchy);
      }
    }
    return (WBHierarchy[]) result.toArray(new WBHierarchy[result.size()]);
  }

  public WBDimensionAttribute addDimensionAttribute(String name, String datatype, int length, int precision, int scale)
  {
    WBDimensionAttribute attr = new WBDimensionAttribute(this, name, datatype, length, precision, scale);
    m_dimensionAttributes.add(attr);
    return attr;
  }

  public WBDimensionAttribute[] getDimensionAttributes()
  {
    return (WBDimensionAttribute[]) m_dimensionAttributes.toArray(
      new WBDimensionAttribute[m_dimensionAttributes.size()]);
  }

  /** The dimension attribute with this physical name, or null. */
  public WBDimensionAttribute getDimensionAttribute(String physicalName)
  {
    for (int i = 0; i < m_dimensionAttributes.size(); i++)
    {
      WBDimensionAttribute attr = (WBDimensionAttribute) m_dimensionAttributes.get(i);
      if (attr.getPhysicalName().equals(physicalName))
      {
        return attr;
      }
    }
    return null;
  }

  /** "AW" for analytic workspace storage, else "RELATIONAL" (never null). */
  public String getImplementation()
  {
    return m_implementation;
  }

  public void setImplementation(String implementation)
  {
    m_implementation = (implementation == null) ? RELATIONAL : implementation;
  }

  /** The analytic workspace name; empty when none was set. */
  public String getAWName()
  {
    return m_awName;
  }

  public void setAWName(String awName)
  {
    m_awName = awName;
  }

  /** The dimension's name inside the analytic workspace: the one set, else the physical name. */
  public String getAWDimName()
  {
    return (m_awDimName != null) ? m_awDimName : getPhysicalName();
  }

  public void setAWDimName(String awDimName)
  {
    m_awDimName = awDimName;
  }

  /** "REJECT_ORPHAN", "DEFAULT_PARENT" or null. */
  public String getLoadPolicy()
  {
    return m_loadPolicy;
  }

  public void setLoadPolicy(String policy)
  {
    m_loadPolicy = policy;
  }

  /** "REJECT", "CASCADE" or null. */
  public String getRemovePolicy()
  {
    return m_removePolicy;
  }

  public void setRemovePolicy(String policy)
  {
    m_removePolicy = policy;
  }

  /** 1, 2 or 3; 1 unless set. */
  public int getSlowlyChangingType()
  {
    return m_slowlyChangingType;
  }

  public void setSlowlyChangingType(int type)
  {
    m_slowlyChangingType = type;
  }

  /** The sequence feeding the surrogate keys (kept as an entity), or null. */
  public WBEntity getDimensionKeySequence()
  {
    return m_keySequence;
  }

  public void setDimensionKeySequence(WBEntity sequence)
  {
    m_keySequence = sequence;
  }
}
