/*
 * Delegate of Splitter operators. Each input attribute has one output attribute in every output
 * group, whose expression names the input.
 */
package oracle.wh.service.impl.mapping.component;

import java.util.Hashtable;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;

public class Splitter extends WBMapOperatorDelegate
{
  /**
   * Maps each input attribute to its outputs, one per output group in group order.
   */
  public Hashtable getOutputAttributeTable() throws CMPException
  {
    Hashtable table = new Hashtable();
    WBMapAttributeGroup[] outGroups = getAttributeGroups(2);
    WBMapAttribute[] inputs = getAttributeGroups(1)[0].getAttributes();
    for (int i = 0; i < inputs.length; i++)
    {
      WBMapAttribute[] outputs = new WBMapAttribute[outGroups.length];
      for (int g = 0; g < outGroups.length; g++)
      {
        WBMapAttribute[] candidates = outGroups[g].getAttributes();
        for (int j = 0; j < candidates.length; j++)
        {
          if (candidates[j].getExpression() != null
            && candidates[j].getExpression().getText().equals(inputs[i].getExpressionEscape()))
            outputs[g] = candidates[j];
        }
      }
      table.put(inputs[i], outputs);
    }
    return table;
  }
}
