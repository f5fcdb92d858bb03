/* Stand-in for the host design tool: a hierarchy of a dimension, its levels from the top down, made by WBDimension.addHierarchy. */
package oracle.wh.repos.sdk.dimensional;

import java.util.Vector;

import oracle.wh.repos.sdk.WBElement;

public class WBHierarchy extends WBElement implements WBGenericDimensionalAttributeOwner
{
  private WBDimension m_dimension;
  private Vector m_levels = new Vector();
  private boolean m_valueBased;

  WBHierarchy(WBDimension dimension, String name)
  {
    super(name);
    m_dimension = dimension;
  }

  public WBDimension getDimension()
  {
    return m_dimension;
  }

  /** Appends a level of the same dimension below the levels added before; returns this hierarchy. */
  public WBHierarchy addLevel(WBLevel level)
  {
    if (level == null || level.getDimension() != m_dimension)
    {
      throw new IllegalArgumentException("level is not a level of dimension " + m_dimension.getPhysicalName());
    }
    if (!m_levels.contains(level))
    {
      m_levels.add(level);
    }
    return this;
  }

  /** The levels from the top of the hierarchy down. */
  public WBLevel[] getLevels()
  {
    return (WBLevel[]) m_levels.toArray(new WBLevel[m_levels.size()]);
  }

  /** The position of the level from the top (0), or -1 when it is not in this hierarchy. */
  public int indexOf(WBLevel level)
  {
    return m_levels.indexOf(level);
  }

  public boolean isValueBased()
  {
    return m_valueBased;
  }

  public void setValueBased(boolean on)
  {
    m_valueBased = on;
  }

  /** A value-based hierarchy carries the dimension attributes. */
  public WBGenericDimensionalAttribute[] getGenericDimensionalAttributes()
  {
    return m_dimension.getDimensionAttributes();
  }
}
