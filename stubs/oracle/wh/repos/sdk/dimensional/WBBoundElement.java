/* Stand-in for the host design tool: a level or cube stored in a binding table, with its error (shadow) table. */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;

abstract class WBBoundElement extends WBElement
{
  private WBEntity m_bindingEntity;

  WBBoundElement(String name)
  {
    super(name);
  }

  /** The table the level or cube is stored in, or null when unbound. */
  public WBEntity getBindingEntity()
  {
    return m_bindingEntity;
  }

  public void setBindingEntity(WBEntity table)
  {
    m_bindingEntity = table;
  }

  /** The error (shadow) table: the binding table's name followed by _ERR, or null when unbound. */
  public String getShadowTableName()
  {
    return (m_bindingEntity == null) ? null : m_bindingEntity.getPhysicalName() + "_ERR";
  }
}
