/* Stand-in for the host design tool: one association of a matching strategy with its compare mode. */
package oracle.wh.repos.sdk.mxs;

public class WBAssociation
{
  private byte m_compareBy = 0;

  public void setCompareBy(byte compareBy)
  {
    m_compareBy = compareBy;
  }

  public byte getCompareBy()
  {
    return m_compareBy;
  }
}
