/*
 * How generated code reaches an operator's table: the table's name and, for a remote table, the
 * database link.
 */
package oracle.wh.service.impl.mapping.component;

public class AccessInfo
{
  private String m_tableName;
  private String m_databaseLink;

  /** tableName is given quoted; databaseLink is null for a local table. */
  public AccessInfo(String tableName, String databaseLink)
  {
    m_tableName = tableName;
    m_databaseLink = databaseLink;
  }

  /** The name to write in FROM or INTO: "TABLE" or "TABLE"@LINK. */
  public String getAccessName()
  {
    return hasDatabaseLink() ? m_tableName + "@" + m_databaseLink : m_tableName;
  }

  public boolean hasDatabaseLink()
  {
    return m_databaseLink != null;
  }
}
