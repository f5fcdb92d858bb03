/* Stand-in for the host design tool: the properties each operator type defines, with their defaults. */
package oracle.wh.repos.sdk.mapping;

import java.util.Hashtable;

public class WBMapPropertyTable
{
  private static final String PKG = "oracle.wh.service.impl.mapping.component.";
  private static final Object NO_DEFAULT = new Object();
  private static Hashtable s_tables = new Hashtable();

  static
  {
    String[] entities = {"Table", "View", "MaterializedView", "ExternalTable"};
    for (int i = 0; i < entities.length; i++)
    {
      define(PKG + entities[i], "OPERATOR", new String[] {"LOADING_TYPE=INSERT", "MATCH_BY_CONSTRAINT=ALL_CONSTRAINTS",
        "LOADING_HINT", "EXTRACTION_HINT", "ENABLE_CONSTRAINTS=true", "TRUNCATE_ERROR_TABLE=NO", "ERROR_TABLE_NAME",
        "IS_ERROR_TABLE=false", "TARGET_FILTER_FOR_UPDATE", "TARGET_FILTER_FOR_DELETE", "OPTIMIZE_MERGE=true",
        "SAMPLE_RATE=100", "SAMPLE_SEED=1", "DATABASE_LINK", "LOCATION", "PARTITION_EXCHANGE_LOADING=false"});
      define(PKG + entities[i], "ATTRIBUTE", new String[] {"COLUMN_USAGE=TABLE_COL", "LOAD_COLUMN_WHEN_INSERTING_ROW=YES",
        "LOAD_COLUMN_WHEN_UPDATING_ROW=YES", "MATCH_COLUMN_WHEN_UPDATING_ROW=NO", "MATCH_COLUMN_WHEN_DELETING_ROW=NO"});
    }
    define(PKG + "Table", "OPERATOR", new String[] {"IS_TEMP_STAGE_TABLE=false"});
    String[] constructs = {PKG + "dimension.Dimension", PKG + "dimension.Cube"};
    for (int i = 0; i < constructs.length; i++)
    {
      define(constructs[i], "OPERATOR", new String[] {"LOADING_HINT=", "EXTRACTION_HINT=", "AUTOMATIC_HINTS_ENABLED=true",
        "TYPE2_RECORD_GAP_INTERVAL=1", "TYPE2_RECORD_GAP_INTERVAL_UNITS=SECONDS", "AW_STAGED_LOAD=false",
        "DEFAULT_EXPIRATION_TIME_OF_OPEN_RECORD=NULL", "DEFAULT_EFFECTIVE_TIME_OF_OPEN_RECORD=SYSDATE",
        "DEFAULT_EFFECTIVE_TIME_OF_INITIAL_RECORD=SYSDATE"});
      define(constructs[i], "ATTRIBUTE", new String[] {"ATTRIBUTE_ROLE=ATTRIBUTE", "REFERENCING_TYPE=NONE", "SKIP_LEVEL_DIMENSION=NO",
        "TYPE_TWO_SCD_TRIGGER=NO", "LOADING_FLAG=YES", "EXTRACTING_FLAG=YES", "LOAD_MATCHING=NO", "REMOVE_MATCHING=NO",
        "DEFAULT_VALUE", "LEVEL_ATTRIBUTE_OBJECT_ID"});
    }
    define(WBMap.MAP_TYPE, "OPERATOR", new String[] {"ANSI_SQL_SYNTAX=true"});
  }

  /** Each entry is NAME or NAME=DEFAULT. */
  public static void define(String operatorType, String level, String[] entries)
  {
    String key = operatorType + "|" + level;
    Hashtable table = (Hashtable) s_tables.get(key);
    if (table == null)
    {
      table = new Hashtable();
      s_tables.put(key, table);
    }
    for (int i = 0; i < entries.length; i++)
    {
      int eq = entries[i].indexOf('=');
      if (eq < 0)
        table.put(entries[i], NO_DEFAULT);
      else
        table.put(entries[i].substring(0, eq), entries[i].substring(eq + 1));
    }
  }

  public static boolean isDefined(String operatorType, String level, String name)
  {
    Hashtable table = (Hashtable) s_tables.get(operatorType + "|" + level);
    return table != null && table.containsKey(name);
  }

  public static Object getDefault(String operatorType, String level, String name)
  {
    Hashtable table = (Hashtable) s_tables.get(operatorType + "|" + level);
    Object value = table == null ? null : table.get(name);
    return value == NO_DEFAULT ? null : value;
  }
}
