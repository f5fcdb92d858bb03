/* Stand-in for the host design tool: the reconcile service's base for adapters that rebuild an operator. */
package oracle.wh.repos.sdk.mapping.mxs;

import java.util.Hashtable;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.repos.sdk.mxs.WBReconcileSource;
import oracle.wh.repos.sdk.mxs.WBReconcileTarget;

public abstract class OperatorInboundAdapter
{
  /** Target object to the source object matched with it. */
  private Hashtable m_matches = new Hashtable();

  /**
   * The host's call: builds the operator from the source (a dimension or cube) into the target
   * operator (isCreate) or into a new operator beside it, matching the target's objects.
   */
  public WBReconcileSource reconcile(WBReconcileSource src, WBReconcileTarget tgt, Object args, boolean isCreate) throws CMPException
  {
    m_matches.clear();
    return convertOperator(src, tgt, args, isCreate);
  }

  protected abstract WBReconcileSource convertOperator(WBReconcileSource src, WBReconcileTarget tgt, Object args, boolean isCreate) throws CMPException;

  protected void cache(WBMappable target, WBMappable source) throws CMPException
  {
    m_matches.put(target, source);
  }
}
