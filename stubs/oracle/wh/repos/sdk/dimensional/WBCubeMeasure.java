/* Stand-in for the host design tool: a measure of a cube, made by WBCube.addMeasure. */
package oracle.wh.repos.sdk.dimensional;

import java.util.Vector;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBTypedElement;

public class WBCubeMeasure extends WBTypedElement
{
  private WBCube m_cube;
  private WBAttribute m_bindingAttribute;
  private boolean m_calculated;
  private boolean m_autoSolve;
  private Vector m_notAggregatable = new Vector();

  WBCubeMeasure(WBCube cube, String name, String datatype, int length, int precision, int scale, WBAttribute column)
  {
    super(name, datatype, length, precision, scale);
    m_cube = cube;
    m_bindingAttribute = column;
  }

  public WBCube getCube()
  {
    return m_cube;
  }

  /** The column of the cube's binding table, or null. */
  public WBAttribute getBindingAttribute()
  {
    return m_bindingAttribute;
  }

  public void setBindingAttribute(WBAttribute column)
  {
    m_bindingAttribute = column;
  }

  public boolean isCalculatedMeasure()
  {
    return m_calculated;
  }

  public void setCalculatedMeasure(boolean on)
  {
    m_calculated = on;
  }

  /** False unless set. */
  public boolean isMeasureAutoSolve()
  {
    return m_autoSolve;
  }

  public void setMeasureAutoSolve(boolean on)
  {
    m_autoSolve = on;
  }

  /** True unless switched off for this reference with setAggregatable. */
  public boolean isAggregatable(WBCubeDimReference ref)
  {
    return !m_notAggregatable.contains(ref);
  }

  public void setAggregatable(WBCubeDimReference ref, boolean on)
  {
    m_notAggregatable.remove(ref);
    if (!on)
    {
      m_notAggregatable.add(ref);
    }
  }
}
