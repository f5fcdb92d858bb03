/* Stand-in for the host design tool: one association of a matching strategy with its compare mode. */
package oracle.wh.repos.sdk.mxs;

public class WBAssociation
{
  private String m_sourceClass;
  private String m_sourceRole;
  private String m_targetClass;
  private String m_targetRole;
  private byte m_compareBy = 0;

  public WBAssociation(String sourceClass, String sourceRole, String targetClass, String targetRole)
  {
    m_sourceClass = sourceClass;
    m_sourceRole = sourceRole;
    m_targetClass = targetClass;
    m_targetRole = targetRole;
  }

  public void setCompareBy(byte compareBy)
  {
    m_compareBy = compareBy;
  }

  public byte getCompareBy()
  {
    return m_compareBy;
  }

  public String getSourceClass()
  {
    return m_sourceClass;
  }

  public String getSourceRole()
  {
    return m_sourceRole;
  }

  public String getTargetClass()
  {
    return m_targetClass;
  }

  public String getTargetRole()
  {
    return m_targetRole;
  }
}
