/* Stand-in for the host design tool: an attribute of a dimension, made by WBDimension.addDimensionAttribute. */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBTypedElement;
import oracle.wh.repos.sdk.WBGenericAttribute;

public class WBDimensionAttribute extends WBTypedElement implements WBGenericDimensionalAttribute
{
  private WBDimension m_dimension;
  private boolean m_surrogateID;
  private boolean m_naturalID;
  private boolean m_parentID;

  WBDimensionAttribute(WBDimension dimension, String name, String datatype, int length, int precision, int scale)
  {
    super(name, datatype, length, precision, scale);
    m_dimension = dimension;
  }

  public WBDimension getDimension()
  {
    return m_dimension;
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

  public void setParentID(boolean on)
  {
    m_parentID = on;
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
