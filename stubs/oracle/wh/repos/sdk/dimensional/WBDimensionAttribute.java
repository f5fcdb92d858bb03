/* Stand-in for the host design tool: an attribute of a dimension, made by WBDimension.addDimensionAttribute. */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBGenericAttribute;

public class WBDimensionAttribute extends WBElement implements WBGenericDimensionalAttribute
{
  private WBDimension m_dimension;
  private String m_datatype;
  private int m_length;
  private int m_precision;
  private int m_scale;
  private boolean m_surrogateID;
  private boolean m_naturalID;
  private boolean m_parentID;

  WBDimensionAttribute(WBDimension dimension, String name, String datatype, int length, int precision, int scale)
  {
    super(name);
    m_dimension = dimension;
    m_datatype = datatype;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
  }

  public WBDimension getDimension()
  {
    return m_dimension;
  }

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

  public boolean isSurrogateID()
  {
    return m_surrogateID;
  }

  public void setSurrogateID(boolean on)
  {
    m_surrogateID = on;
  }

  public boolean isNaturalID()
  {
    return m_naturalID;
  }

  public void setNaturalID(boolean on)
  {
    m_naturalID = on;
  }

  public boolean isParentID()
  {
    return m_parentID;
  }

  /** The dimension's physical name. */
  public String getDimensionalOwnerName()
  {
    return m_dimension.getPhysicalName();
  }

  public String getDimensionAttributeName()
  {
    return getPhysicalName();
  }

  /** A dimension attribute is not bound to a column itself: always null. */
  public WBGenericAttribute getGenericBindingAttribute()
  {
    return null;
  }
}
