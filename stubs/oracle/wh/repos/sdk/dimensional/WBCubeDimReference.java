/* Stand-in for the host design tool: a cube's reference to a dimension level, a whole dimension or a value-based hierarchy. */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBElement;

public class WBCubeDimReference extends WBElement
{
  private WBCube m_cube;
  private Object m_owner;
  private WBDimension m_dimension;
  private WBDimensionRole m_role;
  private WBAttribute m_bindingAttribute;

  WBCubeDimReference(WBCube cube, String name, Object owner, WBAttribute column)
  {
    super(name);
    m_cube = cube;
    m_bindingAttribute = column;
    setReferencedAttributeOwner(owner);
  }

  public WBCube getCube()
  {
    return m_cube;
  }

  /** A WBLevel, a WBDimension (a reference to the whole dimension), a WBHierarchy, or null. */
  public Object getReferencedAttributeOwner()
  {
    return m_owner;
  }

  /** Sets the owner (a WBLevel, WBDimension or WBHierarchy, or null) and the dimension derived from it. */
  public void setReferencedAttributeOwner(Object owner)
  {
    if (owner == null)
    {
      m_dimension = null;
    }
    else if (owner instanceof WBLevel)
    {
      m_dimension = ((WBLevel) owner).getDimension();
    }
    else if (owner instanceof WBDimension)
    {
      m_dimension = (WBDimension) owner;
    }
    else if (owner instanceof WBHierarchy)
    {
      m_dimension = ((WBHierarchy) owner).getDimension();
    }
    else
    {
      throw new IllegalArgumentException("a cube can only refer to a level, a dimension or a hierarchy");
    }
    m_owner = owner;
  }

  /** The referenced dimension, or null when the reference has no owner. */
  public WBDimension getDimension()
  {
    return m_dimension;
  }

  /** The role the dimension plays in the cube, or null. */
  public WBDimensionRole getDimensionRole()
  {
    return m_role;
  }

  /** Sets a new role with this name and returns it. */
  public WBDimensionRole setDimensionRoleName(String roleName)
  {
    m_role = new WBDimensionRole(roleName);
    return m_role;
  }

  /** The foreign key column of the cube's binding table, or null. */
  public WBAttribute getBindingAttribute()
  {
    return m_bindingAttribute;
  }

  public void setBindingAttribute(WBAttribute column)
  {
    m_bindingAttribute = column;
  }
}
