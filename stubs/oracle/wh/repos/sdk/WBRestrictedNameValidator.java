/* Stand-in for the host design tool: rejects restricted SQL words, invalid identifiers and names over 30 bytes. */
package oracle.wh.repos.sdk;

import java.util.Hashtable;

import oracle.wh.repos.sdk.exceptions.WBException;

public class WBRestrictedNameValidator implements WBStringValidator
{
  public static final int MAX_NAME_BYTES = 30;

  private static final String[] RESTRICTED_WORDS =
  {
    "ALL", "AND", "AS", "BY", "CHAR", "COLUMN", "CREATE", "DATE", "DELETE", "DISTINCT", "DROP",
    "FROM", "GROUP", "IN", "INDEX", "INSERT", "INTO", "IS", "LEVEL", "NOT", "NULL", "NUMBER",
    "OF", "ON", "OR", "ORDER", "ROWID", "ROWNUM", "SELECT", "SET", "SYSDATE", "TABLE", "UPDATE",
    "USER", "VALUES", "VARCHAR2", "VIEW", "WHERE", "WITH"
  };

  private static final Hashtable s_restricted = new Hashtable();

  static
  {
    for (int i = 0; i < RESTRICTED_WORDS.length; i++)
    {
      s_restricted.put(RESTRICTED_WORDS[i], Boolean.TRUE);
    }
  }

  public WBRestrictedNameValidator()
  {
  }

  public void validate(String name) throws WBException
  {
    if (name == null || name.length() == 0)
    {
      throw new WBException("Name is empty.");
    }
    if (s_restricted.containsKey(name.toUpperCase()))
    {
      throw new WBException("Name " + name + " is a restricted word.");
    }
    if (!Character.isLetter(name.charAt(0)))
    {
      throw new WBException("Name " + name + " must start with a letter.");
    }
    for (int i = 1; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
      {
        throw new WBException("Name " + name + " contains the invalid character '" + c + "'.");
      }
    }
    if (CommonUtilities.getInstance().getByteLength(name) > MAX_NAME_BYTES)
    {
      throw new WBException("Name " + name + " is longer than " + MAX_NAME_BYTES + " bytes.");
    }
  }
}
