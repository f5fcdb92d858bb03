/*
 * Base helper for mapping code that generates SQL for slowly changing dimensions and cubes. Each
 * SlowlyChangingEntityContext holds one target's settings as public fields. It also keeps that
 * target's attribute contexts twice: as an ordered list, and as a table keyed by map attribute. It
 * can clone itself, find the target's binding entity through the level group's operator, filter
 * parameters by attribute-context type, and build SQL text that tests whether a record is open or
 * closed at an active date. The outer class holds the property-key constants and hashtables that
 * subclasses use while building mappings.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;

public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper
{
    WBMapOperator m_dimView;
  
    /**
     * Non-static inner class, so every context belongs to an enclosing helper instance; the
     * open-condition builder relies on this to reach the enclosing helper's type-2 gap interval.
     * The ordered vector and the attribute-keyed table are kept separately, and only some mutators
     * update both.
     */
    public class SlowlyChangingEntityContext {

        /**
         * Both collections start empty; attrCount only sizes them. The table gets 1.5 times the
         * count to limit rehashing, so 10 attributes give a capacity of 15 (integer division, so 3
         * gives 4).
         */
        public SlowlyChangingEntityContext(int attrCount)
        {
          m_attributeContext = new Vector(attrCount);
          m_attrToContextTable = new Hashtable((attrCount * 3) / 2);
        }
        
        /**
         * Scalar fields, the list objects and the level group are copied by reference, so the
         * clone shares them with the original. Any new public field must be added here or clones
         * will silently lose it. Attribute contexts are cloned one by one, and the attribute keys
         * of the table are shared.
         */
        public SlowlyChangingEntityContext cloneContext() throws CMPException
        {
          SlowlyChangingEntityContext result = new SlowlyChangingEntityContext(getAttributeCount()); 
      
          result.TGT_NAME = TGT_NAME; 
          result.TGT_OPERATOR_NAME = TGT_OPERATOR_NAME; 
          result.SEQ_NAME = SEQ_NAME;
          result.DEFAULT_CLOSE_DATE = DEFAULT_CLOSE_DATE; 
          result.DEFAULT_OPEN_DATE = DEFAULT_OPEN_DATE; 
          result.DEFAULT_INIT_OPEN_DATE = DEFAULT_INIT_OPEN_DATE; 
          result.TGT_SLOWLY_CHANGING_TYPE = TGT_SLOWLY_CHANGING_TYPE;
          result.MATCHING_CRITERIA = MATCHING_CRITERIA;
          result.TYPE2_MATCH_CURRENT_ONLY = TYPE2_MATCH_CURRENT_ONLY;
          result.AW_PARENT_INDICATOR_COLNAME = AW_PARENT_INDICATOR_COLNAME;
          result.ISAW = ISAW;
          result.AWNAME = AWNAME;
          result.AW_SOURCE_VIEW = AW_SOURCE_VIEW;
          result.AW_STAGE_TABLE = AW_STAGE_TABLE;
          result.TRUNCATE = TRUNCATE;
          result.DIM_ATTR_LIST = DIM_ATTR_LIST;
          result.HIER_LEVEL_LIST = HIER_LEVEL_LIST;
          result.LEVEL_LIST = LEVEL_LIST;
          result.LVL_NAME = LVL_NAME;
          result.SURROGATE_NAME = SURROGATE_NAME;
          result.IS_DIMENSION = IS_DIMENSION;
          result.MAX_OF_TGT_DATA = MAX_OF_TGT_DATA;
          result.STAR_DIMENSION_KEY_COLUMN = STAR_DIMENSION_KEY_COLUMN;
          result.m_levelGroup = m_levelGroup;
          
          Enumeration contexts = m_attributeContext.elements();
          
          // Copy the attribute contexts
          SlowlyChangingAttributeContext attrContext = null;
          SlowlyChangingAttributeContext newAttrContext = null;
          
          // Maps each original attribute context to its clone. A context that appears in both the
          // vector and the table then gets exactly one clone, and the clone's vector and table
          // point at the same object just as the original's do.
          Hashtable contextTable = new Hashtable(100);
      
          while( contexts.hasMoreElements() )
          {
            attrContext = (SlowlyChangingAttributeContext) contexts.nextElement();
            newAttrContext = attrContext.cloneContext();
            
            contextTable.put(attrContext,newAttrContext);
      
            result.m_attributeContext.add(newAttrContext);
          }
          
          // Copy the table that associates each level attribute with the associated
          // attribute context
          if( m_attrToContextTable != null )
          {
            Enumeration keyEnum = m_attrToContextTable.keys();
            Object key = null;
            Integer newContextIndex = null;
      
            while( keyEnum.hasMoreElements() )
            {
              // Each key is re-pointed at the clone of the context it had in the original.
              key = keyEnum.nextElement();
              attrContext = (SlowlyChangingAttributeContext) m_attrToContextTable.get(key);
              newAttrContext = (SlowlyChangingAttributeContext) contextTable.get(attrContext);
              
              // The context is already in the vector, or was reached through an earlier key, so
              // its existing clone is reused.
              if( newAttrContext != null )
                result.m_attrToContextTable.put(key,newAttrContext);
              else {
                // The context is reachable only through the table. It is cloned once and recorded,
                // so later keys that share it reuse the same clone.
                newAttrContext = attrContext.cloneContext();
                
                result.m_attrToContextTable.put(key,newAttrContext);
                contextTable.put(attrContext,newAttrContext);
              }
            }
          }
      
          return result;
        }
        
        /**
         * Requires the level group to be set, because the lookup goes from the group's operator to
         * its referencing object and then to the instantiated element. For a dimension, it returns
         * the binding entity of the level named by the unqualified LVL_NAME. For a cube, it
         * returns the cube's own binding entity. A null context, a null element or any other
         * element type yields null. An unbound level or cube also yields null, with a warning
         * printed to standard error instead of an exception.
         */
        public WBElement getBindingEntity() throws CMPException 
        {
          String levelName = getUnqualifiedName(LVL_NAME);
          WBElement result = null;
      
          WBContext ctx = m_levelGroup.getOperator().getReferencingObject();
      
          if( ctx != null )
          {
            WBElement elem = ctx.instantiate();
      
            if( elem != null )
            {
              if( elem instanceof WBDimension )
              {
                WBDimension dimension = (WBDimension) elem;
                WBLevel level = dimension.getLevel(levelName);
                result = level.getBindingEntity();
      
                if( result == null )
                {
                  System.err.println("INTERNAL WARNING: LevelHelper.LevelContext.getBindingEntity: Level "+levelName+" is not bound!");
                }
              }
              else if( elem instanceof WBCube ) 
              {
                WBCube cube = (WBCube) elem;
                result = cube.getBindingEntity();
      
                if( result == null )
                  System.err.println("INTERNAL WARNING: LevelHelper.LevelContext.getBindingEntity: Cube "+cube.getName()+" is not bound!");
              }
            }
          }
      
          return result;
        }
      
        /**
         * Null arguments are reported with a stack trace and otherwise ignored; Hashtable rejects
         * null keys and values, so they must not reach the put. An attribute that already has a
         * context has it replaced.
         */
        public void associateAttributeToContext(WBMapAttribute attribute, SlowlyChangingAttributeContext attrContext)
        {
          if( attribute == null || attrContext == null )
          {
            System.err.println("INTERNAL WARNING: SlowlyChangingEntityHelper: associateAttributeToContext called with null attribute or null context.");
            (new Throwable()).printStackTrace();
          }
          else
            m_attrToContextTable.put(attribute,attrContext);
        }
        
        /**
         * Only an index at or past the end is turned into null.
         */
        public SlowlyChangingAttributeContext getAttributeContext(int i)
        {
            if( m_attributeContext == null || i >= m_attributeContext.size() )
                return null;

            return (SlowlyChangingAttributeContext) m_attributeContext.elementAt(i);
        }
        
        /**
         * The enumeration reads the live vector, so changes made while iterating affect what it
         * returns.
         */
        public Enumeration getAttributeContexts()
        {
            return m_attributeContext.elements();
        }

        /**
         * Keeps vector order. Returns an empty array, never null, when no context matches.
         */
        public SlowlyChangingAttributeContext[] getAttributeContextsOfType(String type)
        {
          Enumeration contexts = m_attributeContext.elements();
          Vector resultVector = new Vector();
      
          while( contexts.hasMoreElements() )
          {
            SlowlyChangingAttributeContext attrCtx = (SlowlyChangingAttributeContext) contexts.nextElement();
            if( attrCtx.isOfType(type) ) resultVector.add(attrCtx);
          }
      
          SlowlyChangingAttributeContext[] result = new SlowlyChangingAttributeContext[resultVector.size()];
          resultVector.copyInto(result);
      
          return result;
        }

        /**
         * Vector.add(int, ...) inserts rather than replaces, shifting later contexts up one place,
         * so i must be between 0 and the current size. The context is also registered under its
         * own attribute; if that attribute is null, only the warning in
         * associateAttributeToContext happens.
         */
        public void setAttributeContext(int i, SlowlyChangingAttributeContext attrContext)
        {
            m_attributeContext.add(i, attrContext);
            // Also update the map from attribute to context
            associateAttributeToContext(attrContext.getAttribute(),attrContext);
        }
        
        /**
         * Updates only the ordered vector. Lookups by attribute, including getTypedParams, will
         * not find this context unless associateAttributeToContext is called as well.
         */
        public void addAttributeContext(SlowlyChangingAttributeContext attrContext)
        {
            m_attributeContext.add(attrContext);
        }

        public void addAttributeContexts(SlowlyChangingAttributeContext[] attrContexts)
        {
          int length = attrContexts.length;
          for( int i = 0 ; i < length ; i++ )
            addAttributeContext(attrContexts[i]);
        }
        
        /**
         * Clears only the vector; the attribute-to-context table keeps its entries.
         */
        public void clearAttributeContext()
        {
            m_attributeContext.clear();
        }
        
        public int getAttributeCount()
        {
            if( m_attributeContext == null ) return 0;
            else return m_attributeContext.size();
        }
        
        /**
         * Returns null for an attribute that was never associated.
         */
        public SlowlyChangingAttributeContext getContextForAttribute(WBMapAttribute attrib)
        {
            if( m_attrToContextTable == null ) return null;
            return (SlowlyChangingAttributeContext) m_attrToContextTable.get(attrib);
        }      

        /**
         * Returns the first matching parameter in the order of params, or null when none matches.
         */
        public WBMapAttribute getTypedParam(WBMapAttribute[] params,String type_condition) throws CMPException
        {
          WBMapAttribute[] attribs = getTypedParams(params,type_condition);
          if( attribs == null || attribs.length == 0 )
            return null;
          else return attribs[0];
        }

        public WBMapAttribute[] getTypedParams(WBMapAttribute[] params,String type_condition) throws CMPException
        {
          return getTypedParams(params,type_condition,false);
        }
    
        /**
         * The XOR keeps parameters whose context is of the type when notType is false, and those
         * whose context is not of the type when notType is true. For example, take params a, b and
         * c, where a's context is of type T, b's is not, and c has no context: with T and false
         * the result is [a], with true it is [b]. A parameter with no context is reported and left
         * out in both cases.
         */
        public WBMapAttribute[] getTypedParams(WBMapAttribute[] params,String type_condition, boolean notType) throws CMPException 
        {
          Vector result = new Vector();
          SlowlyChangingAttributeContext attrContext = null;
          for( int i = 0 ; i < params.length ; i++ )
          {
            attrContext = (SlowlyChangingAttributeContext) m_attrToContextTable.get(params[i]);
            if( attrContext == null )
              System.err.println("Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]) );
            else if (notType ^ attrContext.isOfType(type_condition) )
              result.add(params[i]);
          }
      
          WBMapAttribute[] resultArray = new WBMapAttribute[result.size()];
          result.copyInto(resultArray);
      
          return resultArray;
        }
    
        /**
         * Iterates the keys of the attribute table, in Hashtable order, which is not the vector's
         * order.
         */
        public Iterator getAttributeKeySetIterator()
        {
          return m_attrToContextTable.keySet().iterator();
        }
        
        public WBMapAttributeGroup getLevelGroup()
        {
          return m_levelGroup;
        }
        
        public void setLevelGroup(WBMapAttributeGroup group)
        {
          m_levelGroup = group;
        }
        
        /**
         * Stops at the first attribute context whose IS_SKIP_LEVEL equals "YES", ignoring case.
         */
        public boolean hasSkipLevelParent()
        {
          Enumeration contexts = getAttributeContexts();
          while( contexts.hasMoreElements() )
          {
            SlowlyChangingAttributeContext attrCtx = (SlowlyChangingAttributeContext) contexts.nextElement();
            if( attrCtx.IS_SKIP_LEVEL.equalsIgnoreCase("YES") )
              return true;
          }
          
          return false;
        }
      
        // Builds the SQL condition that holds when a record is open at the active date
        public String getOpenCondition(WBMapAttribute effDateAttr, WBMapAttribute expDateAttr, WBMapAttribute[] effDateInputAttrs) throws CMPException
        {
          return getOpenCondition(effDateAttr, expDateAttr, effDateInputAttrs, false);
        }
        
        /**
         * The active date is taken from the expression of the first effective-date input, if there
         * is one; otherwise it stays null and becomes SYSDATE later. If either the effective or
         * the expiration attribute is missing, the result is "(1 = 1)", so every record counts as
         * open.
         */
        public String getOpenCondition(WBMapAttribute effDateAttr, WBMapAttribute expDateAttr, WBMapAttribute[] effDateInputAttrs, boolean addType2Gap) throws CMPException
        {
          String activeDateTemplate = null;
          if( effDateInputAttrs != null && effDateInputAttrs.length > 0 && effDateInputAttrs[0] != null  )
          {
            activeDateTemplate = effDateInputAttrs[0].getExpressionEscape();
          }
          
          if( effDateAttr != null && expDateAttr != null )
            return getOpenCondition(effDateAttr.getExpressionEscape(),expDateAttr.getExpressionEscape(),activeDateTemplate, addType2Gap);
          else return "(1 = 1)";
        }
        
        // Builds the SQL condition that holds when a record is open at the active date
        public String getOpenCondition(String effDateTemplate, String expDateTemplate, String activeDateTemplate) throws CMPException
        {
          return getOpenCondition(effDateTemplate, expDateTemplate, activeDateTemplate, false);
        }
        
        /**
         * The NULL test uses the plain expiration expression, and only the BETWEEN upper bound is
         * widened by the gap. For example, with effective E, expiration X and no active date, the
         * result is "((X IS NULL) OR (SYSDATE BETWEEN E AND X))". With addType2Gap set and gap G,
         * the upper bound becomes "(X + G - INTERVAL '1' SECOND)".
         */
        public String getOpenCondition(String effDateTemplate, String expDateTemplate, String activeDateTemplate, boolean addType2Gap) throws CMPException
        {
          if( activeDateTemplate == null ) activeDateTemplate = "SYSDATE";
          String expDateTemplate2 = expDateTemplate;
          if( addType2Gap )
          {
            String type2GapTemplate = SlowlyChangingEntityHelper.this.getType2RecordGapInterval();
            expDateTemplate2 = "("+expDateTemplate + " + " + type2GapTemplate+ " - INTERVAL '1' SECOND)";
          }
          
          String result =  "((" + expDateTemplate + " IS NULL) OR " +
                    "(" + activeDateTemplate + " BETWEEN "+effDateTemplate + " AND "+expDateTemplate2 + "))";
          return result;
        }
        
        /**
         * Always negates the condition without the type-2 gap. When either date attribute is
         * missing, this gives "NOT((1 = 1))", which matches no record.
         */
        public String getCloseCondition(WBMapAttribute effDateAttr, WBMapAttribute expDateAttr, WBMapAttribute[] effDateInputAttrs) throws CMPException
        {
          return "NOT("+getOpenCondition(effDateAttr, expDateAttr, effDateInputAttrs)+")";
          
        }
        
        public String getCloseCondition(String effDateTemplate, String expDateTemplate, String activeDateTemplate) throws CMPException
        {
          return "NOT("+getOpenCondition(effDateTemplate, expDateTemplate, activeDateTemplate)+")";
        }
        
        /**
         * Public settings filled in by callers; every one of them is copied in cloneContext.
         */
        public String TGT_NAME;
        public String TGT_OPERATOR_NAME;
        public String SEQ_NAME;
        public String DEFAULT_CLOSE_DATE;
        public String DEFAULT_OPEN_DATE;
        public String DEFAULT_INIT_OPEN_DATE;
        public String TGT_SLOWLY_CHANGING_TYPE;
        public String MATCHING_CRITERIA;
        public String TYPE2_MATCH_CURRENT_ONLY;
        public String STAR_DIMENSION_KEY_COLUMN = null;
        
        // The dimension is stored in AW
        public Boolean ISAW;
        /**
         * AW settings; ISAW is a Boolean object and may be null when it was never set.
         */
        public String AWNAME;
        public String AW_SOURCE_VIEW;
        public String AW_STAGE_TABLE;
        public String AW_PARENT_INDICATOR_COLNAME;

        public Boolean TRUNCATE;
        
        // Lists
        public Object DIM_ATTR_LIST;
        /**
         * Held as Object and shared by reference with clones, so changing a list through one
         * context changes it for both.
         */
        public Object HIER_LEVEL_LIST;
        public Object LEVEL_LIST;
        public String LVL_NAME;
        public String SURROGATE_NAME;
        public Boolean IS_DIMENSION;

        public String MAX_OF_TGT_DATA;
        
        /**
         * Also shared with clones by reference; getBindingEntity dereferences it, so it must be
         * set before that call.
         */
        private WBMapAttributeGroup m_levelGroup;
        /**
         * Ordered attribute contexts; indexes used by getAttributeContext and setAttributeContext
         * refer to this vector.
         */
        private Vector m_attributeContext;
        /**
         * Attribute-keyed lookup used by getContextForAttribute and getTypedParams; it can hold
         * contexts that are not in the vector.
         */
        private Hashtable m_attrToContextTable;
        
      
        /**
         * Each constant's value is the same text as its name; the load, remove and extract
         * variants are grouped by kind.
         */
        public static final String TYPE_TWO_LOAD              = "TYPE_TWO_LOAD";
        public static final String TYPE_TWO_REMOVE            = "TYPE_TWO_REMOVE";
        public static final String TYPE_TWO_EXTRACT           = "TYPE_TWO_EXTRACT";
        
        public static final String TYPE_ONE_LOAD              = "TYPE_ONE_LOAD";
        public static final String TYPE_ONE_REMOVE            = "TYPE_ONE_REMOVE";
        public static final String TYPE_ONE_EXTRACT           = "TYPE_ONE_EXTRACT";
        
        public static final String TYPE_THREE_LOAD            = "TYPE_THREE_LOAD";
        public static final String TYPE_THREE_REMOVE          = "TYPE_THREE_REMOVE";
        public static final String TYPE_THREE_EXTRACT         = "TYPE_THREE_EXTRACT";

        public static final String DIRECT_LOAD                = "DIRECT_LOAD";
        public static final String DIRECT_REMOVE              = "DIRECT_REMOVE";
        public static final String DIRECT_EXTRACT             = "DIRECT_EXTRACT";
    }
    
    /**
     * Per-helper tables that start empty; the ones below start with capacity 10.
     */
    private Hashtable m_levelStageView = new Hashtable();
    Hashtable m_levelViewMaps = new Hashtable();

    Hashtable m_levelBoundName2ColMap = new Hashtable();
    Hashtable m_levelColName2ParamMap = new Hashtable();
    WBMapAttribute m_constSysdateAttr = null;

    protected Hashtable m_extractCurrentGroupTable = new Hashtable(10);
    
    protected Hashtable m_inputSrcContextTable = new Hashtable(10);

    protected Hashtable m_sourceOutputGroupTable = new Hashtable(10);
    protected Hashtable m_sourceInputGroupTable = new Hashtable(10);
    
    // Mapping keys
    public static final String        SCE_PARMETERS_LOADTYPE                  = "SLOWLY_CHANGING_TYPE";
    /**
     * Some constant names differ from their values; for example, this SEQ_NAME key holds
     * "SURROGATE_IDENTIFIER_LOADING_POLICY", so go by the value when matching properties.
     */
    public static final String        SCE_PARMETERS_SEQ_NAME                  = "SURROGATE_IDENTIFIER_LOADING_POLICY";
    public static final String        SCE_POLICIES_DEFAULTEXPIRATIONDATE      = "DEFAULT_EXPIRATION_TIME_OF_OPEN_RECORD";
    public static final String        SCE_POLICIES_DEFAULTEFFECTIVEDATE       = "DEFAULT_EFFECTIVE_TIME_OF_OPEN_RECORD";
    public static final String        SCE_POLICIES_DEFAULTINITIALEFFECTIVEDATE = "DEFAULT_EFFECTIVE_TIME_OF_INITIAL_RECORD";
    /**
     * Keys for the type-2 record gap value and its units.
     */
    public static final String        SCE_POLICIES_TYPE2_RECORD_GAP = "TYPE2_RECORD_GAP_INTERVAL";
    public static final String        SCE_POLICIES_TYPE2_RECORD_GAP_UNITS = "TYPE2_RECORD_GAP_INTERVAL_UNITS";

    /**
     * Holds the same value as LEVEL_INOUTGRP_BOUNDNAME, so both constants name one property.
     */
    public static final String        SCE_INOUTGRP_LEVEL_BOUND_NAME          = "LEVEL_BOUND_NAME";

    public static final String        SCE_INOUTGRP_TABLE                      = "TARGET_TABLE_NAME";
    public static final String        SCE_INOUTGRP_TABLE_UOID                 = "TARGET_TABLE_UOID";
    
    public static final String        SCE_INOUTGRP_ATTRIBUTE_LOADING          = "LOADING_FLAG";
    public static final String        SCE_INOUTGRP_ATTRIBUTE_EXTRACTING          = "EXTRACTING_FLAG";

    public static final String        SCE_INOUTGRP_ATTRIBUTE_TAG              = "ATTRIBUTE_ROLE";
    public static final String        SCE_INOUTGRP_ATTRIBUTE_HISTORYOFCOLUMN  = "HISTORY_ATTRIBUTE";
    public static final String        SCE_INOUTGRP_ATTRIBUTE_LOADMATCHING     = "LOAD_MATCHING";
    public static final String        SCE_INOUTGRP_ATTRIBUTE_REMOVEMATCHING     = "REMOVE_MATCHING";
    public static final String        SCE_INOUTGRP_ATTRIBUTE_TYPE2_SCD_TRIGGER = "TYPE_TWO_SCD_TRIGGER";
    public static final String        SCE_INOUTGRP_ATTRIBUTE_LOAD_ON_UPDATE    = "LOAD_ON_UPDATE";
    
    public static final String        LEVEL_INOUTGRP_BOUNDNAME = "LEVEL_BOUND_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_RELATIONSHIPNAME   = "LEVEL_RELATIONSHIP_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_ISSKIPLEVEL = "SKIP_LEVEL_DIMENSION";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_LOOKUPMATCHING         = "LOOKUP_MATCHING";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_REFERENCING            = "REFERENCING_TYPE";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_REFERENCEDTABLE        = "REFERENCED_LEVEL_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_REFERENCEDCOLUMN        = "REFERENCED_LEVEL_ATTRIBUTE_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_DEFAULT_VALUE        = "DEFAULT_VALUE";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_BINDING_COLNAME        = "BINDING_COLUMN_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_PARENTHIERARCHY        = "LEVEL_PARENTHIERARCHY";

    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_REFERENCEDDIMATTR      = "DIMENSION_ATTRIBUTE_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_LEVELATTR              = "LEVEL_ATTRIBUTE_NAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_COLNAME              = "LEVEL_ATTRIBUTE_COLNAME_NAME";
    public static final String        LEVEL_INOUTGRP_LEVEL_INDICATOR_COLNAME              = "LEVEL_ATTRIBUTE_LEVEL_INDICATOR_COLNAME";
    public static final String        LEVEL_INOUTGRP_ATTRIBUTE_LEVELATTR_OBJID       = "LEVEL_ATTRIBUTE_OBJECT_ID";

    public static final String        AW_OPERATOR_AWNAME              = "DIMENSION_AWNAME";
    
    public static final String        TRUNCATE_LOAD                    = "TRUNCATE_LOAD";
    
    // Viewgen operator
    public static final String        VIEWGEN_NAME             = "VIEWGEN_NAME";
    
    /**
     * The AW flag key for dimensions differs from the key used for cubes below.
     */
    public static final String        DIMENSION_ISAW              = "DIMENSION_ISAW";
    
    public static final String        CUBE_ISAW              = "CUBE_STORAGE_ISAW";
}
