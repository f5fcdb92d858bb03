/* Stand-in for the host design tool: how the rows a statement moves are audited, and against which object. */
package oracle.wh.service.impl.mapping.generation;

public class AuditDetailType
{
  private String m_detailType;
  private String m_targetName;
  private String m_targetUoid;

  public AuditDetailType(String detailType, String targetName, String targetUoid)
  {
    m_detailType = detailType;
    m_targetName = targetName;
    m_targetUoid = targetUoid;
  }
}
