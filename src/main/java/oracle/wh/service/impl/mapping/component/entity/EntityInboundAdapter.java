/*
 * Carries what an entity (a table) defines onto the entity operator bound to it.
 */
package oracle.wh.service.impl.mapping.component.entity;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapHelper;

public class EntityInboundAdapter
{
  /**
   * Marks the operator attributes that stand for the entity's key columns with the key's name and
   * clears the mark on the others. attributeTable maps each entity attribute to its operator
   * attribute; templateTable maps it to the attribute's expression escape.
   */
  public static void reconcileKeys(WBEntity entity, Entity op, Object keyGroup, Hashtable attributeTable, Hashtable templateTable) throws CMPException
  {
    Enumeration attrs = attributeTable.elements();
    while (attrs.hasMoreElements())
      WBMapHelper.setStringProperty((WBMapAttribute) attrs.nextElement(), EntityKey.KEY_NAME, null);
    WBAttribute[] keyAttrs = entity.getKeyAttributes();
    for (int i = 0; i < keyAttrs.length; i++)
    {
      WBMapAttribute attr = (WBMapAttribute) attributeTable.get(keyAttrs[i]);
      if (attr != null)
        WBMapHelper.setStringProperty(attr, EntityKey.KEY_NAME, entity.getKeyName());
    }
  }
}
