/* Stand-in for the host design tool: names, UOID, properties and referencing object shared by map objects. */
package oracle.wh.repos.sdk.mapping;

import java.util.Hashtable;

import oracle.wh.repos.sdk.WBContext;

public abstract class WBMapObject implements WBMappable
{
  private static int s_lastId = 0;

  private String m_physicalName;
  private String m_logicalName;
  private String m_boundName;
  private String m_description;
  private String m_uoid = "M" + (++s_lastId);
  private WBContext m_referencingObject;
  private Hashtable m_properties = new Hashtable();

  protected WBMapObject(String name)
  {
    m_physicalName = name;
    m_logicalName = name;
  }

  /** Operator type whose property table applies to this object. */
  protected abstract String getPropertyOperatorType();

  /** "OPERATOR", "GROUP" or "ATTRIBUTE": which of the type's property tables applies. */
  protected abstract String getPropertyLevel();

  public String getName()
  {
    return m_physicalName;
  }

  public String getPhysicalName()
  {
    return m_physicalName;
  }

  public void setPhysicalName(String name)
  {
    m_physicalName = name;
  }

  public String getLogicalName()
  {
    return m_logicalName;
  }

  public void setLogicalName(String name)
  {
    m_logicalName = name;
  }

  public String getBoundName()
  {
    return m_boundName;
  }

  public void setBoundName(String name)
  {
    m_boundName = name;
  }

  public void setDescription(String description)
  {
    m_description = description;
  }

  public WBContext getReferencingObject()
  {
    return m_referencingObject;
  }

  public void setReferencingObject(WBContext context)
  {
    m_referencingObject = context;
  }

  public boolean isPersistent()
  {
    return false;
  }

  public String getUOID()
  {
    return m_uoid;
  }

  public void setUOID(String uoid)
  {
    m_uoid = uoid;
  }

  public boolean isPropertyDefined(String name)
  {
    return m_properties.containsKey(name)
      || WBMapPropertyTable.isDefined(getPropertyOperatorType(), getPropertyLevel(), name);
  }

  public Object getProperty(String name)
  {
    Object value = m_properties.get(name);
    return value != null ? value : WBMapPropertyTable.getDefault(getPropertyOperatorType(), getPropertyLevel(), name);
  }

  public void setProperty(String name, Object value)
  {
    if (value == null)
      m_properties.remove(name);
    else
      m_properties.put(name, value);
  }
}
