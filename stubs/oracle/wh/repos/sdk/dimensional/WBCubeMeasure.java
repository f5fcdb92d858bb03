/* Stand-in for the host design tool: a measure of a cube, made by WBCube.addMeasure. */
package oracle.wh.repos.sdk.dimensional;

import java.util.Vector;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBElement;

public class WBCubeMeasure extends WBElement
{
  private WBCube m_cube;
  private String m_datatype;
  private int m_length;
  private int m_precision;
  private int m_scale;
  private WBAttribute m_bindingAttribute;
  private boolean m_calculated;
  private boolean m_autoSolve;
  private Vector m_notAggregatable = new Vector();

  WBCubeMeasure(WBCube cube, String name, String datatype, int length, int precision, int scale, WBAttribute column)
  {
    super(name);
    m_cube = cube;
    m_datatype = datatype;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
    m_bindingAttribute = column;
  }

  public WBCube getCube()
  {
    return m_cube;
  }

  /** The data type; null or empty is read as NUMBER by the adapters. */
  public String getDatatype()
  {
    return m_datatype;
  }

  public int getLength()
  {
    return m_length;
  }

  public int getPrecision()
  {
    return m_precision;
  }

  public int getScale()
  {
    return m_scale;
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

  /** False unless set. */
  public boolean isMeasureAutoSolve()
  {
    return m_autoSolve;
  }

  /** True unless switched off for this reference with setAggregatable. */
  public boolean isAggregatable(WBCubeDimReference ref)
  {
    return !m_notAggregatable.contains(ref);
  }

}
