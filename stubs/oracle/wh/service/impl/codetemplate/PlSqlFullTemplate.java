/* Stand-in for the host design tool: a named PL/SQL code template filled from an item map (${KEY} items). */
package oracle.wh.service.impl.codetemplate;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PlSqlFullTemplate
{
  private static final String OWN_FK = "table_name = v_table AND constraint_type = 'R'";
  private static final String REF_FK = "constraint_type = 'R' AND r_constraint_name IN "
    + "(SELECT constraint_name FROM user_constraints WHERE table_name = v_table)";
  private static final Hashtable TEMPLATES = new Hashtable();

  static
  {
    TEMPLATES.put("DISABLEFK", constraints(OWN_FK, "DISABLE"));
    TEMPLATES.put("ENABLEFK", constraints(OWN_FK, "ENABLE"));
    TEMPLATES.put("BATCHDISABLEREFFK", constraints(REF_FK, "DISABLE"));
    TEMPLATES.put("BATCHENABLEREFFK", constraints(REF_FK, "ENABLE"));
    TEMPLATES.put("BATCHTRUNCATETARGET", "EXECUTE IMMEDIATE 'TRUNCATE TABLE ${TARGET}';");
    TEMPLATES.put("DELETETARGET", "DELETE FROM ${TARGET};");
    TEMPLATES.put("CHECKTARGET", "DECLARE\n  n NUMBER;\nBEGIN\n  SELECT COUNT(*) INTO n FROM ${TARGET} WHERE ROWNUM = 1;\n"
      + "  IF n > 0 THEN\n    RAISE_APPLICATION_ERROR(-20001, 'Target ${TABLE} is not empty');\n  END IF;\nEND;");
    TEMPLATES.put("SETGLOBALNAMESTRUE", "EXECUTE IMMEDIATE 'ALTER SESSION SET GLOBAL_NAMES = TRUE';");
    TEMPLATES.put("SETGLOBALNAMESORIG", "EXECUTE IMMEDIATE 'ALTER SESSION SET GLOBAL_NAMES = FALSE';");
    TEMPLATES.put("BATCHANALYZETABLE", "DBMS_STATS.GATHER_TABLE_STATS(USER, '${TABLE}');");
  }

  private String m_name;
  private HashMap m_items;

  public PlSqlFullTemplate(String templateName, HashMap itemMap)
  {
    if (!TEMPLATES.containsKey(templateName))
      throw new IllegalArgumentException("No template " + templateName);
    m_name = templateName;
    m_items = itemMap;
  }

  private static String constraints(String filter, String action)
  {
    return "DECLARE\n  v_table CONSTANT VARCHAR2(128) := '${TABLE}';\nBEGIN\n"
      + "  FOR c IN (SELECT table_name, constraint_name FROM user_constraints WHERE " + filter + ") LOOP\n"
      + "    EXECUTE IMMEDIATE 'ALTER TABLE \"' || c.table_name || '\" " + action + " CONSTRAINT \"' || c.constraint_name || '\"';\n"
      + "  END LOOP;\nEND;";
  }

  public String getName()
  {
    return m_name;
  }

  public String toSQL()
  {
    String text = (String) TEMPLATES.get(m_name);
    for (Iterator i = m_items.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry item = (Map.Entry) i.next();
      text = text.replace("${" + item.getKey() + "}", String.valueOf(item.getValue()));
    }
    return text;
  }
}
