/*
 * Base of the helpers that expand a construct operator (a dimension or cube operator) into plain
 * mapping operators. It keeps the construct operator and the owner the new operators go into, and
 * the log that collects the expansion's messages.
 */
package oracle.wh.service.impl.mapping.component;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;

public abstract class ConstructMappingHelper
{
  protected WBMapOperator m_component;
  protected WBMapOperatorOwner m_owner;
  private WBGenerationMessageLog m_logger = new WBGenerationMessageLog();

  public ConstructMappingHelper(WBMapOperator component, WBMapOperatorOwner owner) throws CMPException
  {
    m_component = component;
    m_owner = owner;
  }

  /**
   * Creates an operator of the given type in the owner, bound to nothing; its physical name is
   * made unique from the name given.
   */
  protected WBMapOperator createUnboundComponent(String name, String operatorClassName) throws CMPException
  {
    return m_owner.createOperator(false, operatorClassName, name);
  }

  public WBGenerationMessageLog getLogger()
  {
    return m_logger;
  }

  /**
   * The attribute of group that attr is connected to in the given direction (1 upstream,
   * 2 downstream), or null.
   */
  protected WBMapAttribute getConnectedAttribute(WBMapAttribute attr, WBMapAttributeGroup group, int direction) throws CMPException
  {
    WBMappable[] connected = attr.getConnectedMappable(direction);
    for (int i = 0; i < connected.length; i++)
    {
      if (((WBMapAttribute) connected[i]).getAttributeGroup() == group)
        return (WBMapAttribute) connected[i];
    }
    return null;
  }
}
