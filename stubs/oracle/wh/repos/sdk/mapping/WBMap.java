/* Stand-in for the host design tool: a mapping, the owner of its operators. */
package oracle.wh.repos.sdk.mapping;

import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;

public class WBMap extends WBMapObject implements WBMapOperatorOwner
{
  public static final String MAP_TYPE = "oracle.wh.repos.sdk.mapping.WBMap";

  private Vector m_operators = new Vector();
  private WBContext m_context;

  public WBMap(String name)
  {
    super(name);
    m_context = new WBElement(name).getContext();
  }

  protected String getPropertyOperatorType()
  {
    return MAP_TYPE;
  }

  protected String getPropertyLevel()
  {
    return "OPERATOR";
  }

  public WBContext getContext()
  {
    return m_context;
  }

  public WBMapOperator createOperator(boolean bound, String operatorType, String name) throws CMPException
  {
    WBMapOperator op = new WBMapOperator(this, operatorType, WBMapHelper.getUniqueOperatorName(this, name));
    m_operators.addElement(op);
    return op;
  }

  public WBMapOperator[] getOperators()
  {
    WBMapOperator[] ops = new WBMapOperator[m_operators.size()];
    m_operators.copyInto(ops);
    return ops;
  }
}
