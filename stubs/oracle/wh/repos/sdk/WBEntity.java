/* Stand-in for the host design tool: a repository table (also used for a sequence) holding its columns and primary key. */
package oracle.wh.repos.sdk;

import java.util.Vector;

public class WBEntity extends WBElement
{
  private Vector m_attributes = new Vector();
  private Vector m_keyAttributes = new Vector();
  private String m_keyName;

  public WBEntity(String name)
  {
    super(name);
  }

  /** Adds a column at the end of the table and returns it. */
  public WBAttribute addAttribute(String name, String dataType, int length, int precision, int scale)
  {
    WBAttribute attr = new WBAttribute(this, name, dataType, length, precision, scale);
    m_attributes.add(attr);
    return attr;
  }

  /** Adds a column with no length, precision or scale. */
  public WBAttribute addAttribute(String name, String dataType)
  {
    return addAttribute(name, dataType, 0, 0, 0);
  }

  /** The column with this physical name, or null. */
  public WBAttribute getAttribute(String physicalName)
  {
    for (int i = 0; i < m_attributes.size(); i++)
    {
      WBAttribute attr = (WBAttribute) m_attributes.get(i);
      if (attr.getPhysicalName().equals(physicalName))
      {
        return attr;
      }
    }
    return null;
  }

  public WBAttribute[] getAttributes()
  {
    return (WBAttribute[]) m_attributes.toArray(new WBAttribute[m_attributes.size()]);
  }

  public WBGenericAttribute[] getGenericAttributes()
  {
    return (WBGenericAttribute[]) m_attributes.toArray(new WBGenericAttribute[m_attributes.size()]);
  }

  /** Adds a column of this table to the primary key (in call order); a column already in the key is ignored. */
  public void addKeyAttribute(WBAttribute attr)
  {
    if (!m_keyAttributes.contains(attr))
    {
      m_keyAttributes.add(attr);
    }
  }

  /** Adds the column with this physical name to the primary key. */
  public void addKeyAttribute(String physicalName)
  {
    addKeyAttribute(getAttribute(physicalName));
  }

  /** The primary key columns in key order; empty when the table has no key. */
  public WBAttribute[] getKeyAttributes()
  {
    return (WBAttribute[]) m_keyAttributes.toArray(new WBAttribute[m_keyAttributes.size()]);
  }

  /** The primary key's name: the one set, else the table's physical name followed by _PK. */
  public String getKeyName()
  {
    return (m_keyName != null) ? m_keyName : getPhysicalName() + "_PK";
  }

  public void setKeyName(String keyName)
  {
    m_keyName = keyName;
  }
}
