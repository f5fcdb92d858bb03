/*
 * Supplies shared support for building dimension and cube mappings: string keys for load, remove
 * and extract modes, row sets, groups and operator properties, plus per-attribute context objects
 * and lookup tables. Each SlowlyChangingAttributeContext reads its settings from one
 * WBMapAttribute's properties when it is built and keeps a set of type tags that later code can
 * add to, remove from and query. The per-run tables are held on the helper and replaced by
 * resetHelper. The short constructMapping overloads fill in defaults and pass control to the
 * four-argument form.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;

public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper
{
  /**
   * Starts with capacity 10; resetHelper replaces this and the next two tables with fresh
   * default-capacity tables rather than clearing them.
   */
  protected   Hashtable m_inputSrcContextTable = new Hashtable(10);
  protected   Hashtable m_sourceOutputGroupTable = new Hashtable(10);
  protected   Hashtable m_sourceInputGroupTable = new Hashtable(10);

  public static final String AW_OPERATOR_HIER_LEVEL_LIST = "HIERARCHY_LEVEL_LIST";
  public static final String AW_OPERATOR_LEVEL_LIST = "LEVEL_LIST";
  public static final String AW_OPERATOR_DIM_ATTR_LIST = "DIMENSION_ATTRIBUTES";
  public static final String PK_AW_LOAD_MODEL = "AW_LOAD_MODEL";
  public static final String PK_AW_STAGED_LOAD = "AW_STAGED_LOAD";

  public static final String TYPE_TWO_LOAD = "TYPE_TWO_LOAD";
  public static final String TYPE_TWO_REMOVE = "TYPE_TWO_REMOVE";
  public static final String TYPE_TWO_EXTRACT = "TYPE_TWO_EXTRACT";
  public static final String TYPE_ONE_LOAD = "TYPE_ONE_LOAD";
  public static final String TYPE_ONE_REMOVE = "TYPE_ONE_REMOVE";
  public static final String TYPE_ONE_EXTRACT = "TYPE_ONE_EXTRACT";
  public static final String TYPE_THREE_LOAD = "TYPE_THREE_LOAD";
  public static final String TYPE_THREE_REMOVE = "TYPE_THREE_REMOVE";
  public static final String TYPE_THREE_EXTRACT = "TYPE_THREE_EXTRACT";
  public static final String DIRECT_LOAD = "DIRECT_LOAD";
  public static final String DIRECT_REMOVE = "DIRECT_REMOVE";
  public static final String DIRECT_EXTRACT = "DIRECT_EXTRACT";
  public static final String INPUT_ROW_SET = "INPUT_ROW";
  public static final String OUTPUT_ROW_SET = "OUTPUT_ROW";
  public static final String DELTA_ROW_SET_FROM_MERGE = "MERGE_DELTA_ROW";
  public static final String DELTA_ROW_SET_FROM_UPDATE = "UPDATE_DELTA_ROW";
  public static final String SRC_GROUP_NAME = "SRC";
  public static final String TGT_GROUP_NAME = "TGT";
  public static final String MERGE_GROUP_NAME = "OPEN_SET";
  public static final String UPDATE_GROUP_NAME = "CLOSE_SET";
  public static final String EXTRACT_ROW_SET1 = "EXTRACT_CURRENT_SET";
  public static final String EXTRACT_ROW_SET2 = "CURRENT_SET";
  public static final String EXTRACT_ROW_SET3 = "EXTRACT_CURRENT_SET";
  public static final String USER_DEFINED_SEQUENCE="USER_DEFINED_SEQUENCE";
  public static final String USER_DEFINED_VALUE="USER_DEFINED_VALUE";

  //Constants
  public static final String LOAD_TARGET_KEY = "OWB$$$_LOAD_TARGET_KEY";
  public static final String EXTRACT_SOURCE_KEY = "OWB$$$_EXTRACT_SOURCE_KEY";
  public static final String EXTRA_SURROGATE_KEY = "OWB$$$_EXTRA_SURROGATE_KEY";
  public static final String EXTRA_DIMENSION_KEY = "OWB$$$_EXTRA_DIMENSION_KEY";
  public static final String SLOWLY_CHANGING_CONTEXT_KEY = "OWB$$$_SLOWLY_CHANGING_CONTEXT_KEY";

  public static final String SC_SUBOP_HIERARCHY_VERSIONING = "SC_SUBOP_HIERARCHY_VERSIONING";
  public static final String SC_SUBOP_INSERT_LOAD = "SC_SUBOP_INSERT_LOAD";

  public static final String DIMENSION_LOAD_HINT_KEY = "LOADING_HINT";
  public static final String DIMENSION_EXTRACT_HINT_KEY = "EXTRACTION_HINT";
  public static final String DIMENSION_AUTOMATIC_HINTS_ENABLED = "AUTOMATIC_HINTS_ENABLED";

  /**
   * Non-static inner class, so it needs an enclosing helper; its constructor calls that helper's
   * getBindingColumnName and getPropertyValue to read the attribute.
   */
  public class  SlowlyChangingAttributeContext
  {
    public static final String TGT_START_DATE = "TGT_START_DATE";
    public static final String TGT_END_DATE = "TGT_END_DATE";
    public static final String TGT_SURROGATE_KEY = "TGT_SURROGATE_KEY";
    public static final String TGT_NATURAL_KEY = "TGT_NATURAL_KEY";
    public static final String TGT_MATCH = "TGT_MATCH";
    public static final String TGT_NOT_LOAD = "TGT_NOT_LOAD";
    public static final String TGT_NOT_EXTRACT = "TGT_NOT_EXTRACT";
    public static final String TGT_MEASURE = "TGT_MEASURE";
    public static final String TGT_TRIGGER = "TGT_TRIGGER";
    public static final String TGT_PREVIOUS_VALUE = "TGT_PREVIOUS_VALUE";
    public static final String TGT_INITIAL_VALUE = "TGT_INITIAL_VALUE";
    public static final String TGT_NONE = "TGT_NONE";

    public static final String TGT_ANY = "TGT_ANY";
    public static final String SRC_START_DATE = "SRC_START_DATE";
    public static final String SRC_END_DATE = "SRC_END_DATE";
    public static final String SRC_SURROGATE_KEY = "SRC_SURROGATE_KEY";
    public static final String SRC_NATURAL_KEY = "SRC_NATURAL_KEY";
    public static final String SRC_MATCH = "SRC_MATCH";
    public static final String SRC_NOT_LOAD = "SRC_NOT_LOAD";
    public static final String SRC_TRIGGER = "SRC_TRIGGER";
    public static final String SRC_PREVIOUS_VALUE = "SRC_PREVIOUS_VALUE";
    public static final String SRC_INITIAL_VALUE = "SRC_INITIAL_VALUE";
    public static final String SRC_NONE = "SRC_NONE";

    public static final String SRC_ANY = "SRC_ANY";

    public static final String SKIP_LEVEL = "SKIP_LEVEL";
    public static final String PARENT_NATURAL_KEY_REF = "PARENT_NATURAL_KEY_REF";
    public static final String UPPER_LEVEL_PARENT_NATURAL_KEY_REF = "UPPER_LEVEL_PARENT_NATURAL_KEY_REF";
    public static final String PARENT_SURROGATE_KEY_REF = "PARENT_SURROGATE_KEY_REF";
    public static final String UPPER_LEVEL_PARENT_SURROGATE_KEY_REF = "UPPER_LEVEL_PARENT_SURROGATE_KEY_REF";
    public static final String UPPER_LEVEL_SURROGATE_KEY = "UPPER_SURROGATE_KEY";
    public static final String UPPER_LEVEL_NATURAL_KEY = "UPPER_LEVEL_NATURAL_KEY";
    public static final String ACTIVE_DATE_LOOKUP = "ACTIVE_DATE_LOOKUP";
    public static final String IS_DUPLICATE = "IS_DUPLICATE";
    public static final String SKIP = "SKIP";
    public static final String STAR_DIMENSION_KEY = "STAR_DIMENSION_KEY";
    public static final String PARENT_T2_TRIGGER_KEY = "PARENT_T2_TRIGGER_KEY";
    public static final String REFERENCE_LEVEL_ATTRIBUTE = "REFERENCE_LEVEL_ATTRIBUTE";
    public static final String REFERENCE_LOOKUP_ATTRIBUTE = "REFERENCE_LOOKUP_ATTRIBUTE";
    public static final String LOAD_ON_INSERT_ONLY = "LOAD_ON_INSERT_ONLY";


    public String TGT_COL_NAME;

    /**
     * Null means getConnectionMatchingName falls back to TGT_COL_NAME.
     */
    public String TGT_CONNECTION_MATCHING_NAME = null;

    public String TGT_MAPATTR_NAME;
    /**
     * Created lazily by setType, so null means "no tags yet". Every reader treats null as empty:
     * isOfType is false, getTypes is "" and getTypeArray has length 0.
     */
    private HashSet         m_tgtColTypes = null;
    public String TGT_COL_DATATYPE;
    public int TGT_COL_LENGTH;
    public int TGT_COL_PRECISION;
    public int TGT_COL_SCALE;
    public String TGT_COL_HISTORY_COL_NAME;
    public String DIM_ATTR_REF;
    public String LVL_ATTR_REF;
    public String COLUMN_REFERENCE;
    public String RELATIONSHIP_NAME;
    public String IS_SKIP_LEVEL;
    public String DIMLEVEL;
    public String MEASURE_NAME;
    public String REF_TYPE;
    public String REF_NAME = null;
    public String LEVEL_INDICATOR_COLUMN;
    public boolean m_inputConnected = false; // Reduces call to getConnectedMappable
    public WBMapAttribute m_inputConnectedAttrib = null; // Reduces call to getConnectedMappable
    private WBMapAttribute m_attribute = null;

    /**
     * Reads column binding, data type, size and the level or dimension properties from the
     * attribute, then sets type tags from REFERENCING_TYPE and LOAD_ON_UPDATE.
     */
    public SlowlyChangingAttributeContext(WBMapAttribute attrib) throws CMPException
    {
      m_attribute = attrib;
      // A null attribute returns at once, leaving every field at its default and no tags set.
      if(m_attribute == null)
        return;

      TGT_COL_NAME =getBindingColumnName(attrib);
      // Starts equal to the bound column name; callers may later give it a different value.
      TGT_MAPATTR_NAME = TGT_COL_NAME;
      TGT_COL_DATATYPE = attrib.getDataType();
      TGT_COL_LENGTH = attrib.getLength();
      TGT_COL_PRECISION = attrib.getPrecision();
      TGT_COL_SCALE = attrib.getScale();
      LEVEL_INDICATOR_COLUMN = (String)getPropertyValue(attrib,"LEVEL_ATTRIBUTE_LEVEL_INDICATOR_COLNAME");
      COLUMN_REFERENCE = (String)getPropertyValue(attrib,"LEVEL_ATTRIBUTE_COLNAME_NAME");
      DIM_ATTR_REF = (String)getPropertyValue(attrib,"DIMENSION_ATTRIBUTE_NAME");
      LVL_ATTR_REF = (String)getPropertyValue(attrib,"LEVEL_ATTRIBUTE_NAME");
      RELATIONSHIP_NAME = (String)getPropertyValue(attrib,"LEVEL_RELATIONSHIP_NAME");
      IS_SKIP_LEVEL = (String)getPropertyValue(attrib,"SKIP_LEVEL_DIMENSION");
      REF_TYPE =  (String)getPropertyValue(attrib,"REFERENCING_TYPE");
      DIMLEVEL =  (String)getPropertyValue(attrib,"REFERENCED_LEVEL_NAME");
      MEASURE_NAME = attrib.getName();

      // LOOKUP_KEY tags the context PARENT_NATURAL_KEY_REF. REFERENCE_KEY_ONLY and
      // REFERENCE_KEY_ALL tag it PARENT_SURROGATE_KEY_REF instead.
      if(REF_TYPE.equals("LOOKUP_KEY"))
      {
        setType(PARENT_NATURAL_KEY_REF);
      }
      else if(REF_TYPE.equals("REFERENCE_KEY_ONLY") || REF_TYPE.equals("REFERENCE_KEY_ALL"))
      {
        setType(PARENT_SURROGATE_KEY_REF);

        // The default is "YES", so a surrogate reference with no TYPE_TWO_SCD_TRIGGER property
        // also gets PARENT_T2_TRIGGER_KEY. Only an explicit value other than "YES" suppresses that
        // tag.
        String triggerStr = "YES";
        if(WBMapHelper.isPropertyDefined(attrib,"TYPE_TWO_SCD_TRIGGER"))
          triggerStr =  WBMapHelper.getStringProperty(attrib,"TYPE_TWO_SCD_TRIGGER");
        if("YES".equals(triggerStr))
          setType(PARENT_T2_TRIGGER_KEY);
      }

      // The tag is added only when LOAD_ON_UPDATE is defined and equals "NO". A missing property
      // or any other value leaves the tag off.
      if (WBMapHelper.isPropertyDefined(attrib,"LOAD_ON_UPDATE")) {
        String loadOnInsertStr = (String)getPropertyValue(attrib,"LOAD_ON_UPDATE");
        if ("NO".equals(loadOnInsertStr))
          setType(LOAD_ON_INSERT_ONLY);
      }

      // Only the first connected mappable is kept, cast to WBMapAttribute. With none connected,
      // m_inputConnected stays false and the cached attribute stays null.
      WBMappable[] connectedAttribs = attrib.getConnectedMappable(1);
      if(connectedAttribs.length > 0)
      {
        m_inputConnected = true;
        m_inputConnectedAttrib = (WBMapAttribute)connectedAttribs[0];
      }
    }

    /**
     * Runs the full constructor on the same attribute, so properties, derived tags and
     * m_inputConnectedAttrib are rebuilt. Then the current field values are copied over. The tag
     * set is a shallow clone when present; if this context has no set, the copy keeps the tags the
     * constructor derived.
     */
    public SlowlyChangingAttributeContext cloneContext() throws CMPException
    {
      SlowlyChangingAttributeContext result = new SlowlyChangingAttributeContext(m_attribute);
      result.TGT_COL_NAME = TGT_COL_NAME;
      result.TGT_MAPATTR_NAME = TGT_MAPATTR_NAME;
      result.TGT_CONNECTION_MATCHING_NAME = TGT_CONNECTION_MATCHING_NAME;
      result.REF_NAME = REF_NAME;
      if(m_tgtColTypes != null)
        result.m_tgtColTypes = (HashSet) m_tgtColTypes.clone();
      result.TGT_COL_DATATYPE = TGT_COL_DATATYPE;
      result.TGT_COL_LENGTH = TGT_COL_LENGTH;
      result.TGT_COL_PRECISION = TGT_COL_PRECISION;
      result.TGT_COL_SCALE = TGT_COL_SCALE;
      result.TGT_COL_HISTORY_COL_NAME = TGT_COL_HISTORY_COL_NAME;
      result.DIM_ATTR_REF = DIM_ATTR_REF;
      result.LVL_ATTR_REF = LVL_ATTR_REF;
      result.COLUMN_REFERENCE = COLUMN_REFERENCE;
      result.RELATIONSHIP_NAME = RELATIONSHIP_NAME;
      result.IS_SKIP_LEVEL = IS_SKIP_LEVEL;
      result.DIMLEVEL = DIMLEVEL;
      result.MEASURE_NAME = MEASURE_NAME;
      result.REF_TYPE = REF_TYPE;
      result.LEVEL_INDICATOR_COLUMN =  LEVEL_INDICATOR_COLUMN;
      result.m_inputConnected = m_inputConnected;
      return result;
    }

    /**
     * Adds the tag plus a catch-all. For example, setType(SRC_NATURAL_KEY) stores SRC_NATURAL_KEY
     * and SRC_ANY. Tags without an SRC_ or TGT_ prefix, such as PARENT_SURROGATE_KEY_REF, get no
     * catch-all. The set ignores duplicates.
     */
    public void setType(String type)
    {
      if(m_tgtColTypes == null)
        m_tgtColTypes = new HashSet();
      m_tgtColTypes.add(type);
      if(type.startsWith("SRC_"))
        m_tgtColTypes.add(SRC_ANY);
      else if(type.startsWith("TGT_") )
        m_tgtColTypes.add(TGT_ANY );
    }

    /**
     * Removes only the named tag. SRC_ANY or TGT_ANY added alongside it stays, even when no other
     * prefixed tag is left.
     */
    public void removeType(String type)
    {
      if(m_tgtColTypes == null)
        return;
      m_tgtColTypes.remove(type);
    }

    public boolean isOfType(String type)
    {
      if(m_tgtColTypes == null)
        return false;

      return m_tgtColTypes.contains(type);
    }

    /* If a single item in the array does not match the isOfType
     * result the result is false
     * i.e. types that dont exist will always fail
     */
    public boolean isOfType(String[] types)
    {
      // Defaults to AND mode.
      return isOfType(types,false);
    }

    /**
     * With orTypes false this is an AND: it starts true and turns false at the first missing tag.
     * With orTypes true this is an OR: it starts false and turns true at the first present tag.
     * For example, tags {SRC_MATCH, SRC_ANY} with {SRC_MATCH, TGT_MATCH} give false in AND mode
     * and true in OR mode.
     */
    public boolean isOfType(String[] types, boolean orTypes)
    {
      // A null or empty array is false in both modes, so an empty AND never succeeds.
      if(types == null || types.length == 0)
        return false;

      boolean isType = !orTypes;
      for(int j=0, jlen=types.length; j<jlen; ++j)
      {
        if(orTypes && isOfType(types[j]) || !orTypes && !isOfType(types[j]))
        {
          isType = orTypes;
          break;
        }
      }
      return isType;
    }

    /**
     * Empties the set but keeps it allocated.
     */
    public void clearTypes()
    {
      if(m_tgtColTypes == null)
        return;
      m_tgtColTypes.clear();
    }

    /**
     * Joins the tags with ", ". The order follows HashSet iteration and is not defined.
     */
    public String getTypes()
    {
      if(m_tgtColTypes == null)
        return "";

      Iterator iter = m_tgtColTypes.iterator();
      String result = new String();

      while(iter.hasNext())
      {
        if(result.length() > 0)
          result += ", ";
        result += (String)iter.next();
      }
      return result;
    }

    /**
     * Array size equals the set size, and the order is the same undefined HashSet order.
     */
    public String[] getTypeArray()
    {
      if(m_tgtColTypes == null)
        return new String[0];

      Iterator iter = m_tgtColTypes.iterator();
      String[] result = new String[m_tgtColTypes.size()];
      int index = 0;

      while(iter.hasNext())
      {
        result[index++] =  (String)iter.next();
      }
      return result;
    }

    public void setAttribute(WBMapAttribute attrib)
    {
      m_attribute = attrib;
    }

    public WBMapAttribute getAttribute()
    {
      return m_attribute;
    }

    /**
     * Returns the explicit matching name when set, otherwise the bound column name.
     */
    public String getConnectionMatchingName()
    {
      if(TGT_CONNECTION_MATCHING_NAME == null)
        return TGT_COL_NAME;
      return TGT_CONNECTION_MATCHING_NAME;
    }
  }


  /**
   * Package-visible and non-final, so code in this package can reassign these reference-type
   * strings.
   */
  static String SURROGATE_REF = "REFERENCE_KEY_ONLY";
  static String NATURALID_REF = "LOOKUP_KEY";
  static String MEASURE = "NONE";

  public static final int LOOKUP_KEY = 1;

  private String  m_slowlyChangingType = "";

  Hashtable m_preparedParams;
  Vector    m_levelNames = new Vector();
  Hashtable m_levelViewMap = new Hashtable();
  Hashtable m_levelSourceViewMap = new Hashtable();
  Hashtable m_levelStageTableMap = new Hashtable();
  /**
   * Sized for 5000 entries up front. resetHelper does not replace it, so its contents persist
   * across resets, as do the level tables above.
   */
  Hashtable m_connectionMatchingNameTable = new Hashtable(5000);
  WBMapOperator m_cubeViewMap;
  boolean m_isCube = false;
  public static final String DO_NOT_CONNECT = "***DO NOT CONNECT***";

  public SlowlyChangingEntityHelper(WBMapOperator component,WBMapOperatorOwner owner) throws CMPException
  {
    super(component, owner);
  }

  public boolean isCube()
  {
    return m_isCube;
  }

  /**
   * Only the source-context and source group tables are renewed. The level maps, connection
   * matching table, m_isCube and m_cubeViewMap keep their values.
   */
  public void resetHelper()
  {
    m_inputSrcContextTable = new Hashtable();
    m_sourceInputGroupTable = new Hashtable();
    m_sourceOutputGroupTable = new Hashtable();
  }

  /**
   * Delegates with an empty Vector of sub-operations and a null final argument.
   */
  public Hashtable constructMapping(String slowlyChangingType,SlowlyChangingEntityContext constructContext) throws CMPException
  {
    return constructMapping(slowlyChangingType, constructContext, new Vector(), null);
  }

  /**
   * Same as the two-argument form, but the caller supplies the sub-operation list.
   */
  public Hashtable constructMapping(String slowlyChangingType,SlowlyChangingEntityContext constructContext, Vector subOps) throws CMPException
  {
    return constructMapping(slowlyChangingType, constructContext, subOps, null);
  }
}
