/* Stand-in for the host design tool: marks an object that the reconcile service can update. */
package oracle.wh.repos.sdk.mxs;

public interface WBReconcileTarget
{
}
