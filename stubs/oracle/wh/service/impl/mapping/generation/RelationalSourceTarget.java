/* Stand-in for the host design tool: a table read or loaded by a statement. */
package oracle.wh.service.impl.mapping.generation;

import oracle.wh.service.impl.codetemplate.WBNameExpression;

public class RelationalSourceTarget
{
  private String m_boundName;
  private String m_accessName;
  private String m_uoid;
  private String m_type;
  private AuditDetailType[] m_auditDetails;
  private boolean m_persistent;
  private int m_sampleRate = 100;
  private int m_sampleSeed = 1;
  private WBNameExpression m_nameExpression;

  /** type is null or "ERROR_TABLE". */
  public RelationalSourceTarget(String boundName, String accessName, String uoid, String type, AuditDetailType[] auditDetails)
  {
    m_boundName = boundName;
    m_accessName = accessName;
    m_uoid = uoid;
    m_type = type;
    m_auditDetails = auditDetails;
  }

  public void setIsPersistentOperator(boolean persistent)
  {
    m_persistent = persistent;
  }

  public void setSampleRate(int rate)
  {
    m_sampleRate = rate;
  }

  public void setSampleSeed(int seed)
  {
    m_sampleSeed = seed;
  }

  public void setNameExpression(WBNameExpression name)
  {
    m_nameExpression = name;
  }

  public WBNameExpression getNameExpression()
  {
    return m_nameExpression;
  }

  /** The table as written in a FROM clause: its access name and, below 100 percent, its sample. */
  public String toSQL()
  {
    return m_accessName + (m_sampleRate < 100 ? " SAMPLE (" + m_sampleRate + ") SEED (" + m_sampleSeed + ")" : "");
  }

  public String getAccessName()
  {
    return m_accessName;
  }
}
