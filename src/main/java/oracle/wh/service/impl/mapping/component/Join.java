/*
 * Delegate of Join operators. Each input attribute of a join has one output attribute, whose
 * expression names the input; the delegate answers which output belongs to which input.
 */
package oracle.wh.service.impl.mapping.component;

import java.util.Hashtable;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;

public class Join extends WBMapOperatorDelegate
{
  /**
   * Maps each input attribute to its output attribute.
   */
  public Hashtable getOutputAttributeTable() throws CMPException
  {
    Hashtable table = new Hashtable();
    WBMapAttribute[] outputs = getAttributeGroups(2)[0].getAttributes();
    for (int i = 0; i < outputs.length; i++)
    {
      WBMapAttribute input = getInputAttribute(outputs[i]);
      if (input != null)
        table.put(input, outputs[i]);
    }
    return table;
  }

  public WBMapAttribute getInputAttribute(WBMapAttribute output) throws CMPException
  {
    if (output.getExpression() == null)
      return null;
    WBMapAttribute[] used = output.getExpression().getUsedAttributes();
    return used.length == 1 && used[0].getAttributeGroup().getOperator() == getOperator() ? used[0] : null;
  }

  public WBMapAttribute getOutputAttribute(WBMapAttribute input) throws CMPException
  {
    return (WBMapAttribute) getOutputAttributeTable().get(input);
  }

  public WBMapAttributeGroup createAttributeGroup(String name, int direction) throws CMPException
  {
    return getOperator().createAttributeGroup(name, direction);
  }
}
