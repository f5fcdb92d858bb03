/*
 * Delegate of entity operators (tables, views, materialized views, external tables). It caches the
 * key ids of the bound entity as last loaded from the operator.
 */
package oracle.wh.service.impl.mapping.component.entity;

import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;

public class Entity extends WBMapOperatorDelegate
{
  private Object[] m_keyIds = new Object[0];

  public void setKeyIds(Object[] keyIds)
  {
    m_keyIds = keyIds;
  }

}
