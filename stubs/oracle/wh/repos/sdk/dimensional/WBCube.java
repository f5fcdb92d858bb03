/* Stand-in for the host design tool: a cube with its measures, dimension references, storage and load policy. */
package oracle.wh.repos.sdk.dimensional;

import java.util.Vector;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.mxs.WBReconcileSource;

public class WBCube extends WBBoundElement implements WBReconcileSource
{
  private Vector m_measures = new Vector();
  private Vector m_dimReferences = new Vector();
  private String m_implementation = WBDimension.RELATIONAL;
  private String m_awName = "";
  private String m_awCubeName;
  private String m_loadPolicy;

  public WBCube(String name)
  {
    super(name);
  }

  /** Adds a stored measure bound to column (may be null). */
  public WBCubeMeasure addMeasure(String name, String datatype, int length, int precision, int scale, WBAttribute column)
  {
    WBCubeMeasure measure = new WBCubeMeasure(this, name, datatype, length, precision, scale, column);
    m_measures.add(measure);
    return measure;
  }

  public WBCubeMeasure[] getCubeMeasures()
  {
    return (WBCubeMeasure[]) m_measures.toArray(new WBCubeMeasure[m_measures.size()]);
  }

  /**
   * Adds a reference to owner (a WBLevel, a whole WBDimension or a value-based WBHierarchy),
   * stored in column (the foreign key column of the binding table; may be null for AW).
   */
  public WBCubeDimReference addDimReference(String name, Object owner, WBAttribute column)
  {
    WBCubeDimReference ref = new WBCubeDimReference(this, name, owner, column);
    m_dimReferences.add(ref);
    return ref;
  }

  public WBCubeDimReference[] getCubeDimReferences()
  {
    return (WBCubeDimReference[]) m_dimReferences.toArray(new WBCubeDimReference[m_dimReferences.size()]);
  }

  /** "AW" for analytic workspace storage, else "RELATIONAL" (never null). */
  public String getImplementation()
  {
    return m_implementation;
  }

  public void setImplementation(String implementation)
  {
    m_implementation = (implementation == null) ? WBDimension.RELATIONAL : implementation;
  }

  /** The analytic workspace name; empty when none was set. */
  public String getAWName()
  {
    return m_awName;
  }

  public void setAWName(String awName)
  {
    m_awName = awName;
  }

  /** The cube's name inside the analytic workspace: the one set, else the physical name. */
  public String getAWCubeName()
  {
    return (m_awCubeName != null) ? m_awCubeName : getPhysicalName();
  }

  public void setAWCubeName(String awCubeName)
  {
    m_awCubeName = awCubeName;
  }

  /** "REJECT_ORPHAN", "DEFAULT_PARENT" or null. */
  public String getLoadPolicy()
  {
    return m_loadPolicy;
  }

  public void setLoadPolicy(String policy)
  {
    m_loadPolicy = policy;
  }
}
