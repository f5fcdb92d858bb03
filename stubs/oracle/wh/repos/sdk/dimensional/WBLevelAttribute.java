/* Stand-in for the host design tool: an attribute of a level with its binding column and roles, made by WBLevel.addLevelAttribute. */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBTypedElement;
import oracle.wh.repos.sdk.WBGenericAttribute;

public class WBLevelAttribute extends WBTypedElement implements WBGenericDimensionalAttribute
{
  private WBLevel m_level;
  private WBDimensionAttribute m_dimensionAttribute;
  private WBAttribute m_bindingAttribute;
  private String m_defaultValue;
  private boolean m_surrogateID;
  private boolean m_naturalID;
  private boolean m_t2Effective;
  private boolean m_t2Expiration;
  private boolean m_t2Trigger;
  private boolean m_t3Effective;
  private WBLevelAttribute m_t3CurrAttribute;
  private WBLevelAttribute m_t3PrevAttribute;

  WBLevelAttribute(WBLevel level, String name, WBDimensionAttribute dimensionAttribute, String datatype,
                   int length, int precision, int scale, WBAttribute bindingAttribute)
  {
    super(name, datatype, length, precision, scale);
    m_level = level;
    m_dimensionAttribute = dimensionAttribute;
    m_bindingAttribute = bindingAttribute;
  }

  public WBLevel getLevel()
  {
    return m_level;
  }

  /** The dimension attribute this level attribute implements, or null. */
  public WBDimensionAttribute getDimensionAttribute()
  {
    return m_dimensionAttribute;
  }

  /** The column of the level's binding table this attribute is stored in, or null. */
  public WBAttribute getBindingAttribute()
  {
    return m_bindingAttribute;
  }

  public void setBindingAttribute(WBAttribute column)
  {
    m_bindingAttribute = column;
  }

  public WBGenericAttribute getGenericBindingAttribute()
  {
    return m_bindingAttribute;
  }

  /** The default value, or null when none was set. */
  public String getDefaultValue()
  {
    return m_defaultValue;
  }

  public void setDefaultValue(String value)
  {
    m_defaultValue = value;
  }

  /** True when set on this attribute or on its dimension attribute. */
  public boolean isSurrogateID()
  {
    return m_surrogateID || (m_dimensionAttribute != null && m_dimensionAttribute.isSurrogateID());
  }

  public void setSurrogateID(boolean on)
  {
    m_surrogateID = on;
  }

  /** True when set on this attribute or on its dimension attribute. */
  public boolean isNaturalID()
  {
    return m_naturalID || (m_dimensionAttribute != null && m_dimensionAttribute.isNaturalID());
  }

  public void setNaturalID(boolean on)
  {
    m_naturalID = on;
  }

  public boolean isT2Effective()
  {
    return m_t2Effective;
  }

  public void setT2Effective(boolean on)
  {
    m_t2Effective = on;
  }

  public boolean isT2Expiration()
  {
    return m_t2Expiration;
  }

  public void setT2Expiration(boolean on)
  {
    m_t2Expiration = on;
  }

  public boolean isT2Trigger()
  {
    return m_t2Trigger;
  }

  public void setT2Trigger(boolean on)
  {
    m_t2Trigger = on;
  }

  public boolean isT3Effective()
  {
    return m_t3Effective;
  }

  public void setT3Effective(boolean on)
  {
    m_t3Effective = on;
  }

  /** On a type 3 previous-value attribute: the current attribute whose history it keeps; else null. */
  public WBLevelAttribute getT3CurrAttribute()
  {
    return m_t3CurrAttribute;
  }

  /** On a type 3 current attribute: the attribute keeping its previous value; else null. */
  public WBLevelAttribute getT3PrevAttribute()
  {
    return m_t3PrevAttribute;
  }

  /** Makes prev the previous-value attribute of this one (and this one prev's current attribute); null clears it. */
  public void setT3PrevAttribute(WBLevelAttribute prev)
  {
    if (m_t3PrevAttribute != null)
    {
      m_t3PrevAttribute.m_t3CurrAttribute = null;
    }
    m_t3PrevAttribute = prev;
    if (prev != null)
    {
      prev.m_t3CurrAttribute = this;
    }
  }

  /** The level's physical name. */
  public String getDimensionalOwnerName()
  {
    return m_level.getPhysicalName();
  }

  /** The dimension attribute's physical name, or this attribute's own when it has none. */
  public String getDimensionAttributeName()
  {
    return (m_dimensionAttribute != null) ? m_dimensionAttribute.getPhysicalName() : getPhysicalName();
  }
}
