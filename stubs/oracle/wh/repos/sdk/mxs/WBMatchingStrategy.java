/* Stand-in for the host design tool: a named matching strategy holding its associations. */
package oracle.wh.repos.sdk.mxs;

import java.util.Hashtable;

public class WBMatchingStrategy
{
  private String m_name;
  private Hashtable m_associations = new Hashtable();
  private byte m_propertyAssociations = -1;

  public WBMatchingStrategy(String sourceType, String targetType, String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  /** The association for the four strings, created (compareBy 0) on first request. */
  public WBAssociation getAssociation(String sourceClass, String sourceRole, String targetClass, String targetRole)
  {
    String key = sourceClass + "|" + sourceRole + "|" + targetClass + "|" + targetRole;
    WBAssociation assoc = (WBAssociation) m_associations.get(key);
    if (assoc == null)
    {
      assoc = new WBAssociation();
      m_associations.put(key, assoc);
    }
    return assoc;
  }

  public void addPropertyAssociations(byte compareBy)
  {
    m_propertyAssociations = compareBy;
  }

  /** The compare mode given to addPropertyAssociations, or -1 if it was never called. */
  public byte getPropertyAssociations()
  {
    return m_propertyAssociations;
  }
}
