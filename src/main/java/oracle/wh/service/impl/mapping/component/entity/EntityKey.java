/*
 * A key of an entity operator: its name and the operator attributes that form it, in order. The
 * key name is kept on each key attribute in the KEY_NAME property.
 */
package oracle.wh.service.impl.mapping.component.entity;

import java.util.Hashtable;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;

public class EntityKey
{
  public static final String KEY_NAME = "KEY_NAME";

  private String m_name;
  private WBMapAttribute[] m_attributes;

  public EntityKey(String name, WBMapAttribute[] attributes)
  {
    m_name = name;
    m_attributes = attributes;
  }

  public String getName()
  {
    return m_name;
  }

  public WBMapAttribute[] getAttributes()
  {
    return m_attributes;
  }

  /**
   * Reads the keys carried on the group's attributes, one EntityKey per key name in the order
   * the key's first attribute comes.
   */
  public static Object[] loadKeys(WBMapAttributeGroup keyGroup) throws CMPException
  {
    Vector names = new Vector();
    Hashtable attrsByName = new Hashtable();
    WBMapAttribute[] attrs = keyGroup.getAttributes();
    for (int i = 0; i < attrs.length; i++)
    {
      String name = WBMapHelper.getStringProperty(attrs[i], KEY_NAME);
      if (name == null)
        continue;
      if (!attrsByName.containsKey(name))
      {
        names.addElement(name);
        attrsByName.put(name, new Vector());
      }
      ((Vector) attrsByName.get(name)).addElement(attrs[i]);
    }
    Object[] keys = new Object[names.size()];
    for (int i = 0; i < keys.length; i++)
    {
      Vector keyAttrs = (Vector) attrsByName.get(names.elementAt(i));
      WBMapAttribute[] keyArray = new WBMapAttribute[keyAttrs.size()];
      keyAttrs.copyInto(keyArray);
      keys[i] = new EntityKey((String) names.elementAt(i), keyArray);
    }
    return keys;
  }
}
