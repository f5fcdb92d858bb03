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

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBGenericAttribute;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;
import oracle.wh.repos.sdk.extended.WBExtensible;
import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapDataType;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;
import oracle.wh.repos.sdk.mapping.WBMapOperatorOwner;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.Join;
import oracle.wh.service.impl.mapping.component.Splitter;
import oracle.wh.service.impl.mapping.component.entity.Entity;
import oracle.wh.service.impl.mapping.component.entity.EntityInboundAdapter;
import oracle.wh.service.impl.mapping.component.entity.EntityKey;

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
          
          return "((" + expDateTemplate + " IS NULL) OR " +
                    "(" + activeDateTemplate + " BETWEEN "+effDateTemplate + " AND "+expDateTemplate2 + "))";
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
     *
     * Staging view operator per level, keyed by LVL_NAME exactly as the context holds it;
     * extractTypeOneAW unions a clone of the stored view and never wires the stored operator
     * itself.
     */
    private Hashtable m_levelStageView = new Hashtable();
    Hashtable m_levelViewMaps = new Hashtable();

    /**
     * Per-level maps keyed by the level name after its first dot; extractTypeOneAW needs an entry
     * for every level that has a staging view, or keySet() is called on null.
     */
    Hashtable m_levelBoundName2ColMap = new Hashtable();
    Hashtable m_levelColName2ParamMap = new Hashtable();
    /**
     * Output attribute of the CONST_SYSDATE variables operator. It is null until
     * getConstSysdateAttr first runs and is then reused, so both delta transforms connect to the
     * same constant instead of each creating an operator.
     */
    WBMapAttribute m_constSysdateAttr = null;

    // tables keyed by level name
    // utility table for group 3 of filter for extractCurrentTarget.
    // key in this table will be context.LVL_NAME and the value will be FilterGroup(3)
    // in createCurrentTargetExtract.
    protected Hashtable m_extractCurrentGroupTable = new Hashtable(10);
    
    /**
     * Starts with capacity 10; resetHelper replaces this and the next two tables with fresh
     * default-capacity tables rather than clearing them.
     *
     * Maps a level name (LVL_NAME) to the context passed to loadTypeOne; a second call for the
     * same level replaces the earlier entry.
     *
     * Maps a parent's LEVEL_BOUND_NAME to its SlowlyChangingEntityContext; loadTypeOne and
     * createCurrentTargetExtract fill it. When a versioned parent has no entry, createHierarchyVersioning prints a message
     * and returns a result whose two entries are still null.
     *
     * Keyed by LVL_NAME like m_extractCurrentGroupTable, holding the construct context that
     * createCurrentTargetExtract used for that level; a second call for the same level replaces the
     * entry.
     */
    protected Hashtable m_inputSrcContextTable = new Hashtable(10);

    /**
     * Receives the expression output group that createHierarchyVersioning builds, keyed by the
     * context's LVL_NAME rather than the LEVEL_BOUND_NAME property used for lookups; a later put
     * for the same level replaces the earlier group.
     */
    protected Hashtable m_sourceOutputGroupTable = new Hashtable(10);
    /**
     * Receives the extract-current group passed to createHierarchyVersioning, again keyed by
     * LVL_NAME.
     */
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

  /*
   * Supplies shared support for building dimension and cube mappings: string keys for load, remove
   * and extract modes, row sets, groups and operator properties, plus per-attribute context objects
   * and lookup tables. Each SlowlyChangingAttributeContext reads its settings from one
   * WBMapAttribute's properties when it is built and keeps a set of type tags that later code can
   * add to, remove from and query. The per-run tables are held on the helper and replaced by
   * resetHelper. The short constructMapping overloads fill in defaults and pass control to the
   * four-argument form.
   */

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
        String loadOnUpdateStr = (String)getPropertyValue(attrib,"LOAD_ON_UPDATE");
        if ("NO".equals(loadOnUpdateStr))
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
   *
   * Compared with a context's REF_TYPE in loadDirectAW: outputs with this value take their
   * expression from the input that shares their RELATIONSHIP_NAME, and outside a cube they become
   * view attributes named after the dimension.
   */
  static String SURROGATE_REF = "REFERENCE_KEY_ONLY";
  /**
   * Compared with an attribute context's REF_TYPE in cloneTypedParamsFromContext: for AW contexts,
   * an attribute with this ref type is not excluded by the TGT_NOT_LOAD or TGT_NOT_EXTRACT checks.
   *
   * In a cube, outputs with this REF_TYPE become view attributes named after the dimension and are
   * recorded in the returned lookup.
   *
   * Reference type that marks an attribute whose source expression loadAWTarget collects per
   * hierarchy as a parent-level candidate.
   */
  static String NATURALID_REF = "LOOKUP_KEY";
  /**
   * Outputs with this REF_TYPE become view attributes named after the context's MEASURE_NAME.
   */
  static String MEASURE = "NONE";

  public static final int LOOKUP_KEY = 1;

  /**
   * Holds the type string from the last constructMapping call; it stays empty until the first
   * call.
   *
   * Selects the exclusion branch used by cloneTypedParamsFromContext; if it matches none of the
   * names tested there, only the general rules after those branches apply.
   */
  private String  m_slowlyChangingType = "";

  Hashtable m_preparedParams;
  /**
   * Level names in the order loadAWTarget was called; a level loaded twice appears twice, while
   * the maps below keep only its latest values.
   */
  Vector    m_levelNames = new Vector();
  /**
   * These three maps are keyed by the full LVL_NAME and hold the output group built for the level,
   * its AW_SOURCE_VIEW and its AW_STAGE_TABLE.
   */
  Hashtable m_levelViewMap = new Hashtable();
  Hashtable m_levelSourceViewMap = new Hashtable();
  Hashtable m_levelStageTableMap = new Hashtable();
  /**
   * Sized for 5000 entries up front. resetHelper does not replace it, so its contents persist
   * across resets, as do the level tables above.
   */
  // Keep track of the connection matching names associated with WBMapAttribute
  // instances for the helper lifetime. This allows for caching the match names
  // without having to pollute the WBMapAttribute instances, and it ensures the
  // matching names are preserved between invocations.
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

  /*
   * Turns a slowly-changing type string into a group of mapping operators and returns a Hashtable
   * that describes the outputs of that group. constructMapping dispatches to one builder per type.
   * removeTypeTwo builds this chain: the target table is read, passes through an optional filter on
   * the surrogate key, and is joined to the context's source attributes; an expression then rebuilds
   * each target row, and the result goes into a second instance of the same table that is set to
   * UPDATE. The SlowlyChangingEntityContext is shared through the whole build and is changed along
   * the way: operators record their attribute-to-context associations in it, and TGT_OPERATOR_NAME
   * is rewritten. Each step finds its columns by the attribute types the context holds, such as
   * SRC_MATCH or TGT_SURROGATE_KEY.
   *
   * Builds slowly changing dimension mappings.
   */

  /**
   * Compares the type string against fixed names and calls the matching builder. DIRECT_REMOVE
   * reuses removeTypeOne and DIRECT_EXTRACT reuses extractTypeOne. An unknown type string returns
   * null. A null type string causes an exception inside the try, so it also returns null.
   */
  public Hashtable constructMapping(String slowlyChangingType, SlowlyChangingEntityContext constructContext, Vector subOps, WBMapAttributeGroup[] parentRefs) throws CMPException
  {
    Hashtable inout_component = null;
    m_slowlyChangingType = slowlyChangingType;
    try
    {
      if (m_slowlyChangingType.equals("TYPE_THREE_REMOVE"))
        inout_component = removeTypeThree(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_THREE_LOAD"))
        inout_component = loadTypeThree(constructContext, subOps);
      else if (m_slowlyChangingType.equals("TYPE_THREE_EXTRACT"))
        inout_component = extractTypeThree(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_ONE_REMOVE"))
        inout_component = removeTypeOne(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_ONE_LOAD"))
        inout_component = loadTypeOne(constructContext, subOps, parentRefs);
      else if (m_slowlyChangingType.equals("TYPE_ONE_EXTRACT"))
        inout_component = extractTypeOne(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_TWO_REMOVE"))
        inout_component = removeTypeTwo(constructContext);
      else if (m_slowlyChangingType.equals("TYPE_TWO_LOAD"))
        inout_component = loadTypeTwo(constructContext, subOps, parentRefs);
      else if (m_slowlyChangingType.equals("TYPE_TWO_EXTRACT"))
        inout_component = extractTypeTwo(constructContext);
      else if (m_slowlyChangingType.equals("DIRECT_REMOVE"))
        inout_component = removeTypeOne(constructContext);
      else if (m_slowlyChangingType.equals("DIRECT_LOAD"))
        inout_component = loadDirect(constructContext, subOps);
      else if (m_slowlyChangingType.equals("DIRECT_EXTRACT"))
        inout_component = extractTypeOne(constructContext);
    }
    catch (Exception ee)
    {
      // Every exception thrown by a builder, CMPException included, is caught here, so the caller
      // gets a null result instead of an exception.
      ee.printStackTrace();
    }
    return inout_component;
  }

  /**
   * Prefers the level name and drops everything up to and including the first period, then falls
   * back to TGT_NAME. Examples: "S.CUST" gives "CUST", "A.B.C" gives "B.C", "CUST" stays "CUST",
   * and a null or empty LVL_NAME gives TGT_NAME.
   */
  protected String getTableName(SlowlyChangingEntityContext context)
  {
    String name = context.LVL_NAME;
    if (name != null && name.length() != 0)
    {
      // strip any qualifier before the first period
      int periodIndex = name.indexOf(".");
      if (periodIndex >= 0)
        name = name.substring(periodIndex + 1);
      return name;
    }
    return context.TGT_NAME;
  }

  /**
   * For type three, removal is built exactly as for type one.
   */
  public Hashtable removeTypeThree(SlowlyChangingEntityContext constructContext) throws CMPException
  {
    return removeTypeOne(constructContext);
  }

  /**
   * Builds the type-two removal flow: read target, optional filter, join to the source, rebuild
   * the row in an expression, then update the target matched on the surrogate key. The result maps
   * connection matching names to join attributes and adds the load table under
   * OWB$$$_LOAD_TARGET_KEY.
   */
  public Hashtable removeTypeTwo(SlowlyChangingEntityContext constructContext) throws CMPException
  {
    String default_close_date = constructContext.DEFAULT_CLOSE_DATE;
    String default_open_date = constructContext.DEFAULT_OPEN_DATE;
    String default_init_open_date = constructContext.DEFAULT_INIT_OPEN_DATE;
    String matching_criteria = constructContext.MATCHING_CRITERIA;
    String type2MatchCurrentOnly = constructContext.TYPE2_MATCH_CURRENT_ONLY;

    // Only the exact value "NO" falls back to the type-one flow. Every other value builds the join
    // below, and only "YES" adds the open-record condition.
    if (type2MatchCurrentOnly.equals("NO"))
      return removeTypeOne(constructContext);

    // Collects attributes under their connection matching names; at the end only the names that
    // the context's attribute contexts ask for are copied into the result.
    Hashtable lookup = new Hashtable();

    // Table
    String tgt_name = getTableName(constructContext);
    String tgtBoundName = constructContext.TGT_NAME;
    // The operator takes its name from getTableName but is bound to TGT_NAME, so both names can
    // differ.
    WBMapOperator tgt_table = createUnboundComponent(tgt_name,"oracle.wh.service.impl.mapping.component.Table");
    pushDimensionLoadingHints(tgt_table);
    // Records the read table as the current target operator; this is overwritten with the load
    // table further down.
    constructContext.TGT_OPERATOR_NAME = tgt_table.getPhysicalName();
    tgt_table.setBoundName(tgtBoundName);

    // add the dimension key column to a copy of the context
    SlowlyChangingEntityContext sourceContext = constructContext;
    // When a star dimension key column is set, a cloned context gets an extra attribute context
    // for it, so the table receives that column without adding it directly to the caller's
    // context.
    if (constructContext.STAR_DIMENSION_KEY_COLUMN != null && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0)
    {
      sourceContext = constructContext.cloneContext();
      SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
      sourceContext.addAttributeContext(dimKeyContext);
    }
    
    // Creates the table's attributes from the context, including the dimension key column if it
    // was added.
    cloneTypedParamsFromContext(sourceContext, tgt_table.getAttributeGroups(3)[0]);

    // The clone is a different object only when a dimension key was added; the new attribute
    // contexts are then copied back so that later lookups in constructContext find the new
    // attribute.
    if (sourceContext != constructContext)
    {
      // propagate the temporary context back to the original context
      propagateAttributeContext(sourceContext, constructContext);
    }

    // Starts as the read table and is replaced by the filter when one is built; its group 3
    // attributes feed the join.
    WBMapOperator upstream = tgt_table;
    WBMapAttribute[] all_params = tgt_table.getAttributeGroups(3)[0].getAttributes();

    StringBuffer bf = new StringBuffer();

    WBMapAttributeGroup tgtTableGroup = tgt_table.getAttributeGroups(3)[0];
    WBMapAttribute[] dim_key_params = constructContext.getTypedParams(tgtTableGroup.getAttributes(), "STAR_DIMENSION_KEY");    
    boolean hasDimKey = (dim_key_params != null && dim_key_params.length > 0);
    WBMapAttribute[] surrogateKeyAttribs = constructContext.getTypedParams(tgtTableGroup.getAttributes(), "TGT_SURROGATE_KEY");
    boolean hasSurrogateKey = surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;

    // The filter is built only when a TGT_SURROGATE_KEY column exists. Without one, the table
    // feeds the join directly.
    if (hasSurrogateKey)
    {
      // keep only rows whose surrogate key is set and, if present, equals the dimension key
      WBMapOperator src_filter = createUnboundComponent("EXTRACT_CURRENT_SET","oracle.wh.service.impl.mapping.component.Filter"); 
      try
      {
        for (int i=0; i<all_params.length; i++)
        {
          all_params[i].connectTo(src_filter.getAttributeGroups(3)[0]);
        }
      }
      catch (WBConnectionFailureException exp)
      {
        // A failed connection is printed and passed on, so no half-connected filter is used.
        exp.printStackTrace();
        throw exp;
      }
      // Copies the attribute types onto the filter's attributes, so the typed lookups just below
      // resolve against the filter and not the table.
      propagateTypedParams(constructContext, tgt_table.getAttributeGroups(3)[0].getAttributes(), src_filter.getAttributeGroups(3)[0].getAttributes());

      WBMapAttributeGroup tgt_group = src_filter.getAttributeGroups(3)[0];
      dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");    
      surrogateKeyAttribs = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_SURROGATE_KEY");    
      // bf is empty at this point, so no leading AND is written. With both keys present the
      // condition reads "dimKey = sk AND sk IS NOT NULL"; otherwise it is only "sk IS NOT NULL".
      if (hasDimKey && hasSurrogateKey)
      {
        if (bf.length()>0) bf.append(" AND ");
        bf.append (dim_key_params[0].getExpressionEscape() + " = " + surrogateKeyAttribs[0].getExpressionEscape());
      }
      if (hasSurrogateKey)
      {
        if (bf.length()>0) bf.append(" AND ");
        bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
      }
      WBMapHelper.setExpressionProperty(src_filter, "FILTER_CONDITION", new WBMapExpression(src_filter, bf.toString()));
      upstream = src_filter;
    }

    // Join
    WBMapOperator src_join = createUnboundComponent("INPUT_ROW","oracle.wh.service.impl.mapping.component.Join"); 
    WBMapOperator load_tgt_table = null;
    cloneTypedParamsFromContext(constructContext, src_join.getAttributeGroups(1)[0]);
    try
    {
      WBMapAttribute[] params = upstream.getAttributeGroups(3)[0].getAttributes();
      SlowlyChangingAttributeContext attrContext = null;
      for (int i=0; i<params.length; i++)
      {
        // The context is looked up on the upstream attribute before connecting, then attached to
        // each attribute the connection creates, so typed lookups such as TGT_MATCH work on the
        // join.
        attrContext = constructContext.getContextForAttribute(params[i]);
        params[i].connectTo(src_join.getAttributeGroups(1)[1]);

        // associate the newly connected join attributes with the same context
        WBMappable[] connectedParams = params[i].getConnectedMappable(2);
        for (int j=0; j<connectedParams.length; j++)
          constructContext.associateAttributeToContext((WBMapAttribute) connectedParams[j], attrContext);
      }

      // now change the matching context to SRC_*
      params = src_join.getAttributeGroups(1)[0].getAttributes();
      // Switches the source-side attributes to SRC_* types, which keeps them apart from the TGT_*
      // attributes on group 1.
      changeContextToSourceType(constructContext, params);

      // add the match type constraints to join

      WBMapAttributeGroup src_group = src_join.getAttributeGroups(1)[0];
      src_group.setLogicalName("SRC");
      
      WBMapAttributeGroup tgt_group = src_join.getAttributeGroups(1)[1];
      tgt_group.setLogicalName("TGT");

      WBMapAttribute[] src_match_params = constructContext.getTypedParams(src_group.getAttributes(), "SRC_MATCH");
      WBMapAttribute[] tgt_match_params = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_MATCH");
      WBMapAttribute[] tgt_exp_params = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_END_DATE");

      WBMapAttributeGroup out_group = src_join.getAttributeGroups(2)[0];

      WBMapAttribute[] src_group_params = src_group.getAttributes();
      WBMapAttribute[] tgt_group_params = tgt_group.getAttributes();
      // rename tgt_group_params
      renameParams(tgt_group_params);
      giveAttributesUniqueNames(out_group);

      // copy over join params from context
      propagateJoinParams(constructContext, (Join) src_join.getDefaultDelegate());

      // construct matching conditions
      bf = new StringBuffer();
      String match_op = " = ";
      
      // Pairs source and target match attributes by index, so tgt_match_params needs at least as
      // many entries as src_match_params. Two match columns give "t1 = s1 AND t2 = s2". No match
      // columns give an empty condition.
      for (int i=0; i<src_match_params.length; i++)
      {
        bf.append(tgt_match_params[i].getExpressionEscape() + match_op + src_match_params[i].getExpressionEscape());
        if (i+1 < src_match_params.length)
          bf.append(" AND ");
      }
      if (type2MatchCurrentOnly.equals("YES"))
      {
        WBMapAttribute[] src_eff_params = constructContext.getTypedParams(src_group.getAttributes(), "SRC_START_DATE");
        WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_START_DATE");
        if (tgt_exp_params == null || tgt_exp_params.length==0 || tgt_eff_params == null || tgt_eff_params.length==0)
        {
          // Logs message 5000 with the target name when the end date or start date is missing, and
          // keeps the join condition without the open-record clause.
          getLogger().addMessage(1,5000,new String[] {constructContext.TGT_NAME});
        }
        else
        {
          String openCondition = constructContext.getOpenCondition(tgt_eff_params[0],tgt_exp_params[0],src_eff_params); 
          // Example: "t1 = s1 AND (tStart IS NULL OR (open))". Target rows with no start date
          // match as well.
          bf.append(" AND (" + tgt_eff_params[0].getExpressionEscape() + " IS NULL OR ("+openCondition+"))");
        }
      }

      WBMapHelper.setExpressionProperty(src_join, "JOIN_CONDITION", new WBMapExpression(src_join, bf.toString()));

      params = src_join.getAttributeGroups(2)[0].getAttributes();

      // now connect the join to the Expression operator
      //
      // Expression
      //
      WBMapOperator tgt_expr = createUnboundComponent("UPDATE_DELTA_ROW","oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");
      WBMapAttributeGroup update_delta_group = tgt_expr.getAttributeGroups(1)[0];
      WBMapAttributeGroup update_delta_out_group = tgt_expr.getAttributeGroups(2)[0];
      cloneTypedParamsFromContext(constructContext, tgt_expr.getAttributeGroups(2)[0]);

      attrContext = null;
      // connect the join operators to the Expression
      for (int i=0; i<params.length; i++)
      {
        params[i].connectTo(tgt_expr.getAttributeGroups(1)[0]);
        WBMappable [] connectedParams = params[i].getConnectedMappable(2);
        attrContext = constructContext.getContextForAttribute(params[i]);
        // An output without a context is reported and stays unassociated, so the per-attribute
        // loop below skips it too.
        if (attrContext == null)
        {
          System.err.println("Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
        }
        else
        {
          for (int j=0; j<connectedParams.length; j++)
            constructContext.associateAttributeToContext((WBMapAttribute) connectedParams[j], attrContext);
        }
      }

      // map the rows now and connect to the table

      WBMapAttributeGroup grp = tgt_expr.getAttributeGroups(1)[0];

      WBMapAttribute[] src_params = grp.getAttributes();
      WBMapAttribute[] src_id_params = constructContext.getTypedParams(src_params, "SRC_SURROGATE_KEY");
      WBMapAttribute[] tgt_id_params = constructContext.getTypedParams(src_params, "TGT_SURROGATE_KEY");
      WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams(src_params, "TGT_START_DATE");
      WBMapAttribute[] src_any = constructContext.getTypedParams(src_params, "SRC_ANY");
      WBMapAttribute[] tgt_not_load_params = constructContext.getTypedParams(src_params, "TGT_NOT_LOAD");
      WBMapAttribute[] tgt_load_params = constructContext.getTypedParams(src_params, "TGT_ANY");
      WBMapAttribute[] tgt_trigger = constructContext.getTypedParams(src_params, "TGT_TRIGGER");
      tgt_exp_params = constructContext.getTypedParams(src_params, "TGT_END_DATE");
      WBMapAttribute[] tgt_key_params = constructContext.getTypedParams(src_params, "TGT_NATURAL_KEY");
      WBMapAttribute[] src_trigger = constructContext.getTypedParams(src_params, "SRC_TRIGGER");

      params = tgt_expr.getAttributeGroups(2)[0].getAttributes();

      attrContext = null;
      for (int i=0; i<params.length; i++)
      {
        bf = new StringBuffer();
        attrContext = constructContext.getContextForAttribute(params[i]);
        if (attrContext == null)
        {
          System.err.println("Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
        }
        else
        {
          // Each output gets its expression by type. Surrogate key and start date take the first
          // target attribute of that type. A natural key takes the target key whose REF_NAME
          // matches. The end date becomes the DEFAULT_OPEN_DATE text itself. TGT_NOT_LOAD and all
          // other types take the target column with the same logical name.
          if (attrContext.isOfType("TGT_SURROGATE_KEY"))
          {
            bf.append(tgt_id_params[0].getExpressionEscape());
          }
          else if (attrContext.isOfType("TGT_NATURAL_KEY"))
          {
            boolean found = false;
            for (int j=0; j<tgt_key_params.length; j++)
            { 
              SlowlyChangingAttributeContext tgtAttrCtx = constructContext.getContextForAttribute(tgt_key_params[j]);
              if (this.isColumnNameEqual(tgtAttrCtx.REF_NAME, attrContext.REF_NAME))
              {
                bf.append(tgt_key_params[j].getExpressionEscape());
                found = true;
                break;
              }
            }
            if (!found)
            {
              // When no natural key matches, bf stays empty, so the attribute gets an empty
              // expression after the error is printed.
              System.err.println("SlowlyChangingEntityHelper: " + params[i].getLogicalName() + " not found!");
            }
          }
          else if (attrContext.isOfType("TGT_END_DATE"))
          {
            bf.append(default_open_date);
          }
          else if (attrContext.isOfType("TGT_START_DATE"))
          {
            bf.append(tgt_eff_params[0].getExpressionEscape());
          }
          else if (attrContext.isOfType("TGT_NOT_LOAD"))
          {
            boolean found = false;
            for (int j=0; j<tgt_not_load_params.length; j++)
            { 
              if (this.isColumnNameEqual(tgt_not_load_params[j].getLogicalName(), params[i].getLogicalName()))
              {
                bf.append(tgt_not_load_params[j].getExpressionEscape());
                found = true;
                break;
              }
            }
            if (!found)
            {
              System.err.println("SlowlyChangingEntityHelper: " + params[i].getLogicalName() + " not found!");
            }
          }
          else
          {
            boolean found = false;
            for (int j=0; j<tgt_load_params.length; j++)
            { 
              if (this.isColumnNameEqual(tgt_load_params[j].getLogicalName(), params[i].getLogicalName()))
              {
                bf.append(tgt_load_params[j].getExpressionEscape());
                found = true;
                break;
              }
            }
            if (!found)
            {
              System.err.println("SlowlyChangingEntityHelper: " + params[i].getLogicalName() + " not found!");
            }
          }
          // Every attribute that has a context gets an expression, even when no match was found
          // and bf is empty.
          params[i].setExpression(new WBMapExpression(tgt_expr, bf.toString()));
        }
      }
      //
      // new target table for update and insert
      //
      load_tgt_table = createUnboundComponent(tgt_name,"oracle.wh.service.impl.mapping.component.Table");
      load_tgt_table.setBoundName(tgtBoundName);
      constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();

      cloneTypedParamsFromContext(constructContext, load_tgt_table.getAttributeGroups(3)[0]);

      WBMapAttribute load_params[] = tgt_expr.getAttributeGroups(2)[0].getAttributes();
      all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();
      // get all the constant types populated
      WBMapAttribute[] id_params = constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
      WBMapAttribute[] exp_params = constructContext.getTypedParams(all_params, "TGT_END_DATE");
      tgt_key_params = constructContext.getTypedParams(all_params, "TGT_NATURAL_KEY");
      tgt_trigger = constructContext.getTypedParams(all_params, "TGT_TRIGGER");
      // Connects by position. The expression outputs and the table attributes were both created by
      // cloneTypedParamsFromContext from the same context, so index i is taken to be the same
      // column on both.
      for (int param_seq=0; param_seq<load_params.length; param_seq++)
      {
        // The surrogate key column is not loaded directly. Its value goes to an extra MATCHING
        // attribute bound to the same column, which is used only to match rows on update.
        if (id_params.length == 0 || all_params[param_seq] != id_params[0])
        {
          load_params[param_seq].connectTo(all_params[param_seq]);
        }
        else
        {
          tgt_id_params = constructContext.getTypedParams(src_join.getAttributeGroups(1)[0].getAttributes(), "SRC_SURROGATE_KEY");
          // Puts the load table's surrogate key attribute into lookup under the name of the join's
          // source surrogate key.
          lookup.put(getConnectionMatchingName(tgt_id_params[0]), all_params[param_seq]);
          
          // the surrogate key is matched through an extra MATCHING attribute instead of being loaded
          WBMapAttribute matching = load_tgt_table.getAttributeGroups(3)[0].createAttribute("MATCHING");
          matching.setBoundName(getBindingColumnName(id_params[0]));
          load_params[param_seq].connectTo(matching);
          setPropertyValue(matching, "LOAD_COLUMN_WHEN_INSERTING_ROW", "NO");
          setPropertyValue(matching, "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
          setPropertyValue(matching, "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");          
        }
      }

      // With no constraint matching, the target matches rows only by the per-column
      // MATCH_COLUMN_WHEN_UPDATING_ROW flags set below.
      setPropertyValue(load_tgt_table, "LOADING_TYPE", "UPDATE");
      setPropertyValue(load_tgt_table, "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
      // Every column loads on insert and none match. A column updates unless it is TGT_NOT_LOAD.
      for (int i=0; i<all_params.length; i++)
      {
        SlowlyChangingAttributeContext attrCtx = constructContext.getContextForAttribute(all_params[i]);
        setPropertyValue(all_params[i], "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");
        if (attrCtx.isOfType("TGT_NOT_LOAD"))
        {
          setPropertyValue(all_params[i], "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");          
        }
        else
        {
          setPropertyValue(all_params[i], "LOAD_COLUMN_WHEN_UPDATING_ROW", "YES");          
        }
        setPropertyValue(all_params[i], "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");          
      }      
      // The surrogate key loads only on insert, which leaves the MATCHING attribute as the only
      // match column.
      if (id_params.length > 0)
      {
        setPropertyValue(id_params[0], "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");          
        setPropertyValue(id_params[0], "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");          
        setPropertyValue(id_params[0], "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");          
      }
    }
    catch (WBConnectionFailureException exp)
    {
      // A connection failure is printed and passed on instead of returning a half-built flow.
      exp.printStackTrace();
      throw exp;
    }

    all_params = src_join.getAttributeGroups(1)[0].getAttributes();
    WBMapAttribute[] surrogate_params = constructContext.getTypedParams(all_params, "SRC_SURROGATE_KEY");

    // create source attribute Context
    for (int i=0; i<all_params.length; i++)
    {
      // Adds every source-side join attribute but the surrogate key, which keeps the load table
      // attribute put above, to lookup under its connection matching name.
      if (!Arrays.asList(surrogate_params).contains(all_params[i]))
        lookup.put(getConnectionMatchingName(all_params[i]), all_params[i]);
    }
    Hashtable outputContext = new Hashtable();
    WBMapOperator[] load_tgt_table_list = new WBMapOperator[1];
    load_tgt_table_list[0] = load_tgt_table;
    // The load table goes into the result as a one-element operator array.
    outputContext.put("OWB$$$_LOAD_TARGET_KEY", load_tgt_table_list);
    int attrCount = constructContext.getAttributeCount();
    SlowlyChangingAttributeContext attrContext = null;
    // Only attribute contexts whose matching name is found in lookup produce an entry, and each
    // entry is keyed by the found attribute's own matching name.
    for (int i=0; i<attrCount; i++)
    {
      attrContext = constructContext.getAttributeContext(i);
      WBMapAttribute out_column = (WBMapAttribute) lookup.get(attrContext.getConnectionMatchingName());
      if (out_column != null)
      {
        outputContext.put(getConnectionMatchingName(out_column), out_column);
      }
    }
    return outputContext;
  }

  /*
   * Builds the mapping operators that delete from or read from a slowly changing dimension or cube
   * table. Each public method creates an unbound Table operator bound to the context's target name
   * and clones the context's typed parameters onto its attribute group. Extract paths may then route
   * rows through a Filter, and the AW path may route them through a SetOperation union with a
   * staging view. Every method ends the same way: it indexes the final attributes by connection
   * matching name and returns a Hashtable from each attribute context's matching name to its
   * attribute, plus the operator under a reserved key.
   */

    /**
     * Builds a delete-mode Table operator and returns its usable attributes, so rows are deleted
     * by matching on the TGT_MATCH columns only.
     */
    public Hashtable removeTypeOne(SlowlyChangingEntityContext constructContext) throws CMPException {
        // ISAW must be a non-null Boolean; unboxing a null throws before the AW check.
        Boolean isAW = constructContext.ISAW;
        if (isAW.booleanValue())
            throw new CMPException("Internal Error: cannot invoke remove on an AW");

        // get table name
        String tgt_name = getTableName(constructContext);

        String tgtBoundName = constructContext.TGT_NAME;

        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");
        // Writes the new operator's physical name back into the context, a side effect the caller
        // can see after this returns.
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);
        // Typed parameters must be cloned onto the first output group before any getTypedParams
        // lookup, since the lookups below read that group's attributes.
        cloneTypedParamsFromContext(constructContext,
                                    load_tgt_table.getAttributeGroups(3)[0]);
        WBMapAttribute[] all_params =
            load_tgt_table.getAttributeGroups(3)[0].getAttributes();
        // look up typed params

        WBMapAttribute[] ignore_params = constructContext.getTypedParams(all_params, "TGT_NOT_LOAD");
        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
        WBMapAttribute[] match_params = constructContext.getTypedParams(all_params, "TGT_MATCH");

        // Every column is first set to NO so that the next loop leaves YES on exactly the
        // TGT_MATCH columns; swapping the loops would reset the matches to NO.
        for (int i = 0; i < all_params.length; i++) {
            setPropertyValue(all_params[i], "MATCH_COLUMN_WHEN_DELETING_ROW", "NO");
        }
        for (int i = 0; i < match_params.length; i++) {
            setPropertyValue(match_params[i], "MATCH_COLUMN_WHEN_DELETING_ROW", "YES");
        }

        // TGT_NOT_LOAD columns are detached from their own group, so they take no part in the
        // delete and cannot appear in the result.
        for (int i = 0; i < ignore_params.length; i++) {
            ignore_params[i].getAttributeGroup().removeAttribute(ignore_params[i]);
        }

        // The delete matches on the column flags set above, not on table constraints.
        setPropertyValue(load_tgt_table, "LOADING_TYPE", "DELETE");
        setPropertyValue(load_tgt_table, "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");

        Hashtable lookup = new Hashtable();

        // Re-read after removal, because the earlier array still holds the detached attributes.
        all_params =
                load_tgt_table.getAttributeGroups(3)[0].getAttributes();

        // If two attributes share a matching name, the later one wins.
        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // Here the operator is wrapped in a one-element array; the extract methods store it
        // directly under a different key.
        outputContext.put("OWB$$$_LOAD_TARGET_KEY",new WBMapOperator[] {load_tgt_table});

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);

            // Attribute contexts with no surviving attribute, such as TGT_NOT_LOAD columns, are
            // skipped without warning.
            WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.getConnectionMatchingName());
            if (out_column != null) {
                outputContext.put(getConnectionMatchingName(out_column), out_column);
            }
        }

        return outputContext;
    }

    /**
     * Type three reads the target the same way type one does, including the AW branch.
     */
    public Hashtable extractTypeThree(SlowlyChangingEntityContext constructContext) throws CMPException {
        return extractTypeOne(constructContext);
    }

    /**
     * Reads a type two target, optionally keeping only the current version of each row through a
     * CURRENT_SET filter. Unlike the type one path it applies extraction hints and leaves
     * TGT_OPERATOR_NAME unchanged.
     */
    public Hashtable extractTypeTwo(SlowlyChangingEntityContext constructContext) throws CMPException {
        // get table name

        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;

        WBMapOperator src_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");
        src_table.setBoundName(tgtBoundName);
        pushDimensionExtractionHints(src_table);

        // construct type attribute contexts
        SlowlyChangingEntityContext sourceContext = constructContext;
        SlowlyChangingAttributeContext[] starDimKeyContexts = constructContext.getAttributeContextsOfType("STAR_DIMENSION_KEY") ;
        // A dimension-key attribute is added only when none is typed yet and a key column is
        // named. It goes on a clone, so constructContext gains it only through
        // propagateAttributeContext.
        if ((starDimKeyContexts == null || starDimKeyContexts.length == 0) && 
            constructContext.STAR_DIMENSION_KEY_COLUMN != null && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0) {
            sourceContext = constructContext.cloneContext();
            SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
            sourceContext.addAttributeContext(dimKeyContext);
        }

        // The clone, when there is one, supplies the typed parameters, so the added key column
        // also becomes a table attribute.
        cloneTypedParamsFromContext(sourceContext,
                                    src_table.getAttributeGroups(3)[0]);
        if (sourceContext != constructContext) {
            propagateAttributeContext(sourceContext, constructContext);
        }

        // Key reconciliation against the level group runs only for dimensions, not cubes.
        if (!this.isCube()) {
            WBMapAttributeGroup levelGroup = constructContext.getLevelGroup();  
            this.reconcileKeys(levelGroup, src_table);
        }
        
        WBMapAttribute[] all_params =
            src_table.getAttributeGroups(3)[0].getAttributes();

        // Must be non-null; .equals is called on it directly, and only the exact value YES enables
        // date filtering.
        String type2MatchCurrentOnly = constructContext.TYPE2_MATCH_CURRENT_ONLY;
        WBMapAttributeGroup srcTableGroup =
            src_table.getAttributeGroups(3)[0];
        
        // set up dimension key params.
        WBMapAttribute[] dim_key_params =
            constructContext.getTypedParams(srcTableGroup.getAttributes(),
                                            "STAR_DIMENSION_KEY");        
        // Computed on the table's attributes; the filter branch re-reads the arrays from the
        // filter but keeps these flags.
        boolean hasDimKey = dim_key_params != null && dim_key_params.length > 0;
        
        // Get surrogate key attribute.  If one is found, rows are filtered on it.
        WBMapAttribute[] surrogateKeyAttribs =
            constructContext.getTypedParams(srcTableGroup.getAttributes(),
                                            "TGT_SURROGATE_KEY");        
        boolean hasSurrogateKey =
            surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;
        
        // If filter is required, insert filter set
        if (type2MatchCurrentOnly.equals("YES") || hasSurrogateKey) {
            WBMapOperator src_filter =
                createUnboundComponent("CURRENT_SET", "oracle.wh.service.impl.mapping.component.Filter");

            // The try wraps the whole loop, so one failed connection is printed and passed on.
            try {
                for (int i = 0; i < all_params.length; i++)
                    all_params[i].connectTo(src_filter.getAttributeGroups(3)[0]);
            } catch (WBConnectionFailureException exp) {
                exp.printStackTrace();
                throw exp;
            }

            // Types are copied onto the filter's attributes so the typed lookups below find the
            // filter's attributes rather than the table's.
            propagateTypedParams(constructContext,
                                 src_table.getAttributeGroups(3)[0].getAttributes(),
                                 src_filter.getAttributeGroups(3)[0].getAttributes());

            WBMapAttributeGroup tgt_group =
                src_filter.getAttributeGroups(3)[0];
            
            // Re-read on the filter group so the condition names the filter's input attributes.
            dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");
            surrogateKeyAttribs = constructContext.getTypedParams(tgt_group.getAttributes(),
                                                                  "TGT_SURROGATE_KEY");


            StringBuffer bf = new StringBuffer();

            if (type2MatchCurrentOnly.equals("YES")) {
                WBMapAttribute[] tgt_exp_params =
                    constructContext.getTypedParams(tgt_group.getAttributes(),
                                                    "TGT_END_DATE");
                WBMapAttribute[] tgt_eff_params =
                    constructContext.getTypedParams(tgt_group.getAttributes(),
                                                    "TGT_START_DATE");
                // Both start and end date attributes are needed for the open-row condition; if
                // either is missing a message is logged and the date part is left out, without
                // failing.
                if (tgt_exp_params == null || tgt_exp_params.length == 0 || tgt_eff_params == null ||
                    tgt_eff_params.length == 0) {
                    getLogger().addMessage(1, 5000, new String[] {constructContext.TGT_NAME });
                } else {

                    String openCondition =
                        constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0],
                                                          null);
                    // Parenthesized so the AND terms appended next cannot bind into it.
                    bf.append("(" + openCondition + ")");
                }
            }
            // Each term is joined with AND only when something precedes it, so no leading AND
            // appears.
            if (hasDimKey && hasSurrogateKey) {
                if (bf.length() > 0)
                    bf.append(" AND ");
                bf.append(dim_key_params[0].getExpressionEscape() + " = " +
                                 surrogateKeyAttribs[0].getExpressionEscape());
            }            
            
            if (hasSurrogateKey) {
                if (bf.length() > 0)
                    bf.append(" AND ");
                bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
            }
            
            // Example with YES, dim key D, surrogate key S and both dates: (open) AND D = S AND S
            // IS NOT NULL. With YES but no dates and no surrogate key the condition is empty.
            WBMapHelper.setExpressionProperty(src_filter, "FILTER_CONDITION",
                                                  new WBMapExpression(src_filter, bf.toString()));

            // From here the result attributes come from the filter, not from the table.
            all_params =
                    src_filter.getAttributeGroups(3)[0].getAttributes();
        }

        Hashtable lookup = new Hashtable();

        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // The table operator itself, not the filter, goes under the reserved key.
        outputContext.put("OWB$$$_EXTRACT_SOURCE_KEY",src_table);

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.getConnectionMatchingName());
            if (out_column != null) {
                outputContext.put(getConnectionMatchingName(out_column), out_column);
            }
        }

        return outputContext;
    }

    /**
     * Reads a type one target, keeping rows with a non-null surrogate key when one exists. ISAW
     * and IS_DIMENSION must both be non-null; AW dimensions take the separate union-capable path.
     */
    public Hashtable extractTypeOne(SlowlyChangingEntityContext constructContext) throws CMPException {
        Boolean isAW = constructContext.ISAW;
        Boolean isDimension = constructContext.IS_DIMENSION;
        // AW dimensions are extracted separately
        if (isAW.booleanValue() && isDimension.booleanValue())
            return this.extractTypeOneAW(constructContext);

        // get table name

        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;

        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");
        // Records the physical name in the context, as the delete path does.
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);
        // Loading hints are pushed here, even though this path extracts.
        pushDimensionLoadingHints(load_tgt_table);
        
        // construct type attribute contexts
        SlowlyChangingEntityContext sourceContext = constructContext;
        // Same dimension-key handling as the type two path: the key is added to a clone only when
        // none is typed and a column name is given.
        SlowlyChangingAttributeContext[] starDimKeyContexts = constructContext.getAttributeContextsOfType("STAR_DIMENSION_KEY") ;
        if ((starDimKeyContexts == null || starDimKeyContexts.length == 0) && 
            constructContext.STAR_DIMENSION_KEY_COLUMN != null && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0) {
            sourceContext = constructContext.cloneContext();
            SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
            sourceContext.addAttributeContext(dimKeyContext);
        }

        cloneTypedParamsFromContext(sourceContext,
                                    load_tgt_table.getAttributeGroups(3)[0]);
        if (sourceContext != constructContext) {
            propagateAttributeContext(sourceContext, constructContext);
        }
        
                          
        if (!this.isCube()) {
            WBMapAttributeGroup levelGroup = constructContext.getLevelGroup();
            this.reconcileKeys(levelGroup, load_tgt_table);            
        }

        WBMapAttribute[] all_params =
            load_tgt_table.getAttributeGroups(3)[0].getAttributes();        
        
        // set up dimension key params.
        WBMapAttributeGroup tgtTableGroup =
            load_tgt_table.getAttributeGroups(3)[0];
        WBMapAttribute[] dim_key_params =
            constructContext.getTypedParams(tgtTableGroup.getAttributes(), "STAR_DIMENSION_KEY");
        boolean hasDimKey = dim_key_params != null && dim_key_params.length > 0;            
        
        // Get surrogate key attribute.  If one is found, rows are filtered on it.
        WBMapAttribute[] surrogateKeyAttribs =
            constructContext.getTypedParams(tgtTableGroup.getAttributes(),
                                            "TGT_SURROGATE_KEY");
        boolean hasSurrogateKey =
            surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;
        
        // Unlike type two there is no date test, so the filter exists only to drop rows without a
        // surrogate key.
        if (hasSurrogateKey) {
            WBMapOperator src_filter =
                createUnboundComponent("EXTRACT_CURRENT_SET", "oracle.wh.service.impl.mapping.component.Filter");

            // A connection failure is printed and passed on, as in the type two path.
            try {
                for (int i = 0; i < all_params.length; i++)
                    all_params[i].connectTo(src_filter.getAttributeGroups(3)[0]);
            } catch (WBConnectionFailureException exp) {
                exp.printStackTrace();
                throw exp;
            }

            // Types moved to the filter's attributes so the re-reads below return filter
            // attributes.
            propagateTypedParams(constructContext,
                                 load_tgt_table.getAttributeGroups(3)[0].getAttributes(),
                                 src_filter.getAttributeGroups(3)[0].getAttributes());

            WBMapAttributeGroup tgt_group =
                src_filter.getAttributeGroups(3)[0];
            
            dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");
            surrogateKeyAttribs = constructContext.getTypedParams(tgt_group.getAttributes(),
                                                                  "TGT_SURROGATE_KEY");


            StringBuffer bf = new StringBuffer();

            // We only reach here if we know we have a surrogate key.
            if (hasDimKey && hasSurrogateKey) {
                bf.append(dim_key_params[0].getExpressionEscape() + " = " +
                                 surrogateKeyAttribs[0].getExpressionEscape());
            }            
            
            if (hasSurrogateKey) {
                if (bf.length() > 0)
                    bf.append(" AND ");
                bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
            }
            
            // Example: with dim key D and surrogate key S the condition is D = S AND S IS NOT
            // NULL; without a dim key it is just S IS NOT NULL.
            WBMapHelper.setExpressionProperty(src_filter, "FILTER_CONDITION",
                                                  new WBMapExpression(src_filter, bf.toString()));

            // The filter's attributes become the result source.
            all_params = tgt_group.getAttributes();
        }

        Hashtable lookup = new Hashtable();

        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // The table operator goes under the reserved key even when a filter sits in front of it.
        outputContext.put("OWB$$$_EXTRACT_SOURCE_KEY",load_tgt_table);

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);
            String matchingName = attrContext.getConnectionMatchingName();
            WBMapAttribute out_column = (WBMapAttribute)lookup.get(matchingName);
            if (out_column != null) {
                String connectionMatchingName = getConnectionMatchingName(out_column);
                outputContext.put(connectionMatchingName, out_column);
            }
            else {
                // Unmatched contexts are reported on stderr and skipped rather than failing the
                // build.
                System.err.println("INTERNAL WARNING: SlowlyChangingEntityHelper.extractTypeOne: Cannot find output attribute for matching name: " + matchingName);
            }
        }
        return outputContext;
    }

    /**
     * AW dimension read: uses TGT_NAME directly as table name and bound name. If the level has a
     * staging view, it unions the table with a clone of that view and returns the union's output
     * attributes.
     */
    public Hashtable extractTypeOneAW(SlowlyChangingEntityContext constructContext) throws CMPException {

        Hashtable attrToContext = new Hashtable();

        // get table name
        String tgt_name = constructContext.TGT_NAME;

        // Table name and bound name are both the raw TGT_NAME, not getTableName's result.
        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name, "oracle.wh.service.impl.mapping.component.Table");

        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgt_name);
        pushDimensionLoadingHints(load_tgt_table);
        cloneTypedParamsFromContext(constructContext,
                                    load_tgt_table.getAttributeGroups(3)[0]);

        WBMapAttribute[] all_params =
            load_tgt_table.getAttributeGroups(3)[0].getAttributes();

        // if the level has a staging view, handle union with it
        String level = constructContext.LVL_NAME;
        WBMapOperator parentView = null;
        // Looked up by the full LVL_NAME; no entry means the plain table attributes are returned.
        parentView = (WBMapOperator)m_levelStageView.get(level);
        if (parentView != null) {
            // CLONE parentView
            parentView = this.cloneView(parentView);
            
            // union the tables
            WBMapOperator unionOp =
                createUnboundComponent(tgt_name + "_XXX",
                                       "oracle.wh.service.impl.mapping.component.setoperation.SetOperation");

            // The table's output group feeds the union's first input group.
            WBMapAttributeGroup inGrp =
                unionOp.getAttributeGroups(1)[0];
            WBMapAttributeGroup outGrp =
                load_tgt_table.getAttributeGroups(3)[0];
            // The table's attributes flow into this input through a group-level connection; the
            // view's second input is wired attribute by attribute below.
            outGrp.connectTo(inGrp);

            // The second input group receives the cloned view, its output group taken below.
            inGrp = unionOp.getAttributeGroups(1)[1];
            outGrp =
                    parentView.getAttributeGroups(3)[0];

            // LVL_NAME has the form object.level; for PRODUCTS.BRAND the text after the dot gives
            // BRAND. Without a dot indexOf returns -1 and substring(0) keeps the whole name.
            int dot = level.indexOf(".");
            //Strip off the dim obj name prefix for look up using level name
            String lvl = level.substring(dot+1);//this prop is as follows: dimobjectname.dimlevelname
            // Keyed by the stripped level name, unlike the staging view table; a missing entry
            // throws on keySet().
            Hashtable bndNameMap = (Hashtable)m_levelBoundName2ColMap.get(lvl);
            Iterator ii = bndNameMap.keySet().iterator();
            while (ii.hasNext()) {
                ii.next();
            }
                      
              attrToContext = new Hashtable(); 
  
              // Typed parameters are cloned onto the second input group so it has named attributes
              // to connect to.
              cloneTypedParamsFromContext(constructContext, inGrp);
  
              // connect corresponding attributes by name
              WBMapAttribute[] inAttrs = inGrp.getAttributes(); 
              Hashtable colNameMap = new Hashtable(); 
              WBMapAttribute[] outAttrs = outGrp.getAttributes();
              // View columns indexed by plain name; a duplicate name keeps the last column.
              for (int i = 0; i < outAttrs.length; i++) {
                colNameMap.put(outAttrs[i].getName(), outAttrs[i]);
              }
            
              // View columns connect to the same-named union inputs; inputs with no matching view
              // column stay unconnected, and inputs with a null name are skipped.
              for (int i = 0; i < inAttrs.length; i++)
              {
                WBMapAttribute attr = inAttrs[i];
                String name = attr.getName();
                if (name != null) {
                  WBMapAttribute outAttr = (WBMapAttribute) colNameMap.get(name);
                  if (outAttr != null)
                    outAttr.connectTo(attr);
                }
              }
            
              // The union's output group becomes the result source, and types are copied onto it
              // so typed lookups work downstream.
              WBMapAttribute[] toParams =
                  unionOp.getAttributeGroups(2)[0].getAttributes();
              propagateTypedParams(constructContext, all_params, toParams);
              all_params = toParams;

        }

        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");

        Hashtable lookup = new Hashtable();

        for (int i = 0; i < all_params.length; i++) {
            WBMapAttribute attr = all_params[i];
            String name = getConnectionMatchingName(attr);
            lookup.put(name, attr);
        }

        Hashtable outputContext = new Hashtable();
        // As in the other AW cases, the table operator, not the union, is the reserved entry.
        outputContext.put("OWB$$$_EXTRACT_SOURCE_KEY",load_tgt_table);

        // iterate through attributes of component
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        for (int i = 0; i < attrCount; i++) {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.getConnectionMatchingName());
            if (out_column != null) {
                // Keyed by the context's matching name rather than the attribute's; the lookup
                // used that same name, so the two keys agree.
                outputContext.put(attrContext.getConnectionMatchingName(), out_column);
            }
        }

        return outputContext;
    }


  /*
   * Builds the Table operators that load a slowly changing entity into a mapping and returns the
   * columns that later steps connect to. loadDirect and loadTypeOne follow the same sequence. Each
   * creates an unbound Table operator bound to the context's TGT_NAME and writes its physical name
   * back into the context. It clones the context's typed attributes into input group 3 and sets
   * per-column insert, update and match flags. It then removes TGT_NOT_LOAD columns and sets the
   * loading type. Each returns a Hashtable that maps connection matching names to output attributes,
   * plus the target operator under OWB$$$_LOAD_TARGET_KEY.
   */

    /**
     * Returns the output context described for the class; only AW entities that are not dimensions
     * leave this path early.
     */
    public Hashtable loadDirect(SlowlyChangingEntityContext constructContext, Vector subOps)
            throws CMPException
    {
        boolean insertLoad = false;

        // The insert-only sub-op changes the loading type only for cubes; dimensions are always
        // loaded with INSERT here.
        if ((subOps != null) && subOps.contains("SC_SUBOP_INSERT_LOAD"))
        {
            insertLoad = true;
        }

        // Both Boolean fields are unboxed in the test below, so the context must have them set.
        Boolean isAW = constructContext.ISAW;
        Boolean isDimension = constructContext.IS_DIMENSION;

        // AW dimensions fall through and get the same relational Table operator as non-AW
        // entities.
        if (isAW && !isDimension)
        {
            return loadDirectAW(constructContext);
        }

        WBMapAttribute[] all_params;
        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;
        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name,
                                   "oracle.wh.service.impl.mapping.component.Table");
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);
        pushDimensionLoadingHints(load_tgt_table);
        // Cloning must come before the attributes of group 3 are read, since the group is filled
        // from the context's typed params.
        cloneTypedParamsFromContext(constructContext,
                                    load_tgt_table.getAttributeGroups(3)[0]);
        all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();
        WBMapAttribute[] ignore_params =
            constructContext.getTypedParams(all_params, "TGT_NOT_LOAD");
        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
        WBMapAttribute[] match_params =
            constructContext.getTypedParams(all_params, "TGT_MATCH");

        // Sets defaults on every column: loaded on insert, updated unless LOAD_ON_INSERT_ONLY,
        // never used for matching. A column with no context is treated as updatable.
        for (int i = 0; i < all_params.length; i++)
        {
            SlowlyChangingAttributeContext attrCtx =
                constructContext.getContextForAttribute(all_params[i]);
            setPropertyValue(all_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");

            if ((attrCtx != null) && attrCtx.isOfType("LOAD_ON_INSERT_ONLY"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "YES");
            }

            setPropertyValue(all_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");
        }

        // Runs after the defaults so it can override them; reversing the loops would reset match
        // columns to non-matching. A TGT_MATCH column ends as insert YES, update NO, match YES.
        for (int i = 0; i < match_params.length; i++)
        {
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            setPropertyValue(match_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
        }

        // ignore_params was captured before any removal, so dropping attributes here does not
        // disturb the loops above.
        for (int i = 0; i < ignore_params.length; i++)
        {
            ignore_params[i].getAttributeGroup().removeAttribute(ignore_params[i]);
        }

        // Example: a cube without the insert sub-op gets UPDATE_INSERT, a cube with it gets
        // INSERT, and a dimension always gets INSERT.
        String loadType = "INSERT";

        if (!insertLoad && isCube())
        {
            loadType = "UPDATE_INSERT";
        }

        setPropertyValue(load_tgt_table, "LOADING_TYPE", loadType);
        // Rows are matched by the MATCH_COLUMN_WHEN_UPDATING_ROW flags set above, not by a table
        // constraint.
        setPropertyValue(load_tgt_table,
                         "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
        Hashtable lookup = new Hashtable();
        // Re-read after the removals so the lookup holds only columns still on the operator; if
        // two share a matching name, the later one wins.
        all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();

        for (int i = 0; i < all_params.length; i++)
        {
            lookup.put(getConnectionMatchingName(all_params[i]),
                       all_params[i]);
        }

        Hashtable outputContext = new Hashtable();
        outputContext.put("OWB$$$_LOAD_TARGET_KEY",
                          new WBMapOperator[]
                          { load_tgt_table });
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;

        // Context attributes whose column was removed (TGT_NOT_LOAD) find nothing in the lookup
        // and are left out of the result.
        for (int i = 0; i < attrCount; i++)
        {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column =
                (WBMapAttribute) lookup.get(attrContext.getConnectionMatchingName());

            if (out_column != null)
            {
                outputContext.put(getConnectionMatchingName(out_column),
                                  out_column);
            }
        }

        return outputContext;
    }

    /**
     * Takes the component's LOADING_HINT, or the default APPEND PARALLEL hint when that is empty
     * and automatic hints are on (on unless the component says otherwise). For example, with
     * neither property defined, the default is used. With automatic hints off and no hint, an
     * empty string is used. The value is written only if the table defines LOADING_HINT.
     */
    private void pushDimensionLoadingHints(WBMapOperator tgt_table)
            throws CMPException
    {
        String t_LoadingHint = "";
        boolean auto_HintEnabled = true;

        if (WBMapHelper.isPropertyDefined(m_component, "LOADING_HINT"))
        {
            t_LoadingHint =
                    WBMapHelper.getStringProperty(m_component, "LOADING_HINT");
        }

        if (WBMapHelper.isPropertyDefined(m_component,
                                          "AUTOMATIC_HINTS_ENABLED"))
        {
            auto_HintEnabled =
                    WBMapHelper.getBooleanProperty(m_component,
                                                   "AUTOMATIC_HINTS_ENABLED");
        }

        if (auto_HintEnabled && t_LoadingHint.equals(""))
        {
            t_LoadingHint = "APPEND PARALLEL (<TABLE_ALIAS>)";
        }

        if (WBMapHelper.isPropertyDefined(tgt_table, "LOADING_HINT"))
        {
            WBMapHelper.setStringProperty(tgt_table, "LOADING_HINT",
                                          t_LoadingHint);
        }
    }

    /**
     * Copies the component's EXTRACTION_HINT onto the table only when the component defines it and
     * the table defines LOADING_HINT; otherwise the table is left untouched.
     */
    private void pushDimensionExtractionHints(WBMapOperator tgt_table)
            throws CMPException
    {
        String t_ExtractionHint = "";

        if (WBMapHelper.isPropertyDefined(m_component, "EXTRACTION_HINT"))
        {
            t_ExtractionHint =
                    WBMapHelper.getStringProperty(m_component, "EXTRACTION_HINT");

            if (WBMapHelper.isPropertyDefined(tgt_table, "LOADING_HINT"))
            {
                WBMapHelper.setStringProperty(tgt_table, "EXTRACTION_HINT",
                                              t_ExtractionHint);
            }
        }
    }

    /**
     * Type one load: existing rows are overwritten in place. Any AW entity, dimension or not, is
     * delegated to loadAWTarget.
     */
    public Hashtable loadTypeOne(SlowlyChangingEntityContext constructContext,
                                 Vector subOps,
                                 WBMapAttributeGroup[] parentRefs)
            throws CMPException
    {
        boolean insertLoad = false;

        if ((subOps != null) && subOps.contains("SC_SUBOP_INSERT_LOAD"))
        {
            insertLoad = true;
        }

        Boolean isAW = constructContext.ISAW;

        if (isAW)
        {
            return loadAWTarget(constructContext);
        }

        // Records this context by level name before any operator is built.
        m_inputSrcContextTable.put(constructContext.LVL_NAME,
                                   constructContext);

        String tgt_name = getTableName(constructContext);
        boolean createStageTable = true;

        // Staging table is created only when the Table operator supports it and the component has parent refs
        if (!WBMapHelper.isPropertyDefined("oracle.wh.service.impl.mapping.component.Table",
                                           "IS_TEMP_STAGE_TABLE"))
        {
            createStageTable = false;
        }

        // A staging table needs both the IS_TEMP_STAGE_TABLE property on Table operators and at
        // least one parent reference; null and empty arrays count as none.
        if ((parentRefs == null) || (parentRefs.length == 0))
        {
            createStageTable = false;
        }

        WBMapAttributeGroup stageTableGrp = null;

        // The staging table is named after the target plus _STG, flagged as a temporary stage, and
        // gets both hints and the same typed params as the target.
        if (createStageTable)
        {
            WBMapOperator stageTable =
                createUnboundComponent(tgt_name + "_STG",
                                       "oracle.wh.service.impl.mapping.component.Table");
            WBMapHelper.setBooleanProperty(stageTable, "IS_TEMP_STAGE_TABLE",
                                           true);
            stageTableGrp = stageTable.getAttributeGroups(3)[0];
            pushDimensionLoadingHints(stageTable);
            pushDimensionExtractionHints(stageTable);
            // add all typed params
            cloneTypedParamsFromContext(constructContext, stageTableGrp);
        }

        String tgtBoundName = constructContext.TGT_NAME;
        WBMapOperator load_tgt_table =
            createUnboundComponent(tgt_name,
                                   "oracle.wh.service.impl.mapping.component.Table");
        constructContext.TGT_OPERATOR_NAME = load_tgt_table.getPhysicalName();
        load_tgt_table.setBoundName(tgtBoundName);

        WBMapAttributeGroup inputGroup =
            load_tgt_table.getAttributeGroups(3)[0];
        cloneTypedParamsFromContext(constructContext, inputGroup);

        // The stage group feeds the target's input group by matching names. inputGroup is then
        // switched to the stage group, so the returned columns come from the stage table.
        if (createStageTable)
        {
            connectGroupsUsingMatchingNames(constructContext, stageTableGrp,
                                            inputGroup, "TGT_SURROGATE_KEY");
            inputGroup = stageTableGrp;
        }

        pushDimensionLoadingHints(load_tgt_table);

        WBMapAttribute[] all_params =
            load_tgt_table.getAttributeGroups(3)[0].getAttributes();
        WBMapAttribute[] ignore_params =
            constructContext.getTypedParams(all_params, "TGT_NOT_LOAD");
        constructContext.getTypedParams(all_params, "TGT_SURROGATE_KEY");
        WBMapAttribute[] match_params =
            constructContext.getTypedParams(all_params, "TGT_MATCH");
        constructContext.getTypedParams(all_params, "TGT_START_DATE");

        // Surrogate key, start date and insert-only columns are written on insert but never
        // updated, so existing rows keep them. Every column must have an attribute context,
        // because the context is used without a null check.
        for (int i = 0; i < all_params.length; i++)
        {
            setPropertyValue(all_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");

            SlowlyChangingAttributeContext attrContext =
                constructContext.getContextForAttribute(all_params[i]);

            if (attrContext.isOfType("TGT_SURROGATE_KEY"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else if (attrContext.isOfType("TGT_START_DATE"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else if (attrContext.isOfType("LOAD_ON_INSERT_ONLY"))
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            }
            else
            {
                setPropertyValue(all_params[i],
                                 "LOAD_COLUMN_WHEN_UPDATING_ROW", "YES");
            }

            setPropertyValue(all_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "NO");
        }

        for (int i = 0; i < match_params.length; i++)
        {
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_INSERTING_ROW", "YES");
            setPropertyValue(match_params[i],
                             "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
            setPropertyValue(match_params[i],
                             "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
        }

        for (int i = 0; i < ignore_params.length; i++)
        {
            ignore_params[i].getAttributeGroup().removeAttribute(ignore_params[i]);
        }

        // Unlike loadDirect, the loading type here does not depend on the entity being a cube;
        // only the insert sub-op switches it to INSERT.
        String loadType = "UPDATE_INSERT";

        if (insertLoad)
        {
            loadType = "INSERT";
        }

        setPropertyValue(load_tgt_table, "LOADING_TYPE", loadType);
        setPropertyValue(load_tgt_table,
                         "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS");
        all_params = load_tgt_table.getAttributeGroups(3)[0].getAttributes();

        Hashtable lookup = new Hashtable();
        // Built from inputGroup, which is the stage group when staging is on, so non-key outputs
        // point at stage columns.
        all_params = inputGroup.getAttributes();

        for (int i = 0; i < all_params.length; i++)
        {
            lookup.put(getConnectionMatchingName(all_params[i]),
                       all_params[i]);
        }

        Hashtable outputContext = new Hashtable();
        outputContext.put("OWB$$$_LOAD_TARGET_KEY",
                          new WBMapOperator[]
                          { load_tgt_table });
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        // The surrogate key is read from the target operator itself, so the key output always
        // refers to the target table's column even when a stage table is used.
        WBMapAttribute tgtSurrogateIdAttr =
            constructContext.getTypedParam(load_tgt_table.getAttributes(),
                                           "TGT_SURROGATE_KEY");

        for (int i = 0; i < attrCount; i++)
        {
            attrContext = constructContext.getAttributeContext(i);

            WBMapAttribute out_column;

            // The surrogate key bypasses the lookup; every other attribute is resolved by its
            // connection matching name and skipped if absent.
            if (attrContext.isOfType("TGT_SURROGATE_KEY"))
            {
                out_column = tgtSurrogateIdAttr;
            }
            else
            {
                out_column =
                        (WBMapAttribute) lookup.get(attrContext.getConnectionMatchingName());
            }

            if (out_column != null)
            {
                outputContext.put(getConnectionMatchingName(out_column),
                                  out_column);
            }
        }

        return outputContext;
    }


  /*
   * Builds the mapping operators that load a type-2 (versioned) slowly changing entity. loadTypeTwo
   * takes the current target rows from an extract, joins them to the incoming source or runs them
   * through hierarchy versioning, optionally stages them, and splits every row into an open set and
   * a close set. Each set feeds its own expression transform, which writes the key, date and value
   * columns as SQL text. A UNION ALL then merges both sets into the target table, whose columns get
   * insert, update and match flags. getType2RecordGapInterval gives the gap between a closed
   * version's end and the next version's start, and getConstSysdateAttr caches one shared SYSDATE
   * constant.
   */

    /**
     * Builds the whole type-2 flow for constructContext and returns a Hashtable. It holds the load
     * table array under OWB$$$_LOAD_TARGET_KEY, the target extract operator under
     * OWB$$$_EXTRACT_SOURCE_KEY, the second table's surrogate key when one exists, and every
     * output attribute whose matching name belongs to an attribute context. subOps may be null. A
     * null or empty parentRefs means no parent hierarchy, which can drop the stage table. A
     * WBConnectionFailureException thrown midway is printed, and the partial result is still
     * returned.
     */
    public Hashtable loadTypeTwo(
            SlowlyChangingEntityContext constructContext,
            Vector subOps,
            WBMapAttributeGroup[] parentRefs ) throws CMPException {
        // A null subOps sets neither flag, giving an update/insert load without hierarchy
        // versioning. An insert load turns every target table's loading type into INSERT at the
        // end.
        boolean insertLoad = false;
        if( subOps != null && subOps.contains("SC_SUBOP_INSERT_LOAD") )
            insertLoad = true;
        boolean isHierarchyVersioning = false;
        // Hierarchy versioning replaces the source-target join with createHierarchyVersioning. It
        // also makes the trigger conditions in the splitter and merge transform, and the merge
        // transform's open-match condition, the constant (1 = 1).
        if( subOps != null && subOps.contains("SC_SUBOP_HIERARCHY_VERSIONING") ) {
            isHierarchyVersioning = true;
        }
        // Stays true throughout, so both delta transforms feed one SET_OPERATION, and a single
        // target table in slot 0 of load_tgt_table receives the result.
        boolean useUnionOp = true;
        WBMap map = m_component.getMap();
        // The ANSI_SQL_SYNTAX property is cleared only when the map's context holds a write lock
        // and the property exists. The join condition built below can use the (+)= outer-join
        // marker, which is not ANSI join syntax.
        if (WBAPIRegistry.getAPIFactory().hasWriteLock(m_component.getMap().getContext()) &&
            WBMapHelper.isPropertyDefined(map, "ANSI_SQL_SYNTAX")) {
            WBMapHelper.setBooleanProperty(m_component.getMap(), "ANSI_SQL_SYNTAX", false);
        }
        // These settings are read once from the context. matching_criteria picks the join
        // operator, and the default dates are SQL text pasted into the transform expressions. A
        // trimmed, case-insensitive SYSDATE among them is swapped for a constant operator
        // attribute.
        String matching_criteria = constructContext.MATCHING_CRITERIA;
        String type2MatchCurrentOnly = constructContext.TYPE2_MATCH_CURRENT_ONLY;
        String default_close_date = constructContext.DEFAULT_CLOSE_DATE;
        String default_open_date = constructContext.DEFAULT_OPEN_DATE;
        String default_init_open_date = constructContext.DEFAULT_INIT_OPEN_DATE;
        Hashtable lookup = new Hashtable();
        String tgt_name = getTableName(constructContext);
        String tgtBoundName = constructContext.TGT_NAME;
        // Slot 0 holds the table loaded with the merged rows and slot 1 a separate update table.
        // Slot 1 stays null on the union path, and the final loop skips null slots.
        WBMapOperator load_tgt_table[] = new WBMapOperator[ 2 ];
        load_tgt_table[0] = null;
        load_tgt_table[1] = null;
        WBMapAttributeGroup scInputGroup = null;

        // createCurrentTargetExtract returns the extract operator at index 0 and its output group
        // at index 1. The group feeds the join's target input, and the operator is returned to the
        // caller under OWB$$$_EXTRACT_SOURCE_KEY.
        WBMappable[] tgtExtractArray = createCurrentTargetExtract( constructContext );
        WBMapOperator src_table = (WBMapOperator)tgtExtractArray[0];
        WBMapAttributeGroup upstreamGroup = (WBMapAttributeGroup)tgtExtractArray[1];
        WBMapAttributeGroup tgt_group = upstreamGroup;

        // Set only to the surrogate key of table slot 1, so it stays null unless two target tables
        // exist. The result map gets OWB$$$_EXTRA_SURROGATE_KEY only when it is non-null.
        WBMapAttribute extraSurrogateKey = null;

        try {
            //create JOIN OPERATOR for source-target join
            WBMapOperator src_join = null;
            if( isHierarchyVersioning == false ) {
                // Input group 0 of the join receives the source attributes cloned from the context
                // and becomes scInputGroup, whose attributes later fill the lookup. Input group 1
                // receives the current target rows.
                src_join = createUnboundComponent( "INPUT_ROW", "oracle.wh.service.impl.mapping.component.Join" );
                WBMapAttributeGroup srcJoinGrp0 = src_join.getAttributeGroups(1)[0];
                WBMapAttributeGroup srcJoinGrp1 = src_join.getAttributeGroups(1)[1];
                scInputGroup = srcJoinGrp0;
                //create join parameters in join operator
                cloneTypedParamsFromContext( constructContext, srcJoinGrp0 );

                //connect tgt_table to src_join-> TGT and auto connect
                connectGroupsUsingCloning( constructContext, upstreamGroup, srcJoinGrp1 );
                // The context change runs before the typed lookups below, which select source and
                // target attributes by their SRC_ and TGT_ types.
                WBMapAttribute[] params = srcJoinGrp0.getAttributes();
                changeContextToSourceType( constructContext, params );
                srcJoinGrp0.setLogicalName( "SRC" );
                tgt_group = src_join.getAttributeGroups( 1 )[ 1 ];
                tgt_group.setLogicalName( "TGT" );

                // Match, start date and end date attributes are fetched by type from each side.
                // The match arrays are paired by index: the i-th source match attribute is
                // compared with the i-th target match attribute.
                WBMapAttribute[] src_match_params = constructContext.getTypedParams( srcJoinGrp0.getAttributes(), "SRC_MATCH" );
                WBMapAttribute[] src_eff_params = constructContext.getTypedParams( srcJoinGrp0.getAttributes(), "SRC_START_DATE" );
                WBMapAttribute[] tgt_match_params = constructContext.getTypedParams( tgt_group.getAttributes(), "TGT_MATCH" );
                WBMapAttribute[] tgt_exp_params = constructContext.getTypedParams( tgt_group.getAttributes(), "TGT_END_DATE" );
                WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams( tgt_group.getAttributes(), "TGT_START_DATE" );
                //now create the output
                WBMapAttributeGroup out_group = src_join.getAttributeGroups( 2 )[ 0 ];

                srcJoinGrp0.getAttributes();
                WBMapAttribute[] tgt_group_params = tgt_group.getAttributes();
                // Renaming and unique naming both run before getExpressionEscape is called below,
                // so the join condition text refers to the final attribute names.
                renameParams( tgt_group_params );

                //distinguish source and target parameters by giving them unique names
                giveAttributesUniqueNames( out_group );
                //create fitering expression with source to target join condition

                propagateJoinParams(
                        constructContext,
                        (Join)(src_join.getDefaultDelegate()) );

                // The join is an outer join by default. With two match pairs a and b the condition
                // reads tgtA (+)= srcA AND tgtB (+)= srcB, which keeps source rows that have no
                // target row. MATCH_BY_ATTRIBUTES switches to a plain = join. The loop counts
                // source matches and uses the same index into the target matches.
                StringBuffer bf = new StringBuffer();
                String match_op = " (+)= ";
                if(matching_criteria.equals("MATCH_BY_ATTRIBUTES") ){
                    match_op = " = ";
                }
                for (int i=0;i<src_match_params.length;i++){
                    bf.append( tgt_match_params[i].getExpressionEscape() + match_op + src_match_params[i].getExpressionEscape() );
                    if (i+1<src_match_params.length)
                        bf.append( "\n AND " );
                }

                // When both target date attributes exist, a target row joins only if its start
                // date is null or it passes the condition from getOpenCondition against the source
                // start dates. A null start date is what the outer join yields for a source row
                // with no target.
                if (tgt_exp_params != null && tgt_exp_params.length != 0 &&
                    tgt_eff_params != null && tgt_eff_params.length != 0)
                {
                    String openCondition = constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0], src_eff_params, true);
                    bf.append( "\n AND (" + tgt_eff_params[0].getExpressionEscape() + " IS NULL OR (" + openCondition + "))" );
                }
                else
                {
                    // Without start and end dates, only the match columns join, and a message
                    // carrying the target name is logged.
                    getLogger().addMessage( 1, 5000,
                                            new String[] { constructContext.TGT_NAME } );
                }
                WBMapHelper.setExpressionProperty( src_join, "JOIN_CONDITION",
                        new WBMapExpression( src_join, bf.toString() ) );
                // From here on, the join output is the upstream group that feeds the optional
                // stage table or the splitter.
                upstreamGroup = src_join.getAttributeGroups( 2 )[ 0 ];
            } else {
                //if hierarchy versioning enabled
                WBMapAttributeGroup[] hierVersGroups = createHierarchyVersioning(constructContext, tgt_group, parentRefs);
                WBMapAttributeGroup hierVersInputGrp = hierVersGroups[0];
                WBMapAttributeGroup hierVersOutputGrp = hierVersGroups[1];
                upstreamGroup = hierVersOutputGrp;
                scInputGroup = hierVersInputGrp;
            }

            //creates a temp table to stnore calculated changes
            boolean createStageTable = true;

            // A stage table is made only when the extract operator defines IS_TEMP_STAGE_TABLE. In
            // addition, there must be parent references or type-2 tracking enabled on the level
            // group.
            if( !WBMapHelper.isPropertyDefined(src_table, "IS_TEMP_STAGE_TABLE") )
                createStageTable = false;

            if( (parentRefs == null || parentRefs.length == 0) &&
                !isType2Enabled(constructContext.m_levelGroup) )
            {
                //if there is no parent hierarchy and if there are no
                //track changes in any type 2 atribute elimnate stage table
                createStageTable = false;
            }

            if( createStageTable )
            {
                //create a new stage table
                WBMapOperator stageTable = createUnboundComponent( tgt_name+"_STG", "oracle.wh.service.impl.mapping.component.Table" );
                WBMapHelper.setBooleanProperty( stageTable, "IS_TEMP_STAGE_TABLE", true );
                WBMapAttributeGroup stageTableGrp = stageTable.getAttributeGroups(3)[0];
                //push the hints
                pushDimensionLoadingHints( stageTable );
                pushDimensionExtractionHints( stageTable );

                // Without hierarchy versioning, the stage table gets its own typed attributes, is
                // wired to the join's source group by matching names, and replaces that group as
                // scInputGroup, so the final lookup publishes the stage attributes. With hierarchy
                // versioning, it sits between the hierarchy output and the splitter instead.
                if( isHierarchyVersioning == false ) {
                    cloneTypedParamsFromContext( constructContext, stageTableGrp );
                    connectGroupsUsingMatchingNames(constructContext,
                                                    stageTableGrp,
                                                    scInputGroup, null);
                    scInputGroup = stageTableGrp;
                } else {
                    connectGroupsUsingCloning( constructContext, upstreamGroup, stageTableGrp );
                    upstreamGroup = stageTableGrp;
                }
            }

            //create a splitter to split merged source and target into insert / update movements
            WBMapOperator tgt_splitter = createUnboundComponent( "OUTPUT_ROW", "oracle.wh.service.impl.mapping.component.Splitter" );
            //connect joint operator outputs to splitter inputs
            WBMapAttributeGroup tgtSplitterIngrp = tgt_splitter.getAttributeGroups( 1 )[ 0 ];
            connectGroupsUsingCloning( constructContext, upstreamGroup, tgtSplitterIngrp );
            //propagate split conditions
            propagateSplitterParams(
                    constructContext,
                    (Splitter)
                    (tgt_splitter.getDefaultDelegate()) );

            // This is the same input group as tgtSplitterIngrp, read again after
            // propagateSplitterParams so the typed lookups see its final attributes.
            WBMapAttributeGroup splitterIngrp = tgt_splitter.getAttributeGroups( 1 )[0];
            WBMapAttribute[] in_params = splitterIngrp.getAttributes();
            // The input attributes are narrowed by getTypedParams on REFERENCE_LOOKUP_ATTRIBUTE
            // with the true flag. Every typed key, date and trigger array below is taken from this
            // narrowed set.
            WBMapAttribute[] nonParentInAttrs =
                    constructContext.getTypedParams( in_params,
                                                     "REFERENCE_LOOKUP_ATTRIBUTE",
                                                     true );
            WBMapAttribute[] src_key_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_NATURAL_KEY" );
            constructContext.getTypedParams( nonParentInAttrs, "TGT_NATURAL_KEY" );
            WBMapAttribute[] tgt_exp_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_END_DATE" );
            WBMapAttribute[] tgt_eff_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_START_DATE" );
            WBMapAttribute[] src_eff_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_START_DATE" );
            WBMapAttribute[] src_trigger_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_TRIGGER" );
            WBMapAttribute[] tgt_trigger_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_TRIGGER" );
            // Output group 0 becomes OPEN_SET and group 1 CLOSE_SET. The loops below rely on this
            // order, pairing group 0 with MERGE_DELTA_ROW and group 1 with UPDATE_DELTA_ROW.
            WBMapAttributeGroup merge_row_set_group = tgt_splitter.getAttributeGroups( 2 )[ 0 ];
            WBMapAttributeGroup update_row_set_group = tgt_splitter.getAttributeGroups( 2 )[ 1 ];
            merge_row_set_group.setLogicalName( "OPEN_SET" );
            update_row_set_group.setLogicalName( "CLOSE_SET" );
            // True when any tracked pair differs, counting a change to or from null. For one pair
            // s,t it reads ((s IS NULL AND t IS NOT NULL) OR (s IS NOT NULL AND t IS NULL) OR (s
            // != t)). With no trigger attributes it stays "()", which is tested below. Source and
            // target triggers are paired by index.
            StringBuffer trigger_cond = new StringBuffer();
            trigger_cond.append( "(" );
            if( isHierarchyVersioning == true ) {
                trigger_cond.append( "1 = 1" );
            } else {
                for( int i=0; i<src_trigger_params.length; i++ ) {
                    String srcTriggerEsc =
                            src_trigger_params[i].getExpressionEscape();
                    String tgtTriggerEsc =
                            tgt_trigger_params[i].getExpressionEscape();
                    trigger_cond.append(
                       "(" + srcTriggerEsc + " IS NULL AND " +
                          tgtTriggerEsc + " IS NOT NULL) OR " +
                      "(" + srcTriggerEsc + " IS NOT NULL AND " +
                          tgtTriggerEsc + " IS NULL) OR " +
                      "(" + srcTriggerEsc + " != " + tgtTriggerEsc + ")" );
                    if( i+1 < src_trigger_params.length ) {
                        trigger_cond.append( "\n OR " );
                    }
                }
            }
            trigger_cond.append( ")" );
            StringBuffer bf = new StringBuffer();
            WBMapAttribute[] src_match_params = constructContext.getTypedParams( nonParentInAttrs, "SRC_MATCH" );
            WBMapAttribute[] tgt_match_params = constructContext.getTypedParams( nonParentInAttrs, "TGT_MATCH" );
            // Every joined row is routed to the open set, so the merge transform sees all rows and
            // decides per column whether a new version starts.
            bf.append( "(1 = 1)" ); // always evaluates as true
            bf.append( "/*create open record*/" );
            WBMapHelper.setExpressionProperty( merge_row_set_group,
                    "SPLIT_CONDITION",
                    new WBMapExpression( tgt_splitter, bf.toString() ) );
            // The close set keeps rows whose match columns are equal, whose target version is open
            // and whose triggers changed. For one match m it reads (srcM = tgtM) AND open AND
            // (trigger test). Without triggers, (0 = 1) is appended, so no row is ever closed.
            bf = new StringBuffer();
            bf.append( "(" );
            for (int i=0;i<src_match_params.length;i++){
                bf.append( src_match_params[i].getExpressionEscape()+" = "+tgt_match_params[i].getExpressionEscape() );
                if (i+1<src_match_params.length)
                    bf.append( "\n AND " );
            }
            bf.append( ")" );
            // Requires at least one target start date and one target end date attribute, because
            // element 0 of each is read.
            String openCondition = constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0], src_eff_params);
            bf.append( " AND " + openCondition );
            if( !trigger_cond.toString().equals( "()" ) )  {
                bf.append( " AND " + trigger_cond.toString() );
            } else {
                bf.append( " AND (0 = 1)" );
            }
            bf.append( "/*close existing record*/" );
            WBMapHelper.setExpressionProperty( update_row_set_group,
                    "SPLIT_CONDITION",
                    new WBMapExpression( tgt_splitter, bf.toString() ) );
            //create two ODMI statements
            WBMapOperator tgt_expr[] = new WBMapOperator[ 2 ];
            // Index 0, MERGE_DELTA_ROW, computes the row for the open set. Index 1,
            // UPDATE_DELTA_ROW, computes the row that ends an existing version.
            tgt_expr[ 0 ] = createUnboundComponent( "MERGE_DELTA_ROW", "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform" );
            tgt_expr[ 1 ] = createUnboundComponent( "UPDATE_DELTA_ROW", "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform" );
            WBMapOperator tgt_setop = null;
            if( useUnionOp ) {
                // The UNION ALL keeps every row from both transforms, duplicates included. Input
                // group 0 takes the merge rows and input group 1 the update rows.
                tgt_setop = createUnboundComponent( "MERGE_DELTA_ROW", "oracle.wh.service.impl.mapping.component.setoperation.SetOperation" );
                WBMapHelper.setStringProperty( tgt_setop, "SET_OPERATION", "UNIONALL" );
            }
            WBMapAttributeGroup merge_delta_group = tgt_expr[ 0 ].getAttributeGroups(1)[ 0 ];
            WBMapAttributeGroup update_delta_group = tgt_expr[ 1 ].getAttributeGroups(1)[ 0 ];

            WBMapAttributeGroup merge_delta_out_group = tgt_expr[0].getAttributeGroups(2)[0];
            WBMapAttributeGroup update_delta_out_group = tgt_expr[1].getAttributeGroups(2)[0];

            //loading tables
            int updateTableIdx = 0;
            if( useUnionOp ) {
                // A single table, bound to the target's bound name, receives the union output.
                load_tgt_table[ 0 ] = createUnboundComponent(
                        tgt_name, "oracle.wh.service.impl.mapping.component.Table" );
                load_tgt_table[ 0 ].setBoundName( tgtBoundName );
            } else {
                load_tgt_table[ 1 ] = createUnboundComponent(
                        tgt_name+"_UPD", "oracle.wh.service.impl.mapping.component.Table" );
                load_tgt_table[ 1 ].setBoundName( tgtBoundName );
                load_tgt_table[ 0 ] = createUnboundComponent(
                        tgt_name+"_INS", "oracle.wh.service.impl.mapping.component.Table" );
                load_tgt_table[ 0 ].setBoundName( tgtBoundName );
                updateTableIdx = 1;
            }

            // First pass, wiring only. Each splitter output attribute connects into its
            // transform's input group, and the attributes created by that connection are bound to
            // the same attribute context. This lets later getContextForAttribute and typed lookups
            // work on the copies. Attributes without a context are reported on standard error and
            // left unconnected.
            for( int group_seq = 0 ; group_seq < 2;group_seq++ ){//for each delta
                // The output group is filled from the context before any expression is set, so the
                // second pass finds one output attribute per typed attribute.
                cloneTypedParamsFromContext( constructContext, tgt_expr[group_seq].getAttributeGroups(2)[0] );
                WBMapAttribute[] params = tgt_splitter.getAttributeGroups(2)[group_seq].getAttributes();
                for( int i = 0;i < params.length;i++ ){
                    //connect merge splitter group to delta expression
                    SlowlyChangingAttributeContext attrContext = constructContext.getContextForAttribute(params[i]);
                    if ( attrContext == null){
                        System.err.println( "Cannot find sc attribute context for "+WBMapHelper.getMappableFullName( params[i] ) );
                        continue;
                    }
                    params[i].connectTo( tgt_expr[group_seq].getAttributeGroups( 1 )[0] );
                    WBMappable[] connectedParams = params[i].getConnectedMappable( 2 );
                    for( int j=0;j < connectedParams.length;j++ ){
                        constructContext.associateAttributeToContext( (WBMapAttribute)connectedParams[j], attrContext );
                    }
                }//end for transform input parameters
                //connect delta expression output groups to union
                WBMapAttributeGroup exprOutgrp = tgt_expr[group_seq].getAttributeGroups(2)[0];
                params = exprOutgrp.getAttributes();
                // Each transform output connects to the union input group with the same index,
                // again carrying its context over to the newly created attributes.
                if( useUnionOp ) {
                    for( int i = 0;i < params.length;i++ ){
                        //connect delta expression output to union input
                        SlowlyChangingAttributeContext attrContext = constructContext.getContextForAttribute(params[i]);
                        if ( attrContext == null){
                            System.err.println( "Cannot find sc attribute context for "+WBMapHelper.getMappableFullName( params[i] ) );
                            continue;
                        }
                        params[i].connectTo( tgt_setop.getAttributeGroups( 1 )[group_seq] );
                        WBMappable[] connectedParams = params[i].getConnectedMappable( 2 );
                        for( int j=0;j < connectedParams.length;j++ ){
                            constructContext.associateAttributeToContext( (WBMapAttribute)connectedParams[j], attrContext );
                        }
                    }//end for transform output parameters
                } else {
                    WBMapAttributeGroup tgtTableIngrp = load_tgt_table[group_seq].getAttributeGroups(3)[0];
                    cloneTypedParamsFromContext( constructContext, tgtTableIngrp );
                    connectGroupsUsingMatchingNames( constructContext, exprOutgrp, tgtTableIngrp,
                            "TGT_SURROGATE_KEY" );
                }//end useUnionOp
            }//end delta transforms generation
            // Second pass, expressions. It runs after all wiring, so each transform's input group
            // already holds the attributes whose escapes appear in the SQL text.
            for( int group_seq = 0;group_seq < 2;group_seq++ ){
                //generate the expressions of the delta ODMI statements
                WBMapAttributeGroup grp = tgt_expr[group_seq].getAttributeGroups( 1 )[0];
                WBMapAttribute[] src_params = grp.getAttributes();
                // Key, date and trigger arrays come from inputs narrowed twice, on
                // REFERENCE_LOOKUP_ATTRIBUTE and on REFERENCE_LEVEL_ATTRIBUTE. The SRC_ANY and
                // TGT_ANY value arrays are taken from the full input list.
                WBMapAttribute[] nonParentSrcAttrs =
                        constructContext.getTypedParams( src_params, "REFERENCE_LOOKUP_ATTRIBUTE", true );
                nonParentSrcAttrs =
                        constructContext.getTypedParams(
                                nonParentSrcAttrs, "REFERENCE_LEVEL_ATTRIBUTE", true );

                WBMapAttribute[] src_id_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_SURROGATE_KEY" );
                WBMapAttribute[] tgt_id_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_SURROGATE_KEY" );
                tgt_eff_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_START_DATE" );
                src_eff_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_START_DATE" );
                WBMapAttribute[] src_load_params = constructContext.getTypedParams( src_params, "SRC_ANY" );
                constructContext.getTypedParams( src_params, "TGT_NOT_LOAD" );
                WBMapAttribute[] tgt_load_params = constructContext.getTypedParams( src_params, "TGT_ANY" );
                tgt_trigger_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_TRIGGER" );
                tgt_exp_params = constructContext.getTypedParams( nonParentSrcAttrs, "TGT_END_DATE" );
                src_key_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_NATURAL_KEY" );
                src_trigger_params = constructContext.getTypedParams( nonParentSrcAttrs, "SRC_TRIGGER" );
                // Per-pass copies of the defaults, because the SYSDATE and source-date
                // substitutions below rewrite them with attributes of this transform's input
                // group.
                String newOpenDate = default_open_date;
                String initOpenDate = default_init_open_date;
                String activeCloseDate = default_close_date;
                String partitionedRownumOrderBy = "ROWNUM";

                // SYSDATE support for DEFAULT_OPEN_DATE and DEFAULT_INIT_OPEN_DATE
                if (newOpenDate.trim().toUpperCase().equals("SYSDATE") ||
                    initOpenDate.trim().toUpperCase().equals("SYSDATE"))
                {
                    // if either is set to SYSDATE, create a constant holding SYSDATE
                    // and connect it to the ODMI statement
                    WBMapAttribute constSysdateAttr = getConstSysdateAttr();

                    constSysdateAttr.connectTo(grp);

                    // Finds, inside grp, the attribute that the connection above created.
                    WBMapAttribute constSysdateExprInAttr = getConnectedAttribute(constSysdateAttr, grp, 2);

                    if (newOpenDate.trim().toUpperCase().equals("SYSDATE"))
                    {
                        newOpenDate = constSysdateExprInAttr.getExpressionEscape();
                    }

                    if (initOpenDate.trim().toUpperCase().equals("SYSDATE"))
                    {
                        initOpenDate = constSysdateExprInAttr.getExpressionEscape();
                    }
                }
                // end of SYSDATE support for DEFAULT_OPEN_DATE

                if (src_eff_params != null && src_eff_params.length > 0) {
                  SlowlyChangingAttributeContext srcEffDateCtx
                      = constructContext.getContextForAttribute(src_eff_params[0]);
                  if (srcEffDateCtx.m_inputConnected) {
                    newOpenDate = src_eff_params[0].getExpressionEscape();
                    partitionedRownumOrderBy = newOpenDate;
                    initOpenDate = "(case when (" + newOpenDate
                        + " < " + initOpenDate + ") then ("
                        + newOpenDate + ") else (" + initOpenDate + ") end)";
                  }
                }
                // The end date given to a closed version, one gap interval before the new version
                // opens. With default settings and source date D it reads (D - INTERVAL '1'
                // SECOND).
                String oldCloseDate = "(" + newOpenDate + " - " +
                        getType2RecordGapInterval() + ")";
                String partitionedRownumCond = null;
                // With natural keys k1 and k2 this reads (ROW_NUMBER() OVER (PARTITION BY k1,k2
                // ORDER BY ROWNUM DESC)) = 1, which holds for one row per key. It stays null
                // without natural keys, and the end date expression then omits the ranking.
                if (src_key_params != null && src_key_params.length > 0)
                {
                  String srcNatKeyTemplateList = "";
                  int il = src_key_params.length;
                  for (int i = 0; i < il; i++) {
                    if (srcNatKeyTemplateList.length() > 0) {
                      srcNatKeyTemplateList += ",";
                    }
                    srcNatKeyTemplateList
                        += src_key_params[i].getExpressionEscape();
                  }

                  partitionedRownumCond =
                          "(ROW_NUMBER() OVER (PARTITION BY " +
                          srcNatKeyTemplateList + " ORDER BY " +
                          partitionedRownumOrderBy + " DESC))" +
                          " = 1";
                }

                // Pass 0 builds the merge row. A new version starts when no target row matched, or
                // when the matched row is open and a trigger changed; otherwise the target values
                // carry over.
                if (group_seq == 0 ) {
                    WBMapAttributeGroup tgt_group_attr =
                            tgt_expr[group_seq].getAttributeGroups(2)[0];
                    WBMapAttribute[] params = tgt_group_attr.getAttributes();
                    //assign correct expressions to delta params
                    String no_match_cond = "(" +
                            tgt_id_params[0].getExpressionEscape() +
                            " IS NULL" + ")";
                    openCondition = constructContext.getOpenCondition(tgt_eff_params[0], tgt_exp_params[0], src_eff_params, true);
                    String match_open_cond = "(" + openCondition + ")";
                    // With hierarchy versioning, every matched row counts as open and every
                    // trigger as changed, so each merge row starts a new version.
                    if( isHierarchyVersioning == true ) {
                        match_open_cond = "(1 = 1)";
                    }
                    // Rebuilt from this transform's input attributes, because the splitter's
                    // condition text refers to the splitter's own attributes.
                    trigger_cond = new StringBuffer();
                    trigger_cond.append( "(" );
                    if( isHierarchyVersioning == true ) {
                        trigger_cond.append( "1 = 1" );
                    } else {
                        for( int i=0; i<src_trigger_params.length; i++ ) {
                            String srcTriggerEsc =
                                    src_trigger_params[i].getExpressionEscape();
                            if( tgt_trigger_params.length <= i ) {
                                SlowlyChangingAttributeContext ctx =
                                        constructContext.getContextForAttribute(
                                                src_trigger_params[i] );

                                System.out.println(
                                    "SlowlyChangingEntityHelper: " +
                                    "internal warning, source and target " +
                                    "trigger attributes mismatched.");
                            }
                            String tgtTriggerEsc =
                                    tgt_trigger_params[i].getExpressionEscape();
                            trigger_cond.append(
                               "(" + srcTriggerEsc + " IS NULL AND " +
                                  tgtTriggerEsc + " IS NOT NULL) OR " +
                              "(" + srcTriggerEsc + " IS NOT NULL AND " +
                                  tgtTriggerEsc + " IS NULL) OR " +
                              "(" + srcTriggerEsc + " != " + tgtTriggerEsc +
                                  ")" );
                            if( i+1 < src_trigger_params.length ) {
                                trigger_cond.append( "\n OR " );
                            }
                        }
                    }
                    trigger_cond.append( ")" );
                    for( int i = 0;i < params.length;i++ ){
                        SlowlyChangingAttributeContext attrContext =
                                constructContext.getContextForAttribute(params[i]);
                        if ( attrContext == null) {
                            System.err.println(
                                    "Cannot find sc attribute context for " +
                                    WBMapHelper.getMappableFullName(params[i]) );
                            continue;
                        }
                        bf = new StringBuffer();
                        // A new version takes the source surrogate key; otherwise the existing
                        // target key stays. For example: (Case When ((tgtId IS NULL) OR ((open)
                        // AND (trigger))) then (srcId) else (tgtId) end). Without triggers, only
                        // openness is tested.
                        if( attrContext.isOfType( "TGT_SURROGATE_KEY" ) ) {
                            bf.append( "(Case When (" );
                            if( !trigger_cond.toString().equals( "()" ) ) {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + " AND " +
                                    trigger_cond.toString() + ")" );
                            } else {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + ")" );
                            }
                            bf.append( ") then (" );
                            bf.append( src_id_params[0].getExpressionEscape() );
                            bf.append( ") else (" );
                            bf.append( tgt_id_params[0].getExpressionEscape() );
                            bf.append( ") end)" );
                        } else if( attrContext.isOfType( "TGT_NATURAL_KEY" ) ) {
                            boolean found = false;
                            for( int j = 0; j < src_key_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                src_key_params[j] );
                                if( isColumnNameEqual(attrContext.REF_NAME,
                                                      srcAttrCtx.REF_NAME) ) {
                                    bf.append( src_key_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        } else if( attrContext.isOfType( "TGT_END_DATE" ) ) {
                            bf.append( "(Case When (" );
                            if (partitionedRownumCond != null) {
                              bf.append(partitionedRownumCond);
                              bf.append(") then (Case When (");
                            }
                            if( !trigger_cond.toString().equals( "()" ) ) {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + " AND " +
                                    trigger_cond.toString() + ")" );
                            } else {
                                bf.append(
                                    no_match_cond + " OR " +
                                    "(" + match_open_cond + ")" );
                            }
                            bf.append( ") then (" );
                            bf.append( activeCloseDate );
                            bf.append( ") else (" );
                            bf.append( tgt_exp_params[0].getExpressionEscape() );
                            bf.append( ") end)" );
                            if (partitionedRownumCond != null) {
                              bf.append(" else (");
                              bf.append(oldCloseDate);
                              bf.append(") end)");
                            }
                        } else if( attrContext.isOfType( "TGT_START_DATE" ) ) {
                            bf.append( "(Case When (" );
                            bf.append( no_match_cond + ") then (" );
                            bf.append( initOpenDate );
                            bf.append( ") when (" );
                            if( !trigger_cond.toString().equals( "()" ) ) {
                                bf.append(
                                    match_open_cond + " AND " +
                                    trigger_cond.toString() );
                            } else {
                                bf.append( match_open_cond );
                            }
                            bf.append( ") then (" );
                            bf.append( newOpenDate );
                            bf.append( ") else (" );
                            if (tgt_eff_params!= null && tgt_eff_params.length != 0){
                                bf.append( tgt_eff_params[0].getExpressionEscape() );
                            }else{
                                getLogger().addMessage( 1, 5001, new String[] { constructContext.TGT_NAME } );
                            }
                            bf.append( ") end)" );
                        } else if( attrContext.isOfType( "TGT_NOT_LOAD" ) ) {
                            boolean found = false;
                            for( int j = 0; j < tgt_load_params.length; j++ ) {
                                SlowlyChangingAttributeContext tgtAttrCtx =
                                        constructContext.getContextForAttribute(
                                                tgt_load_params[j] );
                                if( tgtAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                    bf.append( tgt_load_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        } else {
                            // check source first, then target
                            boolean found = false;
                            int j;
                            for( j = 0; j < src_load_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                src_load_params[j] );
                                if( srcAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                    bf.append( src_load_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                            if( j >= src_load_params.length ) {
                                found = false;
                                for( j = 0; j < tgt_load_params.length; j++ ) {
                                    SlowlyChangingAttributeContext tgtAttrCtx =
                                            constructContext.getContextForAttribute(
                                                    tgt_load_params[j] );
                                    if( tgtAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                        bf.append( tgt_load_params[j].getExpressionEscape() );
                                        found = true;
                                        break;
                                    }
                                }
                                if( found == false ) {
                                    System.err.println(
                                        "SlowlyChangingEntityHelper: " +
                                        params[i].getLogicalName() + " not found!");
                                }
                            }
                        }
                        // The assembled text becomes the output attribute's expression. An empty
                        // buffer left by a failed search is still set.
                        params[i].setExpression( new WBMapExpression( tgt_expr[group_seq], bf.toString() ) );
                    }
                } else {
                    //assign correct expressions to delta params
                    WBMapAttributeGroup tgt_group_attr =
                            tgt_expr[group_seq].getAttributeGroups(2)[0];
                    // Pass 1 builds the row that closes the existing version. The target surrogate
                    // key identifies the row to update, natural keys come from the source, the end
                    // date becomes oldCloseDate, and the start date and other columns keep their
                    // target values.
                    WBMapAttribute[] params = tgt_group_attr.getAttributes();
                    for( int i = 0;i < params.length;i++ ) {
                        SlowlyChangingAttributeContext attrContext =
                                constructContext.getContextForAttribute(params[i]);
                        if ( attrContext == null) {
                            System.err.println(
                                    "Cannot find sc attribute context for " +
                                    WBMapHelper.getMappableFullName(params[i]) );
                            continue;
                        }
                        bf = new StringBuffer();
                        if( attrContext.isOfType( "TGT_SURROGATE_KEY" ) ) {
                            bf.append( tgt_id_params[0].getExpressionEscape() );
                        } else if( attrContext.isOfType( "TGT_NATURAL_KEY" ) ) {
                            boolean found = false;
                            for( int j = 0; j < src_key_params.length; j++ ) {
                                SlowlyChangingAttributeContext srcAttrCtx =
                                        constructContext.getContextForAttribute(
                                                src_key_params[j] );
                                if( isColumnNameEqual(attrContext.REF_NAME,
                                                      srcAttrCtx.REF_NAME) ) {
                                    bf.append( src_key_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        } else if( attrContext.isOfType( "TGT_END_DATE" ) ) {
                            // With a connected source start date D and the default gap, the old
                            // version ends at (D - INTERVAL '1' SECOND), just before the merge
                            // row's new version opens at D.
                            bf.append( oldCloseDate );
                        } else  if( attrContext.isOfType( "TGT_START_DATE" ) ) {
                            // Requires at least one target start date attribute, since element 0
                            // is read here without the check the merge pass makes.
                            bf.append( tgt_eff_params[0].getExpressionEscape() );
                        } else {
                            boolean found = false;
                            for( int j = 0; j < tgt_load_params.length; j++ ) {
                                SlowlyChangingAttributeContext tgtAttrCtx =
                                        constructContext.getContextForAttribute(
                                                tgt_load_params[j] );
                                if( tgtAttrCtx.REF_NAME.equals(attrContext.REF_NAME) ) {
                                    bf.append( tgt_load_params[j].getExpressionEscape() );
                                    found = true;
                                    break;
                                }
                            }
                            if( found == false ) {
                                System.err.println(
                                    "SlowlyChangingEntityHelper: " +
                                    params[i].getLogicalName() + " not found!");
                            }
                        }
                        params[i].setExpression( new WBMapExpression( tgt_expr[group_seq], bf.toString() ) );
                    }
                }
            }//end for each delta
            // Both slots get loading hints; slot 1 only when it exists.
            pushDimensionLoadingHints( load_tgt_table[ 0 ] );
            if( load_tgt_table[ 1 ] != null ) {
                pushDimensionLoadingHints( load_tgt_table[ 1 ] );
            }
            // The union output group takes the typed attributes of input group 0, plus connection
            // matching names. It then becomes the group whose attributes are connected by position
            // to the target table.
            if( useUnionOp ) {
                constructContext.TGT_OPERATOR_NAME =
                        load_tgt_table[0].getPhysicalName();
                cloneTypedParamsFromContext( constructContext,
                                             load_tgt_table[0].getAttributeGroups(3)[0] );
                WBMapAttributeGroup tgtSetopIngrp0 = null;
                WBMapAttributeGroup tgtSetopOutgrp = null;
                tgtSetopIngrp0 = tgt_setop.getAttributeGroups(1)[0];
                tgtSetopOutgrp = tgt_setop.getAttributeGroups(2)[0];
                propagateTypedParams( constructContext, tgtSetopIngrp0.getAttributes(), tgtSetopOutgrp.getAttributes() );
                setConnectionMatchingNames(
                    constructContext,
                    tgtSetopOutgrp );
                upstreamGroup = tgtSetopOutgrp;
                upstreamGroup.getAttributes();
            } else {
                constructContext.TGT_OPERATOR_NAME =
                        load_tgt_table[0].getPhysicalName();
            }
            // Columns are connected by position, so the upstream group and the table's input group
            // must list attributes in the same order. The surrogate key is recognized by identity
            // with the first TGT_SURROGATE_KEY attribute, so id_params must not be empty.
            int tl = load_tgt_table.length;
            for( int tgtIdx = 0; tgtIdx < tl;tgtIdx++ ) {
                WBMapOperator loadTable = load_tgt_table[tgtIdx];
                if( loadTable != null ) {
                    WBMapAttribute[] params = null;
                    if( useUnionOp ) {
                        params = upstreamGroup.getAttributes();
                    } else {
                        WBMapAttributeGroup tgt_group_attr =
                            tgt_expr[tgtIdx].getAttributeGroups(2)[0];
                        params = tgt_group_attr.getAttributes();
                    }
                    // Read before the MATCHING attribute is created below, so the flag loops
                    // further down never reset the MATCHING attribute's flags.
                    WBMapAttribute[] all_params =
                            loadTable.getAttributeGroups( 3 )[ 0 ].getAttributes();
                    WBMapAttribute[] id_params = constructContext.getTypedParams( all_params, "TGT_SURROGATE_KEY" );
                    constructContext.getTypedParams( all_params, "TGT_END_DATE" );
                    WBMapAttribute[] eff_params = constructContext.getTypedParams( all_params, "TGT_START_DATE" );
                    WBMapAttribute[] key_params = constructContext.getTypedParams( all_params, "TGT_NATURAL_KEY" );
                    constructContext.getTypedParams( all_params, "TGT_TRIGGER" );
                    for( int param_seq = 0; param_seq < params.length; param_seq++ ) {
                        if( all_params[param_seq] != id_params[ 0 ] ) {
                            if( useUnionOp ) {
                                params[param_seq].connectTo(
                                    all_params[param_seq] );
                            }
                        } else {
                            // The surrogate key is not connected to its own column. Instead, a new
                            // MATCHING attribute bound to the same column takes the upstream key
                            // and serves only to find the row to update, never to load it. Slot
                            // 0's key column goes into the lookup, and slot 1's into
                            // extraSurrogateKey.
                            if( tgtIdx == 0 ) {
                                //additional join and splitter key for target operator
                                lookup.put(
                                    getConnectionMatchingName(
                                        all_params[param_seq]),
                                    all_params[param_seq] );
                            } else {
                                extraSurrogateKey = all_params[param_seq];
                            }
                            WBMapAttribute matching = loadTable.getAttributeGroups(3)[0].createAttribute("MATCHING");
                            matching.setBoundName(getBindingColumnName(id_params[0]));
                            params[param_seq].connectTo( matching );
                            setPropertyValue(matching, "LOAD_COLUMN_WHEN_INSERTING_ROW", "NO");
                            setPropertyValue(matching, "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
                            setPropertyValue(matching, "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
                        }
                    }
                    // now set the loadinig type depending on table number
                    String loadType;
                    // Slot 0 loads as UPDATE_INSERT and slot 1 as UPDATE; an insert load overrides
                    // both. With MATCH_BY_CONSTRAINT set to NO_CONSTRAINTS, rows are matched only
                    // by the per-column MATCH flags set here.
                    if( tgtIdx == 1 )
                        loadType = "UPDATE";
                    else
                        loadType = "UPDATE_INSERT";
                    if( insertLoad )
                        loadType = "INSERT";
                    setPropertyValue( loadTable, "LOADING_TYPE", loadType );
                    setPropertyValue( loadTable, "MATCH_BY_CONSTRAINT", "NO_CONSTRAINTS" );

                    // Defaults come first: every column is inserted, updated unless its context is
                    // LOAD_ON_INSERT_ONLY, and never matched. The loops after this override the
                    // key and date columns, so they must stay after it.
                    for( int i = 0; i < all_params.length; i++ ) {
                        SlowlyChangingAttributeContext attrCtx =
                                constructContext.getContextForAttribute(
                                all_params[i] );
                        setPropertyValue( all_params[i],
                                          "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                          "YES");
                        if( attrCtx != null &&
                            attrCtx.isOfType( "LOAD_ON_INSERT_ONLY") ) {
                            setPropertyValue( all_params[i],
                                              "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                              "NO");
                        } else {
                            setPropertyValue( all_params[i],
                                              "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                              "YES");
                        }
                        setPropertyValue( all_params[i],
                                          "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                          "NO");
                    }
                    // The surrogate key column is written on insert only; matching on it happens
                    // through the MATCHING attribute.
                    setPropertyValue( id_params[ 0 ],
                                      "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                      "YES");
                    setPropertyValue( id_params[ 0 ],
                                      "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                      "NO");
                    setPropertyValue( id_params[ 0 ],
                                      "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                      "NO");
                    // Natural keys and start dates are inserted, never updated, and used to match
                    // on update. An update therefore finds the version by surrogate key, natural
                    // key and start date together.
                    for( int i = 0; i < key_params.length; i++ ) {
                        setPropertyValue( key_params[ i ],
                                          "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                          "YES");
                        setPropertyValue( key_params[ i ],
                                          "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                          "NO");
                        setPropertyValue( key_params[ i ],
                                          "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                          "YES");
                    }
                    for( int i = 0; i < eff_params.length; i++ ) {
                        setPropertyValue( eff_params[ i ],
                                          "LOAD_COLUMN_WHEN_INSERTING_ROW",
                                          "YES");
                        setPropertyValue( eff_params[ i ],
                                          "LOAD_COLUMN_WHEN_UPDATING_ROW",
                                          "NO");
                        setPropertyValue( eff_params[ i ],
                                          "MATCH_COLUMN_WHEN_UPDATING_ROW",
                                          "YES");
                    }
                } // if( loadTable != null )
            }//end for
        } catch( WBConnectionFailureException exp ) {
            exp.printStackTrace();
            throw exp;
        }

        // add all non-system parameters to the outmost level lookup table
        WBMapAttribute[] all_params = scInputGroup.getAttributes();
        String[] surrogateKeyTypes = {
            "SRC_SURROGATE_KEY", "TGT_SURROGATE_KEY"
        };
        for( int i = 0; i < all_params.length; i++ ) {
            SlowlyChangingAttributeContext attrCtx =
                    constructContext.getContextForAttribute(all_params[i]);
            if ((attrCtx == null) ||
                !attrCtx.isOfType(surrogateKeyTypes, true)) {
                lookup.put( getConnectionMatchingName( all_params[i] ), all_params[i] );
            }
        }

        Hashtable outputContext = new Hashtable();
        // The array itself is stored, so callers see both slots, including a null slot 1.
        outputContext.put( "OWB$$$_LOAD_TARGET_KEY", load_tgt_table );
        outputContext.put( "OWB$$$_EXTRACT_SOURCE_KEY", src_table );
        if( extraSurrogateKey != null ) {
            // only set when two separate target tables are used
            outputContext.put( "OWB$$$_EXTRA_SURROGATE_KEY",
                               extraSurrogateKey );
        }
        // Only attributes named by the context's own attribute contexts are published. For each
        // context, the lookup entry with its matching name, if any, is re-keyed by the found
        // attribute's matching name. Lookup entries that no context names are left out.
        int attrCount = constructContext.getAttributeCount();
        SlowlyChangingAttributeContext attrContext = null;
        WBMapAttribute out_column = null;
        for( int i = 0; i < attrCount;i++ ) {
            attrContext = constructContext.getAttributeContext( i );
            out_column = (WBMapAttribute)lookup.get(
                    attrContext.getConnectionMatchingName() );
            if( out_column != null  )outputContext.put(
                    getConnectionMatchingName( out_column ),
                    out_column );
        }
        return outputContext;
    }

    /**
     * Builds the interval text subtracted from a new version's open date to close the old version.
     * Without TYPE2_RECORD_GAP_INTERVAL the result is INTERVAL '1' SECOND. With it, WEEKS
     * multiplies the count by 7 and uses DAY (2 WEEKS gives INTERVAL '14' DAY). Other plural units
     * lose their trailing S (3 HOURS gives INTERVAL '3' HOUR). Units without a trailing S fall
     * back to SECOND and keep the count.
     */
    protected String getType2RecordGapInterval() throws CMPException {
        int type2RecordGap = 1;
        String type2RecordGapUnits = "SECOND";
        if (WBMapHelper.isPropertyDefined(m_component, "TYPE2_RECORD_GAP_INTERVAL")) {
            type2RecordGap =
                  WBMapHelper.getIntProperty(m_component, "TYPE2_RECORD_GAP_INTERVAL");
            String type2RecordGapUnitsPropValue =
                  WBMapHelper.getStringProperty(m_component, "TYPE2_RECORD_GAP_INTERVAL_UNITS");

            // Now let's handle WEEKS case
            if ("WEEKS".equals(type2RecordGapUnitsPropValue)) {
              type2RecordGap = type2RecordGap * 7;
              type2RecordGapUnits = "DAY";
            }
            // Now take the plural length off
            else if (type2RecordGapUnitsPropValue.endsWith("S")) {
              type2RecordGapUnits = type2RecordGapUnitsPropValue.substring(0, type2RecordGapUnitsPropValue.length() - 1);
            }
            else {
              type2RecordGapUnits = "SECOND";
            }
          }

        return "INTERVAL '" + type2RecordGap + "' " + type2RecordGapUnits;
  }

  /**
   * Returns the single SYSDATE constant attribute. The first call creates a Variables operator
   * CONST_SYSDATE with one DATE output attribute, CONST_SYSDATE, whose expression is SYSDATE.
   * Later calls return the cached attribute, so every connection comes from one operator.
   */
  public WBMapAttribute getConstSysdateAttr() throws CMPException {
    if(m_constSysdateAttr == null) {
      // create VARIABLES operator
      WBMapOperator constSysdateOp = createUnboundComponent("CONST_SYSDATE", "oracle.wh.service.impl.mapping.component.Variables");
      // add SYSDATE to it
      WBMapAttributeGroup constOutGrp = constSysdateOp.getAttributeGroups(2)[0];
      m_constSysdateAttr = constOutGrp.createAttribute("CONST_SYSDATE");
      m_constSysdateAttr.setDataType("DATE");
      m_constSysdateAttr.setExpression(
          new WBMapExpression(constSysdateOp, "SYSDATE"));
    }

    return m_constSysdateAttr;
  }

  /*
   * Builds the part of a mapping that re-versions the child records of a slowly changing entity when
   * a parent level it references is itself versioned. The two isHierarchyVersioningEnabled overloads
   * decide which parent references need this. createHierarchyVersioning first checks each versioned
   * parent for a source context and a current-extract group. It then keeps only the latest record
   * per natural key for the child and for each parent, and joins them on matching natural keys with
   * differing surrogate keys. Join outputs are copied through an expression operator whose output
   * group is returned and registered. Shared state lives in four Hashtables keyed by level name; the
   * source-context table must already hold every versioned parent before the method runs.
   *
   * Keeps per-level state in instance tables so that one helper can wire several levels of the same
   * entity into a single mapping; only resetHelper renews the source-context and source group
   * tables, so until then entries from earlier calls remain visible to later ones.
   */




	/** 
	 * Returns true if the specified source group belongs to the shared target for
	 * this construct context. 
	 * @param     constructContext
	 * @param	  parentRef the group to check
	 * @return    boolean 
	 * @exception CMPException on WBMaping Errors
	 */  	 
	public boolean isSharedTarget(SlowlyChangingEntityContext constructContext, 
		WBMapAttributeGroup parentRef) throws CMPException {
		// Matches on the TARGET_TABLE_NAME property of the group with a case-sensitive equals, so
		// a TGT_NAME of "CUST" and a property of "cust" give false.
		String contextTarget = constructContext.TGT_NAME;
		String parentRefTarget = WBMapHelper.getStringProperty(parentRef, "TARGET_TABLE_NAME");
		// A group without the property yields false instead of failing; a null TGT_NAME with a
		// non-null property also yields false.
		if(parentRefTarget != null && parentRefTarget.equals(contextTarget)) {
			return true;
		}
		return false;
	}




	/** 
	 * Returns true if hierarchy versioning is needed for any of the tables that are 
	 * a parent source to this construct group.
	 * @param     constructContext
	 * @param	  parentRefs array of parent reference groups
	 * @return    boolean 
	 * @exception CMPException on WBMaping Errors
	 */  	 
	public boolean isHierarchyVersioningEnabled(SlowlyChangingEntityContext constructContext, 
		WBMapAttributeGroup[] parentRefs) throws CMPException {
		// Returns on the first parent for which versioning is needed; an empty array gives false,
		// and a null array fails on its length.
		int il = parentRefs.length;
		for(int i=0;i<il;i++) {
			// if a group returns true then send back true
			if(isHierarchyVersioningEnabled(constructContext, parentRefs[i])) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/** 
	 * Returns true if hierarchy versioning is needed for this table.
	 * @param     constructContext
	 * @param	  parentRef the parent reference group
	 * @return    boolean 
	 * @exception CMPException on WBMaping Errors
	 */  	 	
	public boolean isHierarchyVersioningEnabled(SlowlyChangingEntityContext constructContext, 
		WBMapAttributeGroup parentRef) throws CMPException {

		// Both the parent group and the context's own level group must be type 2 enabled;
		// otherwise no attribute contexts are examined at all.
		if(!isType2Enabled(parentRef)) {
			return false;
		}
		if(!isType2Enabled(constructContext.m_levelGroup)) {
			return false;
		}

		// get the surrogate key attributes
		SlowlyChangingAttributeContext[] surrKeyAttrCtx = constructContext.getAttributeContextsOfType("PARENT_SURROGATE_KEY_REF");		

		// get the qualified level name of the parent reference
		String fullParentRefLevelName = (String)getPropertyValue(parentRef, "LEVEL_BOUND_NAME");
		// Without a LEVEL_BOUND_NAME the parent cannot be matched against any surrogate reference,
		// so it is treated as not versioned.
		if(fullParentRefLevelName == null) {
			return false;
		}

		// Both this name and each reference's DIMLEVEL pass through getUnqualifiedName before
		// being compared, so the two sides are compared in the same form.
		String parentRefLevelName = getUnqualifiedName(fullParentRefLevelName);
		// determine if any of the surrogates point to the parent table
		// if any of them contain the type then return true;
		int il = surrKeyAttrCtx.length;
		for(int i=0;i<il;i++) {
			String refLevelName = getUnqualifiedName(surrKeyAttrCtx[i].DIMLEVEL);

			// A surrogate reference that points at this parent triggers versioning only when it
			// also carries PARENT_T2_TRIGGER_KEY; for example, a reference to a parent level that
			// lacks that type leaves the result false.
			if(parentRefLevelName.equals(refLevelName)) {
				if(surrKeyAttrCtx[i].isOfType("PARENT_T2_TRIGGER_KEY")) {
					return true;
				}
			}
		}

		return false;
	}

	


	/** 
	 * If this construct context requires current extract versioning 
	 * on some sources, then this method constructs the versioning mapping.
	 * @param    constructContext
	 * @return   the dedup input group and the versioning output group,
	 *           or null if there are no parent references
	 * @exception CMPException on WBMaping Errors
	 */  	 	
	public WBMapAttributeGroup[] createHierarchyVersioning(SlowlyChangingEntityContext constructContext, 
		WBMapAttributeGroup extractCurrentGroup, WBMapAttributeGroup[] parentRefs) throws CMPException {

		// A null or empty parent list returns null rather than a two-element array, and none of
		// the tables are touched, so callers must test for null.
		if(parentRefs == null || parentRefs.length == 0) {
			return null;
		}

		// Slot 0 receives the child dedup input group and slot 1 the expression output group; both
		// stay null if a check in the first pass returns early.
		WBMapAttributeGroup[] result = new WBMapAttributeGroup[2];

		// first make sure the current target extract exists for every versioned parent
		int il = parentRefs.length;
		// First pass: every versioned parent must have a source context and an extract-current
		// group before any operator is created, so a missing parent stops the build before
		// operators are added.
		for(int i=0;i<il;i++) {
			String parentLevelName = (String)getPropertyValue(parentRefs[i], "LEVEL_BOUND_NAME");

			if(isHierarchyVersioningEnabled(constructContext, parentRefs[i])) {

				// get the source context of the parent
				SlowlyChangingEntityContext parentRefContext = (SlowlyChangingEntityContext)
					this.m_inputSrcContextTable.get(parentLevelName);
				// Failure is only reported on System.err; no exception is thrown, and the caller
				// sees a result holding nulls.
				if(parentRefContext == null) {
					System.err.println("SlowlyChangingEntityHelper.createHierarchyVersioning: parent reference context not found for "+
						parentLevelName);
					return result;

				}

				// get the extract versioning group for the parent
				WBMapAttributeGroup parentExtractCurrentGroup = 
					(WBMapAttributeGroup)m_extractCurrentGroupTable.get(parentLevelName);
				// The parent's current target extract is created on demand; the table is read
				// again afterwards, and the second check below catches the case where the creation
				// registered nothing under this level name.
				if(parentExtractCurrentGroup == null) {
					// set up the current target extract if not done already
					createCurrentTargetExtract(parentRefContext);
					parentExtractCurrentGroup = 
						(WBMapAttributeGroup)m_extractCurrentGroupTable.get(parentLevelName);
				}
				if(parentExtractCurrentGroup == null) {
					System.err.println("SlowlyChangingEntityHelper.createHierarchyVersioning: parent extract current target group not found for "+
						parentLevelName);
					return result;
				}


			}

		}

		// we need to create a dedup operator to turn out only the latest surrogate key
		// when we have multiple sources records with the same source natural id.
		String[] partitionBy = {"TGT_NATURAL_KEY"};
		// Partitions by the target natural key and orders by TGT_START_DATE descending, so for
		// natural key 42 with rows whose start values are 10 and 20, only the row with 20 is kept.
		WBMapOperator srcDedup = createSourceDedup(constructContext, partitionBy, "TGT_START_DATE", "DESC", null, false);
		// The physical name is derived from LATEST_RECORD through getUniqueOperatorName within the
		// dedup's owner, which is also called for each parent dedup below.
		String dedupName = WBMapHelper.getUniqueOperatorName(srcDedup.getOwner(), "LATEST_RECORD"); 
		srcDedup.setPhysicalName(dedupName);
		// Index 1 of getAttributeGroups selects input groups and index 2 output groups, as used
		// throughout this method.
		WBMapAttributeGroup srcDedupIngrp = srcDedup.getAttributeGroups(1)[0];
		WBMapAttributeGroup srcDedupOutgrp = srcDedup.getAttributeGroups(2)[0];
		result[0] = srcDedupIngrp;

		// connect the current extract group to the dedup
		connectGroupsUsingMatchingNames(extractCurrentGroup, srcDedupIngrp);

		// now we create the join 
		WBMapOperator hierVersionJoiner = createUnboundComponent("HIER_VERSIONING_LOOKUP", 
			"oracle.wh.service.impl.mapping.component.Join");
		// The Join delegate is used below to add input groups for extra parents and to find the
		// output attribute that belongs to an input.
		Join hierVersionJoiner_join = (Join)hierVersionJoiner.getDefaultDelegate();
		// Input group 0 carries the child stream; input group 1 is reused for the first versioned
		// parent.
		WBMapAttributeGroup hierVersionJoinGrp0 =
			hierVersionJoiner.getAttributeGroups(1)[0];
		WBMapAttributeGroup hierVersionJoinGrp1 =
			hierVersionJoiner.getAttributeGroups(1)[1];
		WBMapAttributeGroup hierVersionJoinOutgrp = 
			hierVersionJoiner.getAttributeGroups(2)[0];

		// connect the current source to the joiner
		srcDedupOutgrp.connectTo(hierVersionJoinGrp0);
		// Propagating typed params lets the getTypedParams calls on join group 0 find
		// PARENT_SURROGATE_KEY_REF, UPPER_LEVEL_NATURAL_KEY and TGT_END_DATE; without it they
		// would find no attributes.
		propagateTypedParams(constructContext, srcDedupOutgrp.getAttributes(), hierVersionJoinGrp0.getAttributes());
		// set up the join condition template used to correct the surrogate keys
		propagateJoinParams(constructContext, hierVersionJoiner_join);

		// create a hashtable with parent surrogate keys
		WBMapAttribute[] parentSurrogateKeyAttrs = constructContext.getTypedParams(hierVersionJoinGrp0.getAttributes(), "PARENT_SURROGATE_KEY_REF");
		// Keyed by connection matching name so that each parent's surrogate key, whose matching
		// name is set to its REF_NAME below, finds the child's reference to it when the inequality
		// term is built.
		Hashtable parentSurrogateKeyAttrTable = new Hashtable(10);
		int jl = parentSurrogateKeyAttrs.length;
		for(int j=0;j<jl;j++) {
			parentSurrogateKeyAttrTable.put(getConnectionMatchingName(parentSurrogateKeyAttrs[j]), 
				parentSurrogateKeyAttrs[j]);
		}

		// create a hashtable for the upper level natural key fields
		WBMapAttribute[] parentNaturalKeyAttrs = constructContext.getTypedParams(hierVersionJoinGrp0.getAttributes(), "UPPER_LEVEL_NATURAL_KEY");
		// Keyed by REF_NAME, while the later lookups use connection matching names; the two agree
		// because the parent natural keys get their matching names set to REF_NAME before they are
		// looked up.
		Hashtable parentNaturalKeyAttrTable = new Hashtable(10);
		jl = parentNaturalKeyAttrs.length;
		for(int j=0;j<jl;j++) {
			SlowlyChangingAttributeContext attrCtx = 
				constructContext.getContextForAttribute(parentNaturalKeyAttrs[j]);
			parentNaturalKeyAttrTable.put(attrCtx.REF_NAME, parentNaturalKeyAttrs[j]);
		}

		WBMapAttribute childExpDateAttr = null;
		String childExpDateTemplate = "";
		WBMapAttribute[] childExpDateAttrs = constructContext.getTypedParams(hierVersionJoinGrp0.getAttributes(), "TGT_END_DATE");
		// A missing end date only prints a message; the build continues with an empty template.
		if(childExpDateAttrs == null || childExpDateAttrs.length == 0) {
			System.err.println("SlowlyChangingEntityHelper.createHierarchyVersioning: Cannot find expiration date attribute for current level source.");
		} else {
			childExpDateAttr = childExpDateAttrs[0];
			childExpDateTemplate = childExpDateAttr.getExpressionEscape();
		}

		WBMapAttributeGroup hierVersExprIngrp=null;
		WBMapAttributeGroup hierVersExprOutgrp=null;
		WBMapOperator hierVersExprOp=null;

		// bf collects the ORed surrogate-key inequalities and busKeyCondBuff the ANDed natural-key
		// equalities; the two are combined after the loop.
		StringBuffer bf = new StringBuffer();
		StringBuffer busKeyCondBuff = new StringBuffer();
		int parentRefCount = parentRefs.length;
		// Counts versioned parents only, so the first versioned parent takes input group 1 even if
		// non-versioned parents come before it in the array.
		int joinGroupIndex=0;
		il = parentRefCount;
		WBMapAttributeGroup refInputGroup;
		boolean childEffDateConnectionSet = false;
		// Second pass; its table lookups rely on the first pass having found a context and an
		// extract group for every versioned parent.
		for(int i=0;i<il;i++) {
			String parentLevelName = (String)getPropertyValue(parentRefs[i], "LEVEL_BOUND_NAME");
			if(isHierarchyVersioningEnabled(constructContext, parentRefs[i])) {
				// use the second join input group for the first parent,
				// create new input groups for the others
				if(joinGroupIndex == 0) {
					refInputGroup = hierVersionJoinGrp1;
				} else {
					// create an input region for the additional tables
					refInputGroup = hierVersionJoiner_join.createAttributeGroup(parentLevelName, 1);
				}
				joinGroupIndex++;

				// get the extract current group and the parent context
				WBMapAttributeGroup parentExtractCurrentGroup = 
				(WBMapAttributeGroup)m_extractCurrentGroupTable.get(parentLevelName);
				SlowlyChangingEntityContext parentRefContext = (SlowlyChangingEntityContext)
					this.m_inputSrcContextTable.get(parentLevelName);

				// When the parent has a star dimension key column, a dimension-key attribute
				// context is added to the result of cloneContext, and the rest of this iteration
				// uses that result.
				if (parentRefContext.STAR_DIMENSION_KEY_COLUMN != null && parentRefContext.STAR_DIMENSION_KEY_COLUMN.length() > 0) {
					parentRefContext = parentRefContext.cloneContext();
					SlowlyChangingAttributeContext dimKeyContext = createDimKeyAttrContext(parentRefContext.STAR_DIMENSION_KEY_COLUMN);
					parentRefContext.addAttributeContext(dimKeyContext);
				}

	
				// we need to create a dedup operator to turn out only the latest surrogate key
				// when we have multiple sources records with the same source natural id.
				String[] partitionBy1 = {"TGT_NATURAL_KEY"};
				// The parent stream gets the same latest-record dedup as the child, so each parent
				// natural key contributes one current row to the join.
				WBMapOperator parentSrcDedup = createSourceDedup(parentRefContext, partitionBy1, "TGT_START_DATE", "DESC", null, false);
				String parentDedupName = WBMapHelper.getUniqueOperatorName(srcDedup.getOwner(), "LATEST_RECORD"); 
				parentSrcDedup.setPhysicalName(parentDedupName);
				WBMapAttributeGroup parentSrcDedupIngrp = parentSrcDedup.getAttributeGroups(1)[0];
				WBMapAttributeGroup parentSrcDedupOutgrp = parentSrcDedup.getAttributeGroups(2)[0];

				// connect the current extract group to the dedup
				connectGroupsUsingMatchingNames(parentExtractCurrentGroup, parentSrcDedupIngrp);
				// Typed params are carried into the dedup input so that the parent's key and date
				// types survive to the join input group.
				propagateTypedParams(parentRefContext, parentExtractCurrentGroup.getAttributes(), parentSrcDedupIngrp.getAttributes());

				// connect the dedup group to the table join group
				parentSrcDedupOutgrp.connectTo(refInputGroup);
				propagateTypedParams(parentRefContext, parentSrcDedupOutgrp.getAttributes(),
					refInputGroup.getAttributes());
				// Marks the parent's join inputs as REFERENCE_LOOKUP_ATTRIBUTE in the child
				// context; the output loop below uses that type to treat parent columns
				// differently from child columns.
				propagateAttributeContext(parentRefContext,constructContext, 
					refInputGroup.getAttributes(), "REFERENCE_LOOKUP_ATTRIBUTE");

				// set the join condition
				propagateJoinParams(constructContext, hierVersionJoiner_join);

				// grab the surrogate key from the connected upstream output attribute
				WBMapAttribute[] surrogateKeyAttrs = parentRefContext.getTypedParams(refInputGroup.getAttributes(), "TGT_SURROGATE_KEY");
				if(surrogateKeyAttrs == null || surrogateKeyAttrs.length == 0) {
					System.err.println("SlowlyChangingEntityHelper.createHierarchyVersioning: Cannot find surrogate key attribute for current level source."); 
				}
				WBMapAttribute surrogateKeyAttr = surrogateKeyAttrs[0];
				SlowlyChangingAttributeContext attrCtx = parentRefContext.getContextForAttribute(surrogateKeyAttr);
				// Giving the surrogate key its REF_NAME as matching name is what lets it be found
				// in parentSurrogateKeyAttrTable when the inequality is built.
				if(attrCtx != null && attrCtx.REF_NAME != null) {
					setConnectionMatchingName(surrogateKeyAttr, attrCtx.REF_NAME);
				}

				// set the connection matching name for the natural keys as well
				// since we need to form our join condition out of these  and the join
				// expression works through connection matching name links we need to do this
				WBMapAttribute[] naturalKeyAttrs = parentRefContext.getTypedParams(refInputGroup.getAttributes(), "TGT_NATURAL_KEY");
				if(naturalKeyAttrs == null || naturalKeyAttrs.length == 0) {
					System.err.println("SlowlyChangingEntityHelper.createHierarchyVersioning: Cannot find natural key attribute for current level source."); 
				}
				jl = naturalKeyAttrs.length;
				for(int j=0;j<jl;j++) {
					attrCtx = parentRefContext.getContextForAttribute(naturalKeyAttrs[j]);
					if(attrCtx != null && attrCtx.REF_NAME != null) {
						setConnectionMatchingName(naturalKeyAttrs[j], attrCtx.REF_NAME);
					}
				}

				// add a natural key lookup when the parent natural key is not yet
				// available on the join
				String naturalIdMatchingName = getConnectionMatchingName(naturalKeyAttrs[0]);
				// Only the first natural key is checked. For example, if the child already carries
				// an UPPER_LEVEL_NATURAL_KEY whose REF_NAME equals the parent key's REF_NAME, no
				// lookup is created, because the join can compare natural keys directly.
				boolean createNatKeyLookup = true;				
				if(parentNaturalKeyAttrTable.containsKey(naturalIdMatchingName)) {
					createNatKeyLookup = false;
				}
				if(createNatKeyLookup) {
					// The key lookup is bound to the parent's target table and its entity context,
					// and is named from the table name with a _NAT_KEY_LOOKUP suffix.
					WBMapOperator natIdLookup = createUnboundComponent(getTableName(parentRefContext) + "_NAT_KEY_LOOKUP",
						"oracle.wh.service.impl.mapping.component.keylookup.KeyLookup");

					// set the binding for the lookup
					natIdLookup.setBoundName(parentRefContext.TGT_NAME);
					WBElement boundEntity = parentRefContext.getBindingEntity();
					natIdLookup.setReferencingObject(boundEntity.getContext());

					WBMapAttributeGroup lookupIngrp = natIdLookup.getAttributeGroups(1)[0];
					WBMapAttributeGroup lookupOutgrp = natIdLookup.getAttributeGroups(2)[0];

					//clone the attributes from the context

					String[] createTypes = {"TGT_NATURAL_KEY","TGT_SURROGATE_KEY"};
					// The lookup outputs receive the parent's natural and surrogate keys.
					cloneTypedParamsFromContext(parentRefContext, lookupOutgrp, createTypes, null, false); 

					// clone the attributes from the context
					// we do not clone any attributes that already exists on the output group
					// this prevents duplicate attributes from showing up on lookups
					Hashtable skipNameTable = new Hashtable();
					// Existing outputs are indexed by physical name, so a STAR_DIMENSION_KEY whose
					// physical name matches an already cloned key is skipped.
					WBMapAttribute[] attribs = lookupOutgrp.getAttributes();
					jl = attribs.length;
					for(int k=0;k<jl;k++) {
						skipNameTable.put(attribs[k].getPhysicalName(), attribs[k]);
					}
					String[] createTypes2 = {"STAR_DIMENSION_KEY"};
					cloneTypedParamsFromContext(parentRefContext, lookupOutgrp, createTypes2, skipNameTable, false); 

					String[] createTypesIn = {"PARENT_SURROGATE_KEY_REF"};
					// The lookup input gets the child's parent-surrogate-key references; only the
					// first of them is used in the lookup condition.
					cloneTypedParamsFromContext(constructContext, lookupIngrp, createTypesIn, null, false); 

					// grab the input attribute for the child's parent surrogate key reference
					WBMapAttribute[] lookupIngrpAttrs = lookupIngrp.getAttributes();
					WBMapAttribute lookupIngrpAttr = null;
					if(lookupIngrpAttrs != null && lookupIngrpAttrs.length > 0) {
						lookupIngrpAttr = lookupIngrpAttrs[0];
					}

					// connect the source dedup group to the lookup input group
					connectGroupsUsingMatchingNames(srcDedupOutgrp, lookupIngrp);

					// connect each natural key output to the hier versioning join
					WBMapAttribute[] lookupOutAttrs = lookupOutgrp.getAttributes();
					// Each natural key the lookup returns is fed into child join group 0 so that
					// it can be compared with the parent's natural key in the join.
					WBMapAttribute[] lookupNatIdOutAttrs =
						parentRefContext.getTypedParams(lookupOutAttrs, "TGT_NATURAL_KEY");
					if(lookupNatIdOutAttrs != null) {
						jl = lookupNatIdOutAttrs.length;
						for(int j=0;j<jl;j++) {
							// connect to the join parent group
							lookupNatIdOutAttrs[j].connectTo(hierVersionJoinGrp0);
							// The attribute just created on join group 0 by the connection is read
							// back so that it can be typed and named.
							WBMapAttribute joinNatIdAttr = (WBMapAttribute)lookupNatIdOutAttrs[j].getConnectedMappable(2)[0];
							propagateTypedParams(parentRefContext, new WBMapAttribute[] {lookupNatIdOutAttrs[j]}, new WBMapAttribute[] {joinNatIdAttr});
							// set the connection matching name so we can remember this mapping
							// for further use
							attrCtx = parentRefContext.getContextForAttribute(joinNatIdAttr);
							if(attrCtx != null && attrCtx.REF_NAME != null) {
								setConnectionMatchingName(joinNatIdAttr,attrCtx.REF_NAME);
							}
							// Registering it here makes the equality term below find it, and a
							// later parent with the same matching name skips creating its own
							// lookup.
							parentNaturalKeyAttrTable.put(getConnectionMatchingName(joinNatIdAttr), joinNatIdAttr);
						}
					}

					// With surrogate output S, dimension key output D and child input R, the
					// condition becomes "S = R AND D = S", using each attribute's expression
					// escape.
					String lookupCond = "";
					String lookupFilterCond = "";

					// build the lookup condition from the surrogate key and dimension key
					WBMapAttribute[] lookupRefIdOutAttrs =
						parentRefContext.getTypedParams(lookupOutAttrs, "TGT_SURROGATE_KEY");
					WBMapAttribute[] lookupDimKeyOutAttrs =
						parentRefContext.getTypedParams(lookupOutAttrs, "STAR_DIMENSION_KEY");
					parentRefContext.getTypedParams(lookupOutAttrs, "TGT_END_DATE");

					// match the parent surrogate key against the child reference
					WBMapAttribute lookupRefIdOutAttr = null;
					// With no surrogate output or no input attribute, the condition stays empty
					// and the empty string is still stored on the lookup.
					if(lookupRefIdOutAttrs != null && lookupRefIdOutAttrs.length > 0 && lookupIngrpAttr != null) {
						lookupRefIdOutAttr = lookupRefIdOutAttrs[0];
						lookupCond += lookupRefIdOutAttr.getExpressionEscape()+" = "+
							lookupIngrpAttr.getExpressionEscape();
					}


					// The dimension-key filter is added only when the surrogate match was built,
					// since it compares against that same output.
					if(lookupDimKeyOutAttrs != null && lookupDimKeyOutAttrs.length > 0 && lookupRefIdOutAttr != null) {
						if(lookupFilterCond.length() > 0) {
							lookupFilterCond += " AND ";
						} 
						lookupFilterCond += lookupDimKeyOutAttrs[0].getExpressionEscape()+" = "+
							lookupRefIdOutAttr.getExpressionEscape();
					}

					// now set the lookup condition on the keylookup
					if(lookupFilterCond.length() > 0) {
						lookupCond += " AND "+lookupFilterCond;
					}
					WBMapHelper.setStringProperty(natIdLookup, "LOOKUP_CONDITION", lookupCond);



				}

				// The separator is added only when earlier text exists, so a first versioned
				// parent that is not at index 0 gets no leading OR.
				if(parentRefCount > 1 && i > 0 && bf.length() > 0) {
					bf.append(" OR ");
				}

				// add the parent and child surrogate id attributes to the condition
				String surrogateKeyAttrTemplate = surrogateKeyAttr.getExpressionEscape();
				String key = getConnectionMatchingName(surrogateKeyAttr);
				WBMapAttribute parentSurrKeyAttr = (WBMapAttribute)parentSurrogateKeyAttrTable.get(key);
				// The term is added only if the child holds a reference with the same matching
				// name; it is true when the child's stored parent key differs from the parent's
				// latest surrogate key.
				if(parentSurrKeyAttr != null) {
					String parentSurrogateKeyAttrTemplate = parentSurrKeyAttr.getExpressionEscape();
					bf.append("("+parentSurrogateKeyAttrTemplate+" != "+
						surrogateKeyAttrTemplate+")");
				}


				jl = naturalKeyAttrs.length;
				for(int j=0;j<jl;j++) {
					String natKeyAttrTemplate = naturalKeyAttrs[j].getExpressionEscape();
					key = getConnectionMatchingName(naturalKeyAttrs[j]);
					WBMapAttribute parentNatKeyAttr = (WBMapAttribute)parentNaturalKeyAttrTable.get(key);
					if(parentNatKeyAttr != null) {
						String parentNatKeyAttrTemplate = parentNatKeyAttr.getExpressionEscape();
						// Equalities from all parents are ANDed into one business-key condition,
						// each one wrapped in parentheses.
						if(busKeyCondBuff.length() > 0) {
							busKeyCondBuff.append(" AND ");
						}
						busKeyCondBuff.append("(");
						busKeyCondBuff.append(parentNatKeyAttrTemplate+
						" = "+natKeyAttrTemplate);
						busKeyCondBuff.append(")");
					}
				}
	


				// grab the expiration date from the parent input group
				WBMapAttribute[] expDateAttrs = parentRefContext.getTypedParams(refInputGroup.getAttributes(), "TGT_END_DATE");
				WBMapAttribute expDateInAttr;
				if(expDateAttrs == null || expDateAttrs.length == 0) {
					System.err.println("SlowlyChangingEntityHelper.createHierarchyVersioning: Cannot find expiration date attribute for current level source."); 
				}
				expDateInAttr = expDateAttrs[0];
				expDateInAttr.getExpressionEscape();

				// set the corrected effective date on the expression output, once
				if(!childEffDateConnectionSet) {
					WBMapAttribute[] childEffDateInputAttrs = constructContext.getTypedParams(hierVersionJoinGrp0.getAttributes(), "TGT_START_DATE");
					if(childEffDateInputAttrs != null && childEffDateInputAttrs.length > 0) {
						WBMapAttribute[] parentEffDateInputAttrs = parentRefContext.getTypedParams(hierVersionJoinGrp1.getAttributes(), "TGT_START_DATE");
						if(parentEffDateInputAttrs != null && parentEffDateInputAttrs.length > 0) {

							// create the expression operator
							hierVersExprOp = createUnboundComponent("HIER_VERS_EXPR_OUT",
								"oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");
							hierVersExprIngrp = hierVersExprOp.getAttributeGroups(1)[0];
							hierVersExprOutgrp = hierVersExprOp.getAttributeGroups(2)[0];
							
							// grab the join outputs for the child and parent effective dates
							WBMapAttribute childEffDateOutAttr = hierVersionJoiner_join .getOutputAttribute(
								childEffDateInputAttrs[0]);
							WBMapAttribute parentEffDateOutAttr = hierVersionJoiner_join .getOutputAttribute(
								parentEffDateInputAttrs[0]);

							// connect the parent start date out to the hierversion expression
							parentEffDateOutAttr.connectTo(hierVersExprIngrp);
							// Connecting the join output to the expression input creates the input
							// attribute that is fetched here.
							WBMapAttribute gapExprInAttr = getConnectedAttribute(parentEffDateOutAttr,hierVersExprIngrp, 2);

							// create the corrected effective date output
							WBMapAttribute gapExprOutAttr =
								hierVersExprOutgrp.createAttribute(parentEffDateOutAttr.getPhysicalName());
							gapExprOutAttr.setDataType(parentEffDateOutAttr.getDataType());
							// The output is created under the parent's column name and then given
							// a fixed physical name; its data type is copied from the parent start
							// date.
							gapExprOutAttr.setPhysicalName("OWB$HIER_VERSIONED_EFF_DATE");

							// now lets set up the expression so that is returns the parent effective date
							String gapExprTemplate =  gapExprInAttr.getExpressionEscape();
							gapExprOutAttr.setExpression(new WBMapExpression(hierVersExprOp, gapExprTemplate));

							// propagate the type information
							propagateTypedParam(constructContext, parentEffDateOutAttr, gapExprInAttr);
							propagateTypedParam(constructContext, gapExprInAttr, gapExprOutAttr);

							changeContextToSourceType(constructContext,gapExprOutAttr);
							// remove the TGT_END_DATE so we cannot use the attribute for target end dates
							// otherwise there will be multiple target end date candidates
							attrCtx = constructContext.getContextForAttribute(gapExprOutAttr);
							attrCtx.removeType("TGT_END_DATE");
							attrCtx.removeType("REFERENCE_LOOKUP_ATTRIBUTE");
							// Retyped as SRC_START_DATE so that it is treated as the source start
							// date of the new child version.
							attrCtx.setType("SRC_START_DATE");

							String childEffDateConnName = getConnectionMatchingName(childEffDateOutAttr);
							// Taking the child start date's matching name makes name-based
							// connection put the corrected date where the child's start date would
							// otherwise go.
							setConnectionMatchingName(gapExprOutAttr, childEffDateConnName);

							childEffDateConnectionSet = true;
						}
					}
				}

			}
		}

		// The result has the form "<natural-key ANDs> AND (<surrogate ORs>)"; for example "(PN =
		// N) AND ((R != S))" for one parent.
		bf.insert(0, busKeyCondBuff.toString() + " AND (");
		bf.append(")");
		WBMapHelper.setExpressionProperty(hierVersionJoiner, "JOIN_CONDITION", 
			new WBMapExpression(hierVersionJoiner, bf.toString(), true));

		// set up the join expressions again
		propagateJoinParams(constructContext, hierVersionJoiner_join);


		// if we don't have an expression operator then create one just so we have an output for all groups
		if(hierVersExprOp == null) {
			// create a expression operator 
			hierVersExprOp = createUnboundComponent("HIER_VERS_EXPR_OUT",
				"oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");
			// An expression operator always exists from here on, so result[1] and the output loop
			// have a group to use even when no start dates were found.
			hierVersExprIngrp = hierVersExprOp.getAttributeGroups(1)[0];
			hierVersExprOutgrp = hierVersExprOp.getAttributeGroups(2)[0];
		}

		// register the output group for this level
		m_sourceOutputGroupTable.put(constructContext.LVL_NAME, hierVersExprOutgrp);
		result[1] = hierVersExprOutgrp;


		// Every join output is copied through the expression. Parent columns marked
		// REFERENCE_LOOKUP_ATTRIBUTE get one output, while plain child columns get a second copy
		// below.
		WBMapAttribute[] hierVersionJoinOutAttrs = hierVersionJoinOutgrp.getAttributes();
		boolean isLookupParentAttrib = false;
		boolean createTgtOutput = false;
		jl = hierVersionJoinOutAttrs.length;
		for(int j=0;j<jl;j++) {
			SlowlyChangingAttributeContext attrCtx =
			constructContext.getContextForAttribute(hierVersionJoinOutAttrs[j]);
			// Reset for each attribute; an attribute without a context is treated as a child
			// column.
			isLookupParentAttrib=false;
			if(attrCtx != null && attrCtx.isOfType("REFERENCE_LOOKUP_ATTRIBUTE")) {
				isLookupParentAttrib = true;
			}
			
			// an output is always created
			createTgtOutput = true;

			// skip the star dimension key of a lookup parent
			if(!isLookupParentAttrib || !attrCtx.isOfType("STAR_DIMENSION_KEY")) {
				// connect to the expression input
				hierVersionJoinOutAttrs[j].connectTo(hierVersExprIngrp);
				// Reads back the expression input attribute that the connection just created.
				WBMapAttribute exprInAttr = getConnectedAttribute(hierVersionJoinOutAttrs[j],hierVersExprIngrp, 2);
	

				if(createTgtOutput) {
					// The name is based on the join column's physical name and made distinct
					// within the group, since a second copy of the same column may follow.
					String attrName = WBMapHelper.getUniqueMappableName(hierVersExprOutgrp, hierVersionJoinOutAttrs[j].getPhysicalName(), true);
					WBMapAttribute exprOutAttr = hierVersExprOutgrp.createAttribute(attrName);
					exprOutAttr.setExpression(new WBMapExpression(hierVersExprOp, exprInAttr.getExpressionEscape()));

					// propagate the type information to the source group in order to do the
					// proper value to data source connections
					propagateTypedParam(constructContext, hierVersionJoinOutAttrs[j], exprInAttr);
					propagateTypedParam(constructContext, exprInAttr, exprOutAttr);
					// override the connection matching name to the reference type
					// this allows the connection of the hier version field to the 
					// source regardless of its name in this table
					if (isLookupParentAttrib && attrCtx.isOfType("TGT_NATURAL_KEY")) {
						setConnectionMatchingName(hierVersionJoinOutAttrs[j], attrCtx.REF_NAME);
					}
					if(attrCtx != null && attrCtx.isOfType("TGT_SURROGATE_KEY")) {
						// The surrogate key output is reported on standard output, and its join
						// output gets the sentinel matching name shown, so that name matching does
						// not pair it with another column.
						System.out.println("Setting DO_NOT_CONNECT for: "+WBMapHelper.getMappableFullName(exprOutAttr));
						setConnectionMatchingName(hierVersionJoinOutAttrs[j], "***DO NOT CONNECT***");
					}
					// change the type to the source type so that it gets matched to the 
					// source during mapping connection up
					if(isLookupParentAttrib) {
						// Parent natural and other lookup columns become source typed so that they
						// are matched to the source when connections are made.
						changeContextToSourceType(constructContext, exprOutAttr);
					}
				}
	
				// create an additional output attribute for non reference attributes
				if(!isLookupParentAttrib && attrCtx != null && !attrCtx.isOfType("REFERENCE_LEVEL_ATTRIBUTE") && 
					!attrCtx.isOfType("REFERENCE_LOOKUP_ATTRIBUTE") && 
					!attrCtx.isOfType("PARENT_SURROGATE_KEY_REF") && !attrCtx.isOfType("UPPER_LEVEL_NATURAL_KEY")
					&& !attrCtx.isOfType("UPPER_SURROGATE_KEY") && !attrCtx.isOfType("TGT_START_DATE") ) {

					// Second copy for plain child columns, which is made source typed below;
					// reference, parent-key, upper-level and start-date columns are excluded.
					exprInAttr = getConnectedAttribute(hierVersionJoinOutAttrs[j],hierVersExprIngrp, 2);

					String dupAttrName = WBMapHelper.getUniqueMappableName(hierVersExprOutgrp, hierVersionJoinOutAttrs[j].getPhysicalName(), true);
					WBMapAttribute exprOutAttr = hierVersExprOutgrp.createAttribute(dupAttrName);

					// Create an expression that at this point just points to the source outputs
					// if a surrogate key then set it to NULL
					if(attrCtx.isOfType("TGT_SURROGATE_KEY")) {
						exprOutAttr.setExpression(new WBMapExpression(hierVersExprOp, "NULL"));
					} else if(exprInAttr != null) {
							exprOutAttr.setExpression(new WBMapExpression(hierVersExprOp, exprInAttr.getExpressionEscape()));
					} else {
						// With no connected input found, the copy falls back to NULL rather than
						// being left without an expression.
						exprOutAttr.setExpression(new WBMapExpression(hierVersExprOp, "NULL"));
					}

					// propagate the type information
					propagateTypedParam(constructContext, hierVersionJoinOutAttrs[j], exprInAttr);
					propagateTypedParam(constructContext, exprInAttr, exprOutAttr);
					// This copy is source typed, while the first copy keeps the type propagated
					// from the join.
					changeContextToSourceType(constructContext,exprOutAttr);

				}
			}
		}


		// register the extract group as the input group for this level
		m_sourceInputGroupTable.put(constructContext.LVL_NAME, extractCurrentGroup);

		// The result holds the child dedup input group, which the caller must feed, and the
		// expression output group that carries the re-versioned rows.
		return result;
	}



  /*
   * Builds the parts of a slowly changing dimension mapping: a target-table extract filtered to
   * current rows, an aggregation that collapses source rows to one per key, and connections between
   * attribute groups. Every attribute it creates or connects is associated with a
   * SlowlyChangingAttributeContext in the entity context, so later steps can find attributes by type
   * through getTypedParams and getContextForAttribute. Attributes are created from the context's
   * attribute contexts, and m_slowlyChangingType decides which of them are kept. After attributes
   * are copied from one group to another, propagateTypedParams must run so the new attributes carry
   * the same types. createCurrentTargetExtract also records, per level name, the filter group and
   * the context it used, in the two shared tables.
   */




  /**
   * Creates a table operator bound to TGT_NAME, fills its group 3 from the context, feeds every
   * attribute into the filter EXTRACT_CURRENT_SET and returns the table together with the filter's
   * group 3, the point that downstream operators connect from.
   */
  protected WBMappable[] createCurrentTargetExtract(SlowlyChangingEntityContext constructContext)
    throws CMPException
  {
    // first create a source table using tgtName/TgtBoundName
    // create Filter to use join condition = surr major column IS NOT NULL
    // accept all parameters from the input parameter list of the construct.
    // propagate the types in the construct to the attributes of the filter

    String tgt_name = getTableName(constructContext);
    String tgtBoundName = constructContext.TGT_NAME;

    WBMapOperator src_table =
      createUnboundComponent(
        tgt_name,
        "oracle.wh.service.impl.mapping.component.Table");
    // Starts as the caller's own context and is cloned only when a star dimension key column is
    // set, so the extra dimension key attribute context is added to the copy and never to
    // constructContext.
    SlowlyChangingEntityContext sourceContext = constructContext;

    pushDimensionExtractionHints(src_table);

    if (constructContext.STAR_DIMENSION_KEY_COLUMN != null
        && constructContext.STAR_DIMENSION_KEY_COLUMN.length() > 0)
    {
      sourceContext = constructContext.cloneContext();
      SlowlyChangingAttributeContext dimKeyContext =
        createDimKeyAttrContext(constructContext.STAR_DIMENSION_KEY_COLUMN);
      sourceContext.addAttributeContext(dimKeyContext);
    }

    src_table.setBoundName(tgtBoundName);

    cloneTypedParamsFromContext(sourceContext, src_table.getAttributeGroups(3)[0]);

    // An identity test: the two differ only when the clone above was made, and only then is
    // propagateAttributeContext called with both contexts.
    if (sourceContext != constructContext)
      propagateAttributeContext(sourceContext, constructContext);
    // Cubes skip reconcileKeys; every other kind reconciles the level group's keys against the
    // table attributes.
    if (!isCube())
      reconcileKeys(constructContext.getLevelGroup(), src_table);

    WBMapAttributeGroup upstreamGroup = src_table.getAttributeGroups(3)[0];
    WBMapAttribute[] all_params = src_table.getAttributeGroups(3)[0].getAttributes();
    WBMapOperator src_filter;
    StringBuffer bf = new StringBuffer();

    WBMapAttributeGroup srcTableGroup = src_table.getAttributeGroups(3)[0];
    // Both presence flags are computed on the table group, before the filter exists; the escapes
    // used in the condition are fetched again later from the filter group.
    WBMapAttribute[] dim_key_params =
      constructContext.getTypedParams(srcTableGroup.getAttributes(), "STAR_DIMENSION_KEY");
    boolean hasDimKey = dim_key_params != null && dim_key_params.length > 0;

    WBMapAttribute[] surrogateKeyAttribs =
      constructContext.getTypedParams(srcTableGroup.getAttributes(), "TGT_SURROGATE_KEY");
    boolean hasSurrogateKey = surrogateKeyAttribs != null && surrogateKeyAttribs.length > 0;

    src_filter =
      createUnboundComponent(
        "EXTRACT_CURRENT_SET",
        "oracle.wh.service.impl.mapping.component.Filter");

    WBMapAttributeGroup srcFilterGrp = src_filter.getAttributeGroups(3)[0];
    // Registers the filter group under the level name so later steps can reach this level's
    // current-set attributes.
    m_extractCurrentGroupTable.put(constructContext.LVL_NAME, srcFilterGrp);
    m_inputSrcContextTable.put(constructContext.LVL_NAME, constructContext);

    // The try surrounds the whole loop, so one failed connection prints its stack trace and is
    // passed on.
    try
    {
      for (int i = 0; i < all_params.length; i++)
        all_params[i].connectTo(src_filter.getAttributeGroups(3)[0]);
    }
    catch (WBConnectionFailureException exp)
    {
      exp.printStackTrace();
      throw exp;
    }
    // Copies the types from the table attributes onto the filter attributes that were just
    // created, which lets the getTypedParams calls below find them in the filter group.
    propagateTypedParams(
      constructContext,
      src_table.getAttributeGroups(3)[0].getAttributes(),
      src_filter.getAttributeGroups(3)[0].getAttributes());

    WBMapAttributeGroup tgt_group = src_filter.getAttributeGroups(3)[0];
    dim_key_params = constructContext.getTypedParams(tgt_group.getAttributes(), "STAR_DIMENSION_KEY");

    surrogateKeyAttribs =
      constructContext.getTypedParams(tgt_group.getAttributes(), "TGT_SURROGATE_KEY");
    all_params = tgt_group.getAttributes();
    // Builds the filter condition from the filter-group escapes; with dimension key D and
    // surrogate key S it becomes "D = S AND S IS NOT NULL", with only S it is "S IS NOT NULL", and
    // a dimension key without a surrogate key adds nothing.
    if (hasDimKey && hasSurrogateKey)
    {
      if (bf.length() > 0)
        bf.append(" AND ");
      bf.append(
        dim_key_params[0].getExpressionEscape()
          + " = "
          + surrogateKeyAttribs[0].getExpressionEscape());
    }

    if (hasSurrogateKey)
    {
      if (bf.length() > 0)
        bf.append(" AND ");
      bf.append(surrogateKeyAttribs[0].getExpressionEscape() + " IS NOT NULL");
    }
    // With neither key present the condition is TRUE, so the filter passes every row.
    if (bf.length() == 0)
      bf.append("TRUE");
    // filter condition set to bf.toString()
    WBMapHelper.setExpressionProperty(
      src_filter,
      "FILTER_CONDITION",
      new WBMapExpression(src_filter, bf.toString()));
    upstreamGroup = src_filter.getAttributeGroups(3)[0];
    return new WBMappable[] { src_table, upstreamGroup };
  }

  /**
   * Dedup with no sorting attribute or sorting type, no sort direction and no parent natural key
   * references.
   */
  protected WBMapOperator createSourceDedup(SlowlyChangingEntityContext context,
                                            String[] groupByTypes)
    throws CMPException
  {
    return createSourceDedup(context, groupByTypes, null, null, null, false);
  }

  /**
   * Builds the aggregation DEDUP_SCD_SRC. Its input group is filled from the context, and each
   * input attribute except sortingAttr gets an output attribute of the same physical name.
   * Attributes of a groupByTypes type pass through and form the GROUP BY clause. All others become
   * MAX(x) KEEP (DENSE_RANK FIRST ...), which keeps the value from the first row in the chosen
   * order within each group.
   */
  protected WBMapOperator createSourceDedup(SlowlyChangingEntityContext context,
                                            String[] groupByTypes,
                                            String sortingType,
                                            String ascDesc,
                                            WBMapAttribute sortingAttr,
                                            boolean addParentNaturalKeyRef)
    throws CMPException
  {
    WBMapOperator aggOp =
      createUnboundComponent(
        "DEDUP_SCD_SRC",
        "oracle.wh.service.impl.mapping.component.aggregation.Aggregation");

    WBMapAttributeGroup aggIngrp = aggOp.getAttributeGroups(1)[0];
    WBMapAttributeGroup aggOutgrp = aggOp.getAttributeGroups(2)[0];

    String aggFunc = "MAX";

    // With both left null, cloneTypedParamsFromContext applies no type filter and no name
    // skipping.
    String[] createTypes = null;
    Hashtable skipNameTable = null;

    cloneTypedParamsFromContext(
      context,
      aggIngrp,
      createTypes,
      skipNameTable,
      addParentNaturalKeyRef);

    WBMapAttribute aggSortingAttr = null;
    String aggSortingAttrTemplate = null;
    // sortingAttr is connected into the input group. The copy there, read back as the first
    // mappable it connects to downstream, becomes the leading ORDER BY key and gets no output of
    // its own.
    if (sortingAttr != null)
    {
      sortingAttr.connectTo(aggIngrp);
      aggSortingAttr = (WBMapAttribute) sortingAttr.getConnectedMappable(2)[0];
      aggSortingAttrTemplate = aggSortingAttr.getExpressionEscape();
    }

    String sortingTemplateIn = null;
    // When the sorting type resolves to an input attribute, that attribute replaces each column's
    // own value as the trailing ORDER BY key.
    if (sortingType != null)
    {
      WBMapAttribute sortingAttr2 = context.getTypedParam(aggIngrp.getAttributes(), sortingType);
      if (sortingAttr2 != null)
        sortingTemplateIn = sortingAttr2.getExpressionEscape();
    }

    WBMapAttribute[] aggInAttrs = aggIngrp.getAttributes();
    WBMapAttribute[] aggOutAttrs = null;
    String inAttrEscape;
    // look at source key and src previous value type from context and set to groupby
    // look at all other src types and set with MAX
    String groupByTemplate = "";

    // Sized to match the inputs so that propagateTypedParams pairs inputs and outputs by index;
    // the slot for the sorting attribute stays null.
    aggOutAttrs = new WBMapAttribute[aggInAttrs.length];
    for (int i = 0, il = aggInAttrs.length; i < il; i++)
    {
      if (aggInAttrs[i] == aggSortingAttr)
        continue;
      SlowlyChangingAttributeContext attrCtx =
        context.getContextForAttribute(aggInAttrs[i]);
      WBMapAttribute outAttr = aggOutgrp.createAttribute(aggInAttrs[i].getPhysicalName());
      aggOutAttrs[i] = outAttr;

      inAttrEscape = aggInAttrs[i].getExpressionEscape();

      // Group-by attributes are output unchanged and appended to a comma-separated list, for
      // example "K1, K2".
      if (attrCtx != null && attrCtx.isOfType(groupByTypes, true))
      {
        outAttr.setExpression(new WBMapExpression(aggOp, inAttrEscape));
        if (groupByTemplate.length() > 0)
          groupByTemplate = groupByTemplate + ", ";
        groupByTemplate = groupByTemplate + inAttrEscape;
      }
      // all else uses max
      else
      {
        String sortingTemplate = "";
        // For PARENT_SURROGATE_KEY_REF attributes the sorting attribute is left out of the
        // ordering. Otherwise, with sorting escape T, column C, no sorting type and ascDesc DESC,
        // the result is "MAX(C) KEEP (DENSE_RANK FIRST ORDER BY T, C DESC NULLS LAST)".
        if (!attrCtx.isOfType("PARENT_SURROGATE_KEY_REF"))
          sortingTemplate = aggSortingAttrTemplate == null ? "" : (aggSortingAttrTemplate + ", ");
        sortingTemplate += (sortingTemplateIn == null ? inAttrEscape : sortingTemplateIn);

        // aggFunc is always MAX in this method, so the null fallback produces the same text.
        String template =
          (aggFunc == null ? "MAX" : aggFunc)
            + "("
            + inAttrEscape
            + ") KEEP (DENSE_RANK FIRST ORDER BY "
            + sortingTemplate
            + " "
            + (ascDesc == null ? "" : ascDesc)
            + " NULLS LAST)";
        outAttr.setExpression(new WBMapExpression(aggOp, template));
      }
    }

    // Stays empty when no input attribute is of a group-by type.
    WBMapHelper.setStringProperty(aggOp, "GROUP_BY_CLAUSE", groupByTemplate);
    propagateTypedParams(context, aggInAttrs, aggOutAttrs);

    return aggOp;
  }

  /**
   * Without a context or skip type, no target attribute is skipped by type.
   */
  public void connectGroupsUsingMatchingNames(WBMapAttributeGroup srcGroup,
                                              WBMapAttributeGroup tgtGroup)
    throws CMPException
  {
    connectGroupsUsingMatchingNames(null, srcGroup, tgtGroup, null);
  }

  /**
   * Source attributes are indexed by their connection matching name, and a later source attribute
   * with the same name replaces an earlier one. Each target attribute is then connected to the
   * source with its matching name, unless it is already connected. A skip type takes effect only
   * when a context is given.
   */
  public void connectGroupsUsingMatchingNames(SlowlyChangingEntityContext context,
                                              WBMapAttributeGroup srcGroup,
                                              WBMapAttributeGroup tgtGroup,
                                              String skipType)
    throws CMPException
  {
    WBMapAttribute[] srcAttribs = srcGroup.getAttributes();
    WBMapAttribute[] tgtAttribs = tgtGroup.getAttributes();

    // Initial capacity is one and a half times the source count.
    Hashtable srcAttribTable = new Hashtable(srcAttribs.length * 3 / 2);
    WBMapAttribute srcMatchingAttrib;
    String tgtMatchingName;
    SlowlyChangingAttributeContext attrCtx = null;

    for (int i = 0, il = srcAttribs.length; i < il; i++)
    {
      srcAttribTable.put(getConnectionMatchingName(srcAttribs[i]), srcAttribs[i]);
    }

    for (int i = 0, il = tgtAttribs.length; i < il; i++)
    {
      if (context != null)
      {
        attrCtx = context.getContextForAttribute(tgtAttribs[i]);
        if (skipType != null && attrCtx.isOfType(skipType))
          continue;
      }

      tgtMatchingName = getConnectionMatchingName(tgtAttribs[i]);
      srcMatchingAttrib = (WBMapAttribute) srcAttribTable.get(tgtMatchingName);
      // Targets that are already connected keep their existing connection, so the method can be
      // called again on partly connected groups.
      if (srcMatchingAttrib != null && !WBMapHelper.isConnected(tgtAttribs[i], false))
        connect(srcMatchingAttrib, tgtAttribs[i]);
    }
  }

  /**
   * Copies each source attribute into tgtGrp with connectTo, then associates every attribute that
   * it connects to downstream with the same attribute context, so the types carry over. Source
   * attributes without a context are reported on stderr and are not copied.
   */
  public void connectGroupsUsingCloning(SlowlyChangingEntityContext context,
                                        WBMapAttributeGroup srcGrp,
                                        WBMapAttributeGroup tgtGrp)
    throws CMPException
  {
    WBMapAttribute[] params = srcGrp.getAttributes();
    WBMappable[] connectedParams;
    SlowlyChangingAttributeContext attrContext;
    for (int i = 0; i < params.length; i++)
    {
      attrContext = context.getContextForAttribute(params[i]);
      if (attrContext == null)
        System.err.println(
          "Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
      else
      {
        params[i].connectTo(tgtGrp);
        // This returns all downstream connections of the attribute, not only the new one in
        // tgtGrp, so all of them are associated with attrContext.
        connectedParams = params[i].getConnectedMappable(2);
        for (int j = 0; j < connectedParams.length; j++)
        {
          context.associateAttributeToContext(
            (WBMapAttribute) connectedParams[j],
            attrContext);
        }
      }
    }
  }

  public void setPropertyValue(WBExtensible mappable, String key, String value)
    throws CMPException
  {
    WBMapHelper.setStringProperty(mappable, key, value);
  }

  public Object getPropertyValue(WBExtensible mappable, String key) throws CMPException
  {
    return WBMapHelper.getStringProperty(mappable, key);
  }

  /**
   * No type filter, no skipped names and no parent natural key references.
   */
  private void cloneTypedParamsFromContext(SlowlyChangingEntityContext constructContext,
                                           WBMapAttributeGroup tgt) throws CMPException
  {
    cloneTypedParamsFromContext(constructContext, tgt, null, null, false);
  }

  /**
   * Walks the attribute contexts in order and decides for each whether a target attribute is
   * created; created attributes follow the context order. Each kept context gets an attribute
   * named TGT_COL_NAME, a connection matching name where one applies, an association back to the
   * context, and the column's data type, length, precision and scale.
   */
  private void cloneTypedParamsFromContext(SlowlyChangingEntityContext constructContext,
                                           WBMapAttributeGroup tgt,
                                           String[] createTypes,
                                           Hashtable skipNameTable,
                                           boolean addParentNaturalKeyRef) throws CMPException
  {
    // This is never set true here, so the first test in the type three branch reduces to not
    // TGT_NOT_LOAD.
    boolean addTypeIII = false;
    boolean isAW = constructContext.ISAW == null ? false : constructContext.ISAW.booleanValue();

    WBMapAttribute param;
    int attrCount = constructContext.getAttributeCount();
    SlowlyChangingAttributeContext[] attrContexts = new SlowlyChangingAttributeContext[attrCount];
    for (int i = 0; i < attrCount; i++)
    {
      attrContexts[i] = constructContext.getAttributeContext(i);
    }

    SlowlyChangingAttributeContext attrContext = null;
    for (int i = 0; i < attrCount; i++)
    {
      attrContext = attrContexts[i];
      if (attrContext == null)
        continue;
      // When createTypes is given, a context is kept only if it has at least one of those types.
      if (createTypes != null)
      {
        // need to check if the context has any of the types
        boolean found = false;
        for (int j = 0, jl = createTypes.length; j < jl; j++)
        {
          if (attrContext.isOfType(createTypes[j]))
          {
            found = true;
            break;
          }
        }
        if (!found)
          continue;
      }

      // do not include columns if load is not required for type 1,2,3
      boolean
        isParentNaturalKeyRef = attrContext.isOfType("PARENT_NATURAL_KEY_REF");
      String refType = attrContext.REF_TYPE;
      if (refType == null)
        refType = "";
      // For type one and direct load or remove, TGT_NOT_LOAD attributes are dropped, except
      // natural-id references in an AW context; && binds tighter than ||.
      if (m_slowlyChangingType.equals("TYPE_ONE_REMOVE")           ||
          m_slowlyChangingType.equals("TYPE_ONE_LOAD")             ||
          m_slowlyChangingType.equals("DIRECT_REMOVE")             ||
          m_slowlyChangingType.equals("DIRECT_LOAD"))
      {
        if (isAW && refType.equals(NATURALID_REF) || !attrContext.isOfType("TGT_NOT_LOAD"))
        {
          // will be handled below
        }
        else
          continue;
      }
      else if (m_slowlyChangingType.equals("TYPE_ONE_EXTRACT") ||
               m_slowlyChangingType.equals("DIRECT_EXTRACT"))
      {
        // The extract variants apply the same rule with TGT_NOT_EXTRACT; TYPE_TWO_EXTRACT keeps
        // TGT_NOT_EXTRACT attributes only when they are also TGT_TRIGGER.
        if (isAW && refType.equals(NATURALID_REF) || !attrContext.isOfType("TGT_NOT_EXTRACT"))
        {
          // will be handled below
        }
        else
          continue;
      }
      else if (m_slowlyChangingType.equals("TYPE_TWO_EXTRACT") && attrContext.isOfType("TGT_NOT_EXTRACT"))
      {
         // will not be handled below
         if (!attrContext.isOfType("TGT_TRIGGER"))
           continue;
      }
      // for TYPE TWO we need to include ParentNaturalKeyRef for
      // the purpose of lookups
      else if ((m_slowlyChangingType.equals("TYPE_TWO_REMOVE") ||
                m_slowlyChangingType.equals("TYPE_TWO_LOAD")) &&
               !(addParentNaturalKeyRef && isParentNaturalKeyRef))
      {
        // Type two load or remove drops TGT_NOT_LOAD attributes unless they are TGT_TRIGGER.
        // Parent natural key references bypass this branch when addParentNaturalKeyRef is set, so
        // they are kept whatever their load flag.
        if (attrContext.isOfType("TGT_NOT_LOAD") && !attrContext.isOfType("TGT_TRIGGER"))
          continue;
      }
      else if (m_slowlyChangingType.equals("TYPE_THREE_REMOVE") ||
               m_slowlyChangingType.equals("TYPE_THREE_LOAD") ||
               m_slowlyChangingType.equals("TYPE_THREE_EXTRACT"))
      {
        // Taken together, the type three tests drop only TGT_NOT_LOAD attributes that are neither
        // TGT_PREVIOUS_VALUE nor TGT_TRIGGER.
        if (((addTypeIII && isAW) &&
               attrContext.isOfType("TGT_PREVIOUS_VALUE"))    ||
               !attrContext.isOfType("TGT_NOT_LOAD")
               )
        {
           // will be handled below
        }
        else if (attrContext.isOfType("TGT_PREVIOUS_VALUE"))
        {
           // will be handled below
        }
        else if (attrContext.isOfType("TGT_TRIGGER"))
        {
           // will be handled below
        }
        else
          continue;
      }
      // everything else will be handled below
      if (isAW ||
         (addParentNaturalKeyRef || !isParentNaturalKeyRef) &&
          !attrContext.isOfType("UPPER_LEVEL_PARENT_NATURAL_KEY_REF"))
      ;
      else
      {
        // Applies to every type: outside AW, parent natural key references are dropped unless
        // addParentNaturalKeyRef is set, and upper level references are always dropped; AW
        // contexts keep both.
        continue;
      }

      // Active date lookup columns are skipped in every case, AW included.
      if (attrContext.isOfType("ACTIVE_DATE_LOOKUP"))
      // active date lookup columns are not included as source
        continue;
      else if (skipNameTable != null)
      {
        // The skip table is keyed by target column name; only the key is checked.
        if (skipNameTable.containsKey(attrContext.TGT_COL_NAME))
        {
         continue;
        }
      }
      param = tgt.createAttribute(attrContext.TGT_COL_NAME, true);
      // Outside AW, a parent natural key reference is matched by its reference name, so name-based
      // connection pairs it with the referenced column.
      if (!isAW &&
          isParentNaturalKeyRef &&
          attrContext.REF_NAME != null)
      {
        // join on the reference name instead of the target column name
        setConnectionMatchingName(param, attrContext.REF_NAME);
      }
      // Applied second, so an explicit matching name replaces the reference name set just above.
      if (attrContext.TGT_CONNECTION_MATCHING_NAME != null)
      {
        setConnectionMatchingName(param, attrContext.TGT_CONNECTION_MATCHING_NAME);
      }
      // Without this association, getTypedParams and getContextForAttribute would not find the new
      // attribute by its type.
      constructContext.associateAttributeToContext(param, attrContext);

      param.setDataType(attrContext.TGT_COL_DATATYPE);
      param.setLength(attrContext.TGT_COL_LENGTH);
      param.setPrecision(attrContext.TGT_COL_PRECISION);
      param.setScale(attrContext.TGT_COL_SCALE);
    }
  }

  public void changeContextToSourceType(SlowlyChangingEntityContext constructContext,
                                        WBMapAttribute[] params)
    throws CMPException
  {
  SlowlyChangingAttributeContext attrContext = null;
    for (int i = 0, ilen = params.length; i < ilen; i++)
    {
      changeContextToSourceType(constructContext, params[i]);
    }
  }

  /**
   * Clones the attribute's context and renames every TGT_ type to SRC_, for example
   * TGT_SURROGATE_KEY to SRC_SURROGATE_KEY, then binds the clone to this attribute alone. Other
   * attributes that share the original context keep their TGT_ types. An attribute without a
   * context is reported on stderr and left unchanged.
   */
  public void changeContextToSourceType(SlowlyChangingEntityContext constructContext,
                                        WBMapAttribute attrib)
    throws CMPException
  {
    SlowlyChangingAttributeContext attrContext = null;
    attrContext = constructContext.getContextForAttribute(attrib);
    if (attrContext == null)
    {
      System.err.println("Cannot find sc attribute context for " +
        WBMapHelper.getMappableFullName(attrib));
      return;

    }
    attrContext = attrContext.cloneContext();
    String[] types = attrContext.getTypeArray();
    for (int j = 0, jlen = types.length; j < jlen; j++)
    {
      if (types[j].startsWith("TGT_"))
      {
        attrContext.removeType(types[j]);
        // substring(4) removes the four characters "TGT_".
        attrContext.setType("SRC_" + types[j].substring(4, types[j].length()));
      }
    }
    constructContext.associateAttributeToContext(attrib, attrContext);
  }

  /**
   * Each attribute gets its own clone of its context with the type set, so the shared context and
   * the other attributes that use it are not changed. Attributes without a context are only
   * reported.
   */
  public void setContextTypes(SlowlyChangingEntityContext constructContext,
                              WBMapAttribute[] params,
                              String type)
    throws CMPException
  {
  SlowlyChangingAttributeContext attrContext = null;
    for (int i = 0, ilen = params.length; i < ilen; i++)
    {
      attrContext =
        constructContext.getContextForAttribute(params[i]);
      if (attrContext == null)
        System.err.println(
          "Cannot find sc attribute context for " + WBMapHelper.getMappableFullName(params[i]));
      else
      {
        attrContext = attrContext.cloneContext();
        attrContext.setType(type);
        constructContext.associateAttributeToContext(params[i], attrContext);
      }
    }
  }

  /**
   * Prefixes each logical name with its group's logical name, for example group SRC and attribute
   * ID give SRC.ID; calling it twice adds the prefix twice.
   */
  public void renameParams(WBMapAttribute[] params) throws CMPException
  {
    for (int i = 0; i < params.length; i++)
    {
      params[i].setLogicalName(
        params[i].getAttributeGroup().getLogicalName() + "." + params[i].getLogicalName());
    }
  }

  /**
   * Each physical name is replaced by one that getUniqueMappableName makes unique within the
   * group, working in attribute order.
   */
  public void giveAttributesUniqueNames(WBMapAttributeGroup group) throws CMPException
  {
    WBMapAttribute[] attribs = group.getAttributes();
    for (int i = 0, il = attribs.length; i < il; i++)
    {
      attribs[i].setPhysicalName(
        WBMapHelper.getUniqueMappableName(group, attribs[i].getPhysicalName(), true));
    }
  }

  /**
   * Pairs the from and to attributes and passes each pair to propagateTypedParam. With equal
   * lengths the pairing is by index; otherwise it is by physical name, with a warning and both
   * lists written to stderr. A to-attribute with no match is skipped, and a null array on either
   * side does nothing.
   */
  public void propagateTypedParams(SlowlyChangingEntityContext constructContext,
                                   WBMapAttribute[] fromParams,
                                   WBMapAttribute[] toParams) throws CMPException
  {
    if (fromParams == null)
      return;
    if (toParams == null)
      return;
    // with mismatched lengths, match the parameters by physical name
    Hashtable lookup = null;
    // If physical names repeat among the from-attributes, the last one wins in the lookup.
    if (fromParams.length != toParams.length)
    {
      lookup = new Hashtable();
      for (int i = 0; i < fromParams.length; i++)
      {
        lookup.put(fromParams[i].getPhysicalName(), fromParams[i]);
      }
    }
    if (toParams.length != fromParams.length)
    {
      System.err.println(
        "INTERNAL WARNING: "
          + "SlowlyChangingEntityHelper.propagateTypedParams called with mismatched lengths in the from and to list");
      System.err.println("toParams.length = " + toParams.length + ", fromParams.length = "
          + fromParams.length);
      displayAttributeList("toParams", toParams, false);
      displayAttributeList("fromParams", fromParams, false);
    }
    SlowlyChangingAttributeContext attrContext = null;
    WBMapAttribute fromParam;
    for (int i = 0; i < toParams.length; i++)
    {
      if (lookup != null)
        fromParam = (WBMapAttribute) lookup.get(toParams[i].getPhysicalName());
      else
        fromParam = fromParams[i];
      if (fromParam != null)
        propagateTypedParam(constructContext, fromParam, toParams[i]);
    }
  }


  /*
   * Maps mapping attributes to SlowlyChangingAttributeContext objects held in a
   * SlowlyChangingEntityContext, and carries those contexts forward through joins, splitters and
   * other operators for slowly changing dimension and cube mappings. The propagation methods must
   * run in flow order, because each one reads the context of an upstream attribute and associates it
   * with a downstream one. When an upstream context is missing, the method prints a message to
   * standard error and skips that attribute. The name helpers scan the entity context for key-typed
   * attribute contexts. loadDirectAW builds an expression transform and a view generator from the
   * contexts and returns target column names mapped to input attributes.
   */

 /**
   * Creates a hashtable mapping attribute -> attribute context for the attributes of a group.
   * <br>
   * <ol>
   *  <li> index the attribute contexts of the construct context by attribute name
   *  <li> look up each attribute of the group by its name
   *  <li> if no context is found, skip the attribute
   *  <li> otherwise, create mapping of attribute to attribute context
   * </ol>
   * <br>
   *
   * @param    constructContext SlowlyChangingEntityContext associates mapping attributes to attribute contexts
   * @param    grp the attribute group whose attributes are mapped
   * @return      a Hashtable mapping of attribute to attribute contexts
   * @exception CMPException
   */  
   Hashtable setContextMapping(SlowlyChangingEntityContext constructContext, WBMapAttributeGroup grp) throws CMPException{
     // The result is keyed by the group's own attribute objects, not by the attributes stored in
     // the construct context; the two are matched by name only.
     Hashtable ht=new Hashtable();
     Hashtable nameIndex=new Hashtable();

     SlowlyChangingAttributeContext attrContext=null;

     Iterator i=constructContext.getAttributeKeySetIterator();
     while(i.hasNext()){
       WBMapAttribute   param = (WBMapAttribute)i.next();
       // Hashtable rejects null values, so every attribute in the key set must have a context;
       // when two attributes share a name, the one iterated later replaces the earlier one.
       nameIndex.put(param.getName(), constructContext.getContextForAttribute(param));
    }


    WBMapAttribute[] params=grp.getAttributes();
    for(int i1=0;i1<params.length;i1++){
     String name=params[i1].getName();
     attrContext=(SlowlyChangingAttributeContext)nameIndex.get(name);
     // A group attribute with no context of the same name is left out of the result, so the table
     // can be smaller than the group.
     if(attrContext==null){
      attrContext=new SlowlyChangingAttributeContext(null);
      attrContext.setType("SKIP");


     }
     else{
      ht.put(params[i1], attrContext);
      
     }
     
    }
   return ht;

   }

  /**
   * Associates toAttrib with the attribute context of fromAttrib, propagates the
   * connections matching by name and, unless toAttrib enters a join or belongs to a
   * splitter or set operation, copies the datatype, length, precision and scale.
   * <br>
   *
   * @param    constructContext SlowlyChangingEntityContext
   * @param    fromAttrib is the source attribute
   * @param    toAttrib is the attribute on this component that's getting the connected upstream column's dataype
   * @exception CMPException
   *
   */


 public void propagateTypedParam(
    SlowlyChangingEntityContext constructContext, WBMapAttribute fromAttrib, WBMapAttribute toAttrib) throws CMPException {
    SlowlyChangingAttributeContext attrContext=constructContext.getContextForAttribute(fromAttrib);
    // With no source context, nothing is associated or copied; the message goes to standard error
    // and the call returns normally.
    if(attrContext==null){

     System.err.println("Cannot find sc attribute context for "+WBMapHelper.getMappableFullName(fromAttrib));
    
     return;

    }
    // The context is associated and connections are propagated before the operator check, so join,
    // splitter and set operation attributes still receive a context even though their type is left
    // alone.
    constructContext.associateAttributeToContext(toAttrib, attrContext);

    //propogate matching name hashkeys to mimic connections

    propagateConnectionMatchingName(fromAttrib,toAttrib);
    
    // Operators are recognized by comparing fully qualified class name strings. Direction 2 is
    // tested only for Join; splitter and set operation attributes are skipped in any direction.
    String operatorType=toAttrib.getAttributeGroup().getOperator().getOperatorType();
    //only propogate datatype when not entering join. when outgoing join attr datatype will already be final attribute
    //only propogate datatype when not inside splitter

    if(
       ((toAttrib.getDirection()==2) &&
       operatorType.equals("oracle.wh.service.impl.mapping.component.Join"))	   
       ||
       (operatorType.equals("oracle.wh.service.impl.mapping.component.Splitter"))
     ||
     (operatorType.equals("oracle.wh.service.impl.mapping.component.setoperation.SetOperation"))
      
      ){
      return;
    }


    // Length, precision and scale are copied only when the source datatype allows them; otherwise
    // toAttrib keeps the values it already had.
    toAttrib.setDataType(fromAttrib.getDataType());

    if(WBMapDataType.isLengthAllowed(fromAttrib.getDataType()))
    toAttrib.setLength(fromAttrib.getLength());
    if(WBMapDataType.isPrecisionAllowed(fromAttrib.getDataType()))
    toAttrib.setPrecision(fromAttrib.getPrecision());
    if(WBMapDataType.isScaleAllowed(fromAttrib.getDataType()))
    toAttrib.setScale(fromAttrib.getScale());
    



  }

 /**
  * method to display an attribute list
  * <br>
  *
  * @param    listName Name tag to display as prefix
  * @param    attrs Attribute array to display
  * @param    debugOnly True to suppress the output
  * @exception CMPException
  *
  */


 private void displayAttributeList(String listName, WBMapAttribute[] attrs, boolean debugOnly)throws CMPException {
  // A null array prints nothing; the text for each line is built even when debugOnly suppresses
  // printing.
  if(attrs==null){
   return;
  }
  int il=attrs.length;
  for(int i=0;i<il;i++){
   String out= listName+"["+i+"]: "+ WBMapHelper.getMappableFullName(attrs[i],true);
   if(!debugOnly){
    System.out.println(out);
   }
  }
 }


 /**
  * This method handles the propagation of attribute contexts after a join. It propagates
  * from the inputs to the outgoing attributes.
  * <br>
  *  If outputAttribTable contains input attribute
  *  <ol>
  *   <li> getContextForAttribute of input
  *   <li> associateAttributeToContext output attribute to the same context
  *  </ol>
  *
  *
  *
  * @param    context SlowlyChangingEntityContext associates mapping attributes to attribute contexts
  * @param    joiner the join to propagate attribute contexts on
  * @exception CMPException
  *
  */


 public void propagateJoinParams(SlowlyChangingEntityContext context, Join joiner) throws CMPException {
   // Keys are join input attributes and values are their matching output attributes; an input with
   // a null output is passed over.
   Hashtable outputAttribTable=joiner.getOutputAttributeTable();
   WBMapAttribute   inputAttrib = null;
   WBMapAttribute   outputAttrib = null;
   SlowlyChangingAttributeContext attrContext=null;


   Enumeration keyEnum = outputAttribTable.keys();
          while (keyEnum.hasMoreElements()) {
               inputAttrib = (WBMapAttribute)keyEnum.nextElement();
               outputAttrib=(WBMapAttribute)outputAttribTable.get(inputAttrib);
		 if(outputAttrib!=null){
                   attrContext=context.getContextForAttribute(inputAttrib);
                   // A missing context is reported and only that pair is skipped; the loop
                   // continues with the remaining inputs.
                   if(attrContext==null){
                    System.err.println("Cannot find sc attribute context for "+WBMapHelper.getMappableFullName(inputAttrib));
                    continue;
                   }
                   
                   context.associateAttributeToContext(outputAttrib, attrContext);
     		} 
  	   }

 }


  /**
   * This method handles the propagation of attribute contexts after a splitter. The outgoing attribute context is
   * derived from the incoming attribute context.
   *
   * <br>
   *  For each outgoing parameter. look up it's incoming parameter and get it's attribute context
   *  associate the incoming attribute context with the outgoing parameter
   * <br>
   *
   * @param    context  provides type and other attribute column data
   * @param    split the splitter to propagate attribute contexts on
   *
   * @exception CMPException
   *
   */


  public void propagateSplitterParams(SlowlyChangingEntityContext context, Splitter split) throws CMPException {
   // Only the first group of kind 1 is read, so its attributes must be the keys of the splitter's
   // output table.
   WBMapAttributeGroup inputGrp= split.getAttributeGroups(1)[0];
   WBMapAttribute[] inParams=inputGrp.getAttributes();
   WBMapAttribute[] outParams;

   SlowlyChangingAttributeContext attrContext=null;

   Hashtable outputAttrArrayTable=split.getOutputAttributeTable();
   
   for(int i=0;i<inParams.length;i++){
     // Each input maps to an array of outputs; an input with no entry is skipped.
     outParams=(WBMapAttribute[])outputAttrArrayTable.get(inParams[i]);

	if(outParams!=null){
     		for(int j=0,jl=outParams.length;j<jl;j++){
	      		// The lookup repeats for every output of the same input and returns the same
	      		// object each time, so an input fanning out to three outputs gives three
	      		// associations with one context.
	      		attrContext=context.getContextForAttribute(inParams[i]); 

	if(outParams[j]==null){

	}
	    
          // A missing context is reported once per output, and that output gets nothing.
          if(attrContext==null){

           System.err.println("INTERNAL ERROR: SlowlyChangingEntityHelper.progagateSplitterParams - " +
	    "cannot find sc attribute context for "+WBMapHelper.getMappableFullName(inParams[i]));

	  }
	  else{
           context.associateAttributeToContext(outParams[j], attrContext);
	  }

         }
      }
   }

 }

/**
 * The scan has no early exit, so when several contexts are surrogate keys of either type, the last
 * one's TGT_COL_NAME wins; with none the result is null.
 */
String  getSurrogateName(  SlowlyChangingEntityContext constructContext) {
 String name=null;

 int attrCount=constructContext.getAttributeCount();
 SlowlyChangingAttributeContext attrContext=null;
 for(int i=0;i<attrCount;i++){
  attrContext=constructContext.getAttributeContext(i);
  if(attrContext.isOfType("TGT_SURROGATE_KEY") ||
     attrContext.isOfType("SRC_SURROGATE_KEY") ){
    name = attrContext.TGT_COL_NAME;
   
   
  }
 }
 return name;


 }
/**
 * Same scan as getSurrogateName but for natural key types: the last match wins, and the result is
 * null when there is none.
 */
String  getNaturalIDName(  SlowlyChangingEntityContext constructContext) {
 String name=null;

 int attrCount=constructContext.getAttributeCount();
 SlowlyChangingAttributeContext attrContext=null;
 for(int i=0;i<attrCount;i++){
  attrContext=constructContext.getAttributeContext(i);
  if(attrContext.isOfType("TGT_NATURAL_KEY") ||
     attrContext.isOfType("SRC_NATURAL_KEY") ){

    name = attrContext.TGT_COL_NAME;
   
   
  }
 }
 return name;




}
 /**
  * Returns the expression of the parameter named "TGT" + surrogate key column name,
  * or "&1" if no such parameter has an expression.
  */
 String getSurrogateIDName(SlowlyChangingEntityContext constructContext, WBMapAttribute[] params )throws CMPException {
  String index="";

  String name=null;

 int attrCount=constructContext.getAttributeCount();
 SlowlyChangingAttributeContext attrContext=null;
 for(int i=0;i<attrCount;i++){
  attrContext=constructContext.getAttributeContext(i);
  if(attrContext.isOfType("TGT_SURROGATE_KEY") ||
     attrContext.isOfType("SRC_SURROGATE_KEY") ){

    name = attrContext.TGT_COL_NAME;
   // Unlike getSurrogateName, this stops at the first surrogate key context, so the earliest one
   // wins.
   break;
   
  }
 }        
        // Example: a surrogate column ID gives the name TGTID, which must equal a parameter name
        // exactly.
        name="TGT"+name;




        for(int i=0;i<params.length;i++){

          if(params[i].getName().equals(name)){
            
            // Only the first parameter with that name is used, and its expression is expanded
            // without a null check.
            index=params[i].getExpression().expand();

          break;
          }
        }
        // An empty result, whether from no matching parameter or an expression that expands to
        // nothing, falls back to &1.
        if(index.equals("")){
         index="&"+"1"; //default to the first input attribute


        }
        return index;
 }
 /* Return a Hashtable like :
    <Level Name> -> <Hashtable>
      The per level Hashtable is created empty.
*/
 Hashtable getListOfAttr( ) throws CMPException {
   // Keys are the logical names of the groups of kind 3; a repeated logical name replaces the
   // earlier entry with a new empty table.
   Hashtable levelMap = new Hashtable();
   Hashtable ht=null;

   WBMapAttributeGroup grp[] = m_component.getAttributeGroups(3);
     for (int i = 0; i< grp.length; i++) {
     WBMapAttribute params[] = grp[i].getAttributes();
     String lname = grp[i].getLogicalName();
     ht = new Hashtable();
     levelMap.put(lname, ht);

     for (int j = 0; j < params.length; j++){
     	params[j].getLogicalName();
      }
    }
    return levelMap;

}

   Hashtable getParams(){
    return m_preparedParams;
   }







/**
 * Creates the MERGE_DELTA_ROW expression transform from the context and gives each output an
 * expression taken from an input. It then creates a view generator and connects the reference and
 * measure outputs to new view attributes typed from the target columns. Every output is recorded
 * in the returned lookup except non-cube REFERENCE_KEY_ONLY ones.
 */
public Hashtable loadDirectAW(
 SlowlyChangingEntityContext constructContext
) throws CMPException {
  String mapName = m_component.getMap().getPhysicalName();
  Hashtable lookup=new Hashtable();
    Hashtable newMap = new Hashtable();
    newMap = new Hashtable();
    Hashtable hlevel = new Hashtable();


  String lvlName = constructContext.LVL_NAME;

  WBMapAttribute   param0= null;
  WBMapAttribute   param1 = null;
  WBMapAttribute   param2 =null;
  StringBuffer bf=new StringBuffer();
  

   // expressiontransform - set target attr from source attr from naturalid lookup
   WBMapOperator tgt_expr =
        createUnboundComponent(
         "MERGE_DELTA_ROW",
         "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");

   WBMapAttributeGroup merge_delta_group=tgt_expr.getAttributeGroups(1)[0];
   WBMapAttributeGroup merge_delta_out_group=tgt_expr.getAttributeGroups(2)[0];
    
    
   // Group 1 is filled from the context before its attributes are read; the input arrays below
   // depend on this order.
   cloneTypedParamsFromContext(constructContext, tgt_expr.getAttributeGroups(1)[0]);
   WBMapAttribute[] inParams=tgt_expr.getAttributeGroups(1)[0].getAttributes();

       
   WBMapAttribute[] params = tgt_expr.getAttributeGroups(1)[0].getAttributes();
 
   changeContextToSourceType(constructContext, params);


   Hashtable inParamLookupRefMap=new Hashtable();    
   SlowlyChangingAttributeContext attrContext=null;
   // Every input must have a context, since isOfType is called with no null check. Inputs are
   // indexed by RELATIONSHIP_NAME, so two references to one relationship keep only the later one.
   for(int i=0;i<params.length;i++){
    attrContext=constructContext.getContextForAttribute(params[i]);
    if(attrContext.isOfType("PARENT_NATURAL_KEY_REF")){
     inParamLookupRefMap.put(attrContext.RELATIONSHIP_NAME,params[i]);//(lhs is ref)

    }
   
   }


  
   // Group 2 is filled the same way; its attributes are the ones given expressions here and
   // connected to the view later.
   cloneTypedParamsFromContext(constructContext, tgt_expr.getAttributeGroups(2)[0]);
   WBMapAttribute[] outParams1=tgt_expr.getAttributeGroups(2)[0].getAttributes();
   WBMapAttribute[] outParams0=tgt_expr.getAttributeGroups(2)[0].getAttributes();    
    outParams0=tgt_expr.getAttributes();

    WBMapAttributeGroup grp = tgt_expr.getAttributeGroups(1)[0];
    WBMapAttribute[] src_params = grp.getAttributes();
    WBMapAttribute[] sur_params = constructContext.getTypedParams(src_params, "SRC_SURROGATE_KEY");
    WBMapAttribute[] src_pid_params = constructContext.getTypedParams(src_params, "TGT_SURROGATE_KEY");
    // The SRC_ANY inputs form the pool searched by logical name for outputs that are not surrogate
    // references.
    WBMapAttribute[] src_load_params = constructContext.getTypedParams(src_params,"SRC_ANY");
    WBMapAttribute[] tgt_not_load_params = constructContext.getTypedParams(src_params,"TGT_NOT_LOAD");
    WBMapAttribute[] tgt_any_params = constructContext.getTypedParams(src_params,"TGT_ANY");
    WBMapAttribute[] src_trig_params = constructContext.getTypedParams(src_params, "SRC_TRIGGER");
    WBMapAttribute[] tgt_trig_params = constructContext.getTypedParams(src_params, "TGT_TRIGGER");
    WBMapAttribute[] src_ntrl_params = constructContext.getTypedParams(src_params, "SRC_NATURAL_KEY");
    WBMapAttribute[] src_skip_params = constructContext.getTypedParams(src_params, "SKIP_LEVEL");

    outParams0=tgt_expr.getAttributeGroups(2)[0].getAttributes();

    Hashtable srcAttrDef = new Hashtable();
    Hashtable srcAttrList = new Hashtable();

    params = tgt_expr.getAttributeGroups(2)[0].getAttributes();
    WBMapAttributeGroup upstreamGroup=tgt_expr.getAttributeGroups(2)[0];

    int attrCount=constructContext.getAttributeCount();

    Hashtable paramMap=new Hashtable();
 WBMapAttribute[] inparams=tgt_expr.getAttributeGroups(1)[0].getAttributes();
 for(int i=0;i<inparams.length;i++){
  paramMap.put(inparams[i].getName(),inparams[i]);

 }


    String naturalKey="";
    WBMapAttribute surrogateParam=null;
    WBMapAttribute srcParam=null;

    boolean isLookupKey=false;
    String refLevel="";
    String ref="";
    // bf is rebuilt for each output, so a failed lookup leaves it empty and the output gets an
    // expression with empty text.
    for(int i =0;i < params.length ; i++){
     isLookupKey=false;
     attrContext=constructContext.getContextForAttribute(params[i]);

     bf=new StringBuffer();
     
     if(!attrContext.REF_TYPE.equals(SURROGATE_REF)){

       boolean found=false;

       for(int j=0;j<src_load_params.length;j++){

        // Matching is by logical name and stops at the first hit; the escaped form of the source
        // expression is appended.
        if(src_load_params[j].getLogicalName().equals(params[i].getLogicalName())){
         found=true;
         bf.append(src_load_params[j].getExpressionEscape());
         break;


        }


       }
       if(!found){
         System.err.println("SlowlyChangingEntityHelper.loadDirectAW: Source attrib not found for output "+params[i].getLogicalName());


       }

     }
     else{ //surrogate id: use the input attribute referencing the same level
      // Example: an output whose context has RELATIONSHIP_NAME R takes the escaped expression of
      // the input registered under R.
      refLevel=attrContext.RELATIONSHIP_NAME;
      srcParam = 
          (WBMapAttribute)inParamLookupRefMap.get(refLevel);

        if(srcParam==null){
         System.err.println("INTERNAL ERROR: SlowlyChangingEntityHelper.LoadDirectAW: input attribute not found for reference level "+refLevel);
        }
        else{
          bf.append(srcParam.getExpressionEscape());

        }

     }         
     params[i].setExpression(new WBMapExpression(tgt_expr,bf.toString()));
  
    }

    String viewName=constructContext.AW_SOURCE_VIEW;
    String stageTableName=constructContext.AW_STAGE_TABLE;

  // The operator name starts from VG_ plus the context's view name and is made unique within the
  // map.
  String opName =
        WBMapHelper.getUniqueOperatorName(m_component.getMap(), "VG_"+viewName);
    WBMapOperator view =
     createUnboundComponent(opName,
      "oracle.wh.service.impl.mapping.component.viewgenerator.ViewGenerator");
    WBMapHelper.setStringProperty(view, "VIEW_NAME", viewName);
    WBMapHelper.setStringProperty(view, "STAGE_TABLE_NAME", stageTableName);
    // The generator's STAGE_DATA setting follows the component's AW_STAGED_LOAD property.
    boolean awStageData=WBMapHelper.getBooleanProperty(m_component,"AW_STAGED_LOAD");
    WBMapHelper.setBooleanProperty(view,"STAGE_DATA",awStageData);
    m_cubeViewMap=view;

     WBMapAttributeGroup grp1 = view.getAttributeGroups(3)[0];
      
    // Group 2 is walked again; the output at position i is paired in the lookup with the input at
    // the same position i.
    int jl=outParams1.length;

 
    //name attr
    //alter attr length
    //alter attr datatype
    WBMapAttribute param;
    attrContext=null;
   
    for(int i=0;i<jl;i++){
     attrContext=constructContext.getContextForAttribute(outParams1[i]);

    // Every output must have a context. The branches are tried in order, so a cube output with
    // LOOKUP_KEY is never treated as a measure.
    if(
      (isCube() && attrContext.REF_TYPE.equals(NATURALID_REF))
    ){
     //cube - name parent natural key ref after the dimension

     String dimName,col;

     // DIMLEVEL must contain a dot, because with none indexOf returns -1 and substring throws.
     // Example: SALES.YEAR gives the view column SALES.
     int dot=attrContext.DIMLEVEL.indexOf('.');

     dimName = attrContext.DIMLEVEL.substring(0, dot);
     lvlName = attrContext.DIMLEVEL.substring(dot + 1);

      col = dimName ;

      param = grp1.createAttribute(col);

      outParams1[i].connectTo(param);          
      lookup.put(attrContext.TGT_COL_NAME, inParams[i]);  


    }
    else if(!isCube() && attrContext.REF_TYPE.equals(SURROGATE_REF)){
     //dimension - name surrogate key refs after the dimension
     String dimName,col;

     int dot=attrContext.DIMLEVEL.indexOf('.');

     dimName = attrContext.DIMLEVEL.substring(0, dot);
     lvlName = attrContext.DIMLEVEL.substring(dot + 1);
     col = dimName ;
   
     // Unlike the cube branch, this output is not recorded in the lookup.
     param = grp1.createAttribute(col);
     outParams1[i].connectTo(param); 

    
    }
    else if(attrContext.REF_TYPE.equals(MEASURE)){

     // The view column takes the measure name instead of the target column name.
     String col = attrContext.MEASURE_NAME;
     param = grp1.createAttribute(col);
     outParams1[i].connectTo(param);          
     lookup.put(attrContext.TGT_COL_NAME, inParams[i]);   

    }
    else{ //attributes: only recorded in the lookup
       // The continue is needed because param is assigned only in the branches above; these
       // outputs get no view attribute.
       lookup.put(attrContext.TGT_COL_NAME, inParams[i]);   
   continue;
    }

    // The view attribute is typed from the target column in the context, not from the connected
    // output.
    param.setDataType(attrContext.TGT_COL_DATATYPE);
    param.setLength(attrContext.TGT_COL_LENGTH);
    param.setPrecision(attrContext.TGT_COL_PRECISION);
    param.setScale(attrContext.TGT_COL_SCALE);




   }
    // Keys are target column names, so a repeated name keeps the last input, and a null name or
    // input would make Hashtable throw.
    return lookup; 
  }


  /*
   * Builds the MERGE_DELTA_ROW expression operator for one level load, giving each output attribute
   * a source expression chosen by the type in its attribute context. It then records the level's
   * output group, source view and stage table under the level name. It also keeps, for the helper's
   * lifetime, a table of connection matching names per map attribute. Setting a name stores it and
   * pushes it downstream along the first connection of each attribute, passing through join
   * operators. getConnectionMatchingName reads that table before falling back to the attribute's own
   * name or its join-input name, and loadAWTarget keys its result with these names.
   *
   * Subclasses share the level registries and the matching-name table, so one helper instance builds
   * up state across every loadAWTarget and matching-name call made on it.
   */
  

  // Builds the MERGE_DELTA_ROW expression for a level load and returns its input
  // attributes keyed by connection matching name.
  public Hashtable loadAWTarget(SlowlyChangingEntityContext constructContext) throws CMPException {

    String default_open_date = constructContext.DEFAULT_OPEN_DATE;

    int ctr = 0;
    String nm = m_component.getMap().getPhysicalName();
    int l = nm.length() < 20 ? nm.length() : 20;
    nm = nm.substring(0, l);

    Hashtable input_context = new Hashtable();
    Hashtable output_context = new Hashtable();
    Hashtable ext_input_context = new Hashtable();    
    SlowlyChangingAttributeContext attrContext;
    
    String lvlName = constructContext.LVL_NAME;
    
    WBMapAttribute param0 = null;
    WBMapAttribute param1 = null;
    WBMapAttribute param2 = null;
    
    Hashtable lookup = new Hashtable();
     
    try
    {
      StringBuffer bf = new StringBuffer();

      // Throughout this method, group 1 of the new operator is the input side, read for source
      // expressions, and group 2 is the output side, whose attributes get expressions.
      WBMapOperator tgt_expr = createUnboundComponent("MERGE_DELTA_ROW", 
                                                      "oracle.wh.service.impl.mapping.component.expression.ExpressionTransform");

      WBMapAttributeGroup merge_delta_group = tgt_expr.getAttributeGroups(1)[0];
      WBMapAttributeGroup merge_delta_out_group  = tgt_expr.getAttributeGroups(2)[0];

    //transform
      WBMapAttribute[] params = null;
      WBMapAttributeGroup grp = null;


      // Both groups are filled from the same entity context, but only the input side is then
      // switched to source types.
      cloneTypedParamsFromContext(constructContext, tgt_expr.getAttributeGroups(1)[0]);
       params = tgt_expr.getAttributeGroups(1)[0].getAttributes();
      //change attribute types on src

      changeContextToSourceType(constructContext, params);

      cloneTypedParamsFromContext(constructContext, tgt_expr.getAttributeGroups(2)[0]);
      params = tgt_expr.getAttributeGroups(2)[0].getAttributes();

      attrContext = null;

      WBMapAttribute[] new_params = tgt_expr.getAttributes();
      grp = tgt_expr.getAttributeGroups(1)[0];
       params = grp.getAttributes();
      // Typed views of the input attributes; of these, only SRC_ANY and SRC_NATURAL_KEY are used
      // below to pick expressions.
      WBMapAttribute[] src_key_params = constructContext.getTypedParams(params, "SRC_SURROGATE_KEY");
      WBMapAttribute[] tgt_key_params = constructContext.getTypedParams(params, "TGT_SURROGATE_KEY");
      WBMapAttribute[] src_load_params = constructContext.getTypedParams(params, "SRC_ANY");
      WBMapAttribute[] tgt_not_load_params = constructContext.getTypedParams(params, "TGT_NOT_LOAD");
      WBMapAttribute[] tgt_any_params = constructContext.getTypedParams(params, "TGT_ANY");
      WBMapAttribute[] src_trigger_params = constructContext.getTypedParams(params, "SRC_TRIGGER");
      WBMapAttribute[] tgt_trigger_params = constructContext.getTypedParams(params, "TGT_TRIGGER");

      WBMapAttribute[] src_natural_key_params = constructContext.getTypedParams(params,"SRC_NATURAL_KEY");
      WBMapAttribute[] tgt_ignore_params = constructContext.getTypedParams(params,"SKIP_LEVEL");
       params = tgt_expr.getAttributeGroups(2)[0].getAttributes();

       Hashtable hiers = new Hashtable();

       Hashtable skipHier = new Hashtable();
       params = tgt_expr.getAttributeGroups(2)[0].getAttributes();
       WBMapAttributeGroup upstreamGroup = tgt_expr.getAttributeGroups(2)[0];
       
       int attrCount = constructContext.getAttributeCount();

       Hashtable paramMap = new Hashtable();
       Hashtable srcParamMap = new Hashtable();

       WBMapAttribute[]  inparams = tgt_expr.getAttributeGroups(1)[0].getAttributes();
       // paramMap is keyed by input name and srcParamMap by natural-key input name; srcParamMap is
       // later read with an output's logical name.
       for(int i=0; i<inparams.length; i++)
       {
          paramMap.put(inparams[i].getName(),inparams[i]);
       }
       for(int i=0; i<src_natural_key_params.length; i++)
       {
          srcParamMap.put(src_natural_key_params[i].getName(),src_natural_key_params[i]);
       }


       for(int i=0; i<params.length; i++)
       {
         attrContext = constructContext.getContextForAttribute(params[i]);
         String attrName = params[i].getName();
         if(attrContext.IS_SKIP_LEVEL.equals("Yes")) 
         {
           String lname = attrContext.RELATIONSHIP_NAME;
           int dot = lname.indexOf(".");
           String hier = lname.substring(0, dot);
           String plevel = lname.substring(dot + 1);

           dot = lvlName.indexOf(".");
           lvlName = lvlName.substring(dot + 1);

           String attr = constructContext.AW_PARENT_INDICATOR_COLNAME;
           Vector skipLevels = (Vector)skipHier.get(hier);
           if(skipLevels == null) {
             skipLevels = new Vector();
             skipLevels.add(attr);
           }

           skipLevels.add(paramMap.get(params[i].getName()));
           skipLevels.add(plevel);

           skipHier.put(hier, skipLevels);
         }
       }
       
       // Per hierarchy: the source expression of each referenced parent level,
       // each followed by that level's name.
       Hashtable hierNaturalRefMap = new Hashtable();
       SlowlyChangingAttributeContext attrCon = null;
       // Contexts are read by index q against params[q], which assumes the entity context lists
       // its attribute contexts in the same order as the output attributes.
       for(int q = 0; q < params.length; q ++) {
         attrCon = constructContext.getAttributeContext(q);
         if(attrCon.REF_TYPE.equals(NATURALID_REF)) {
           // RELATIONSHIP_NAME must have the form hierarchy.level: for H1.REGION, hier is H1 and
           // plevel is REGION, while a name without a dot makes substring(0, -1) throw.
           String lname = attrCon.RELATIONSHIP_NAME;
           int dot = lname.indexOf(".");
           String hier = lname.substring(0, dot);
           String plevel = lname.substring(dot + 1);
           // Only the first SRC_ANY input with the same logical name contributes, so each matching
           // lookup key adds exactly one expression/level pair to its hierarchy, in attribute
           // order.
           for(int j = 0; j < src_load_params.length; j++) {
             if(src_load_params[j].getLogicalName().equals(params[q].getLogicalName())) {
               Vector v = (Vector)hierNaturalRefMap.get(hier);
               if(v == null) {
                 v = new Vector();
                 hierNaturalRefMap.put(hier, v);
               }
               v.add(src_load_params[j].getExpressionEscape());
               v.add(plevel);
               break;
             }
           }
         }
       }

       String naturalKey = "";
       WBMapAttribute surrogateParam = null;
       boolean isSurrogate = false;
       String lvl = constructContext.LVL_NAME;
       int dot = lvl.indexOf(".");
       lvl = lvl.substring(dot + 1);
       boolean indicatorColAdded = false;
       // Each output gets its expression from the first branch its context matches; the surrogate
       // key waits until the loop ends because the natural key may come after it.
       for(int i=0; i<params.length; i++)
       {
         isSurrogate = false;

         attrContext = constructContext.getContextForAttribute(params[i]);

         bf = new StringBuffer();

         if(attrContext.isOfType("TGT_SURROGATE_KEY"))
         {
            surrogateParam = params[i];
            isSurrogate = true;
         }
         else if(attrContext.isOfType("TGT_NATURAL_KEY"))
         {
             // Precondition: each TGT_NATURAL_KEY output's logical name must be the name of a
             // SRC_NATURAL_KEY input, otherwise the map lookup returns null and this line throws.
             bf.append(((WBMapAttribute)srcParamMap.get(params[i].getLogicalName())).getExpressionEscape());

             naturalKey = ((WBMapAttribute)srcParamMap.get(params[i].getLogicalName())).getExpressionEscape();
         }
         else if(attrContext.REF_TYPE.equals("PARENT_NATURAL_KEY_REF")) {

           // A parent reference that is not skip-level takes the first expression collected for
           // its hierarchy.
           if (!attrContext.IS_SKIP_LEVEL.equalsIgnoreCase("Yes")) {
             String lname = attrContext.RELATIONSHIP_NAME;
             dot = lname.indexOf(".");
             String hier = lname.substring(0, dot);
             String expr1 = (String)((Vector)hierNaturalRefMap.get(hier)).get(0);
             bf.append(expr1);
           }
           else {
             // A skip-level reference needs at least two collected entries for its hierarchy,
             // because get(2) and get(3) are read; any entries after the second are ignored.
             String lname = attrContext.RELATIONSHIP_NAME;
             dot = lname.indexOf(".");
             String hier = lname.substring(0, dot);
             String expr1 = (String)((Vector)hierNaturalRefMap.get(hier)).get(0);
             String p1  = (String)((Vector)hierNaturalRefMap.get(hier)).get(1);
             String expr2 = (String)((Vector)hierNaturalRefMap.get(hier)).get(2);
             String p2  = (String)((Vector)hierNaturalRefMap.get(hier)).get(3);
             // The indicator column is added to the output group once per call, however many
             // skip-level references exist. With expr1 = A, p1 = region, expr2 = B and p2 =
             // country, it yields 'REGION' when A is not null, else 'COUNTRY' when B is not null,
             // else null.
             if(!indicatorColAdded) {
               indicatorColAdded = true;
               bf = new StringBuffer();
               bf.append("(Case when ( ");
               bf.append(expr1);
               bf.append(" is not null ) then ( '");
               bf.append(p1.toUpperCase());
               bf.append("' ) else ( ");
               bf.append("Case when (  ");
               bf.append(expr2);
               bf.append(" is not null )");
               bf.append(" then ( '");
               bf.append(p2.toUpperCase());
               bf.append("') else ( null ) end ) end)");
               String col = constructContext.AW_PARENT_INDICATOR_COLNAME;
               WBMapAttribute param = upstreamGroup.createAttribute(col);
               param.setDataType("VARCHAR2", 0, 0, 100, 0);
               param.setExpression(new WBMapExpression(tgt_expr, bf.toString()));
             }

             // The reference takes the first non-null of the two parent expressions, checked in
             // the same order as the indicator, so the indicator names the level the value came
             // from.
             bf = new StringBuffer();
             bf.append("(Case when ( ");
             bf.append(expr1);
             bf.append(" is not null ) then ( ");
             bf.append(expr1);
             bf.append(" ) else ( ");
             bf.append("Case when (  ");
             bf.append(expr2);
             bf.append(" is not null )");
             bf.append(" then ( ");
             bf.append(expr2);
             bf.append(") else ( null ) end ) end)");
           }
         }
         else
         {
             // Other outputs copy the expression of the SRC_ANY input with the same logical name;
             // without such an input, the expression is left empty.
             boolean found = false;
             //source load param
             for(int j=0; j<src_load_params.length; j++)
             {
                 if(src_load_params[j].getLogicalName().equals(params[i].getLogicalName()))
                 {
                   found = true;
                   bf.append(src_load_params[j].getExpressionEscape());
                   break;
                 }
             }
         }

         if(!isSurrogate)
         {
           params[i].setExpression(new WBMapExpression(tgt_expr, bf.toString()));
         }

       }

       // If several outputs are surrogate keys, only the last one seen receives the natural key
       // expression; the others get no expression.
       if(surrogateParam != null)
       {
         surrogateParam.setExpression( new WBMapExpression(tgt_expr, naturalKey));
       }

     WBMapAttributeGroup outGrp =
       tgt_expr.getAttributeGroups(2)[0];

       String lname = constructContext.LVL_NAME;
       String sourceViewName = constructContext.AW_SOURCE_VIEW;
       String stageTableName = constructContext.AW_STAGE_TABLE;

       // Registration happens before the return map is built, so a connection failure in the later
       // steps still leaves the level recorded.
       m_levelNames.add(lname);
       m_levelViewMap.put(lname, outGrp);
       m_levelSourceViewMap.put(lname, sourceViewName);
       m_levelStageTableMap.put(lname, stageTableName);

      params = tgt_expr.getAttributeGroups(1)[0].getAttributes();
      lookup = new Hashtable();
      // Walking backwards means that when two inputs share a matching name, the one with the
      // lowest index wins; for example, if inputs 0 and 3 are both named ID, input 0 is kept.
      for (int i = params.length - 1; i >= 0; i--) {
          lookup.put(getConnectionMatchingName(params[i]), params[i]);
      }
      
      attrCount = constructContext.getAttributeCount();
      // The result maps each context's connection matching name to the input attribute whose
      // matching name equals the context's TGT_COL_NAME; contexts with no such input are left out.
      for (int i=0; i<attrCount; i++)
        {
          attrContext = constructContext.getAttributeContext(i);
          WBMapAttribute out_column = (WBMapAttribute)lookup.get(attrContext.TGT_COL_NAME);
          if (out_column != null)
          {
            output_context.put(attrContext.getConnectionMatchingName(), out_column);
          }
        }
    }
    catch(WBConnectionFailureException exp)
    {
      exp.printStackTrace();
      throw exp;
    }
    return output_context;
  }

  /**
   * Copies the attribute contexts of srcContext to tgtContext for the attributes
   * that have no context in tgtContext yet.
   */
  public void propagateAttributeContext(SlowlyChangingEntityContext srcContext,
    SlowlyChangingEntityContext tgtContext)
  {
    WBMapAttribute key = null;
    Iterator i = srcContext.getAttributeKeySetIterator();
    while(i.hasNext())
    {
      key = (WBMapAttribute)i.next();
      // Contexts already present in tgtContext are never overwritten; the object obtained from
      // srcContext is passed as is, while the overload below passes the result of cloneContext.
      if (tgtContext.getContextForAttribute(key)==null)
        tgtContext.associateAttributeToContext(key,
                                               srcContext.getContextForAttribute(key));
     }
   }

  /**
   * Copies contexts only for the listed attributes, skipping those with no source context or with
   * a target context already. Each copy comes from cloneContext and, when addType is non-empty,
   * gets that type before it is associated. A null array does nothing.
   */
  public void propagateAttributeContext(SlowlyChangingEntityContext srcContext,
    SlowlyChangingEntityContext tgtContext,
    WBMapAttribute[] attribs,
    String addType) throws CMPException
  {
    if (null==attribs)
      return;
    SlowlyChangingAttributeContext attrCtx,newAttrCtx;
    int il = attribs.length;
    for (int i=0; i<il; i++)
    {
      attrCtx = srcContext.getContextForAttribute(attribs[i]);
      if (null!=attrCtx&&tgtContext.getContextForAttribute(attribs[i])==null)
      {

      newAttrCtx = attrCtx.cloneContext();
      if (null!=addType && addType.length() > 0)
        newAttrCtx.setType(addType);

        tgtContext.associateAttributeToContext(attribs[i],
          newAttrCtx);
      }
    }
  }

  /**
   * Prefers a non-empty BINDING_COLUMN_NAME property and otherwise falls back to the bound name; a
   * null attribute yields null.
   */
  protected String getBindingColumnName(WBMapAttribute attrib) throws CMPException
  {
    if (null==attrib)
      return null;
    String bindingColName = null;
    if (WBMapHelper.isPropertyDefined(attrib, "BINDING_COLUMN_NAME"))
      bindingColName = WBMapHelper.getStringProperty(attrib, "BINDING_COLUMN_NAME");
    if (null==bindingColName || bindingColName.length() == 0)
      bindingColName = attrib.getBoundName();

    return bindingColName;
  }

  /**
   * Writes where getBindingColumnName reads first: the property when it is defined, otherwise the
   * bound name. If the property is defined and the new value is empty, the getter then returns the
   * bound name instead.
   */
  public static void setBindingColumnName(WBMapAttribute attrib, String bindingColName) throws CMPException
  {
    if (WBMapHelper.isPropertyDefined(attrib, "BINDING_COLUMN_NAME"))
      WBMapHelper.setStringProperty(attrib, "BINDING_COLUMN_NAME", bindingColName);
    else
      attrib.setBoundName(bindingColName);
  }

  /**
   * Builds a context for a NUMBER column with precision and scale 0, using dimKeyName for both the
   * column name and the map attribute name.
   */
  protected SlowlyChangingAttributeContext
    createDimKeyAttrContext(String dimKeyName) throws CMPException{
    SlowlyChangingAttributeContext result = new SlowlyChangingAttributeContext(null);
    result.TGT_COL_NAME = dimKeyName;
    result.TGT_MAPATTR_NAME = dimKeyName;    
    result.TGT_COL_DATATYPE = "NUMBER";
    result.TGT_COL_SCALE = 0;
    result.TGT_COL_PRECISION = 0;
    result.setType("STAR_DIMENSION_KEY");

    return result;
  }

  /**
   * Formats attributes as <fullName/logicalName[hash], ...>, with each attribute's hashCode in hex
   * so that same-named instances can be told apart.
   */
  private String getParamString(WBMapAttribute[] params) throws CMPException
  {
    StringBuffer b = new StringBuffer();

    b.append("<");
    for (int i=0; i<params.length; i++)
    {
      if (i > 0)
        b.append(", ");
      b.append(WBMapHelper.getMappableFullName(params[i]));
      b.append("/");
      b.append(params[i].getLogicalName());
      b.append("[");
      b.append(Integer.toHexString(((Object)params[i]).hashCode()));
      b.append("]");
    }
    b.append(">");

    return b.toString();
  }

  /**
   * Returns the matching name for the specified attribute.
   *
   * If a matching name was set for the attribute, that name is returned.
   * Otherwise it returns the attribute's logical (or physical) name, but for an
   * attribute of a JOIN operator, it returns the name of the join input
   * attribute linked to the specified attrib.
   *
   * @throws CMPException
   * @param attrib attribute from which the matching name is requested. It must
   * not be NULL.
   * @param logical if true it will use the attr logical name, the physical one
   * otherwise
   *
   */
  protected String getConnectionMatchingName(WBMapAttribute attrib, boolean logical) throws CMPException
  {
    String connectionName;
    String logicalName;

    // No need to attempt lookup join and all.
    connectionName = (String)m_connectionMatchingNameTable.get(attrib);
    // A cached non-empty name wins whatever the logical flag says; a null or empty cached value
    // falls through to the attribute's own or join-input name.
    if (null!=connectionName && connectionName.length() > 0)
      return connectionName;
    logicalName = (logical)?attrib.getLogicalName():attrib.getPhysicalName();

    // On a JOIN operator, return the name of the linked join input attribute
    // instead of the attribute's own name.
    if (attrib.getDirection() == 2)
    {
      WBMapOperator oper = attrib.getAttributeGroup().getOperator();
      WBMapOperatorDelegate delegate = oper.getDefaultDelegate();
      if (delegate instanceof Join)
      {
        Join joiner = (Join) delegate;
        WBMapAttribute inputAttrib = joiner.getInputAttribute(attrib);

        String newLookupLogicalName = (logical)?inputAttrib.getLogicalName():inputAttrib.getPhysicalName();

        logicalName = newLookupLogicalName;
      }
    }

    return logicalName;
  }

  /**
   * It returns the logical name of the matching attribute or its input attribute
   * if from within a JOIN operator. For a non-join operator attribute, it returns
   * the specified attribute logical name.
   */
  protected String getConnectionMatchingName(WBMapAttribute attrib) throws CMPException
  {
    return getConnectionMatchingName(attrib, true);
  }

  /**
   * Associates the specified connection matching name to the attribute. The spec'd
   * name can be NULL.
   */
  protected void setConnectionMatchingName(WBMapAttribute attrib, String name) throws CMPException
  {
    // A NULL name keeps the default name.
    if (null==name)
      return;
    // The name must be stored before propagating, because propagation reads it back through
    // getConnectionMatchingName; this stored name is what flows downstream.
    m_connectionMatchingNameTable.put(attrib, name);
    propagateConnectionMatchingName(attrib);
  }

  /**
   * Propagates the connection matching name from src to tgt if not similar.
   * Does nothing if either of them is NULL.
   */
  protected void propagateConnectionMatchingName(WBMapAttribute src, WBMapAttribute tgt) throws CMPException
  {
    if (null==src || null==tgt)
      return;
    String srcMatchingName = getConnectionMatchingName(src);
    String tgtMatchingName = getConnectionMatchingName(tgt);
    // A target that already has the same name is left alone, so no further propagation starts from
    // it.
    if (null!=srcMatchingName && !srcMatchingName.equals(tgtMatchingName))
      setConnectionMatchingName(tgt, srcMatchingName);
  }

  protected void propagateConnectionMatchingName(WBMapAttribute src) throws CMPException
  {
    // Check for direction and if it is a join; if so, propagate to the join
    // output attribute first.
    WBMapAttribute outAttrib = src;
    // For an input attribute of a join, the name first goes to the join's matching output
    // attribute, and the walk continues from that output; for example, a join input named CUST_ID
    // makes its output CUST_ID too.
    if(src.getDirection() == 1) {
      WBMapOperator oper = src.getAttributeGroup().getOperator();
      WBMapOperatorDelegate delegate = oper.getDefaultDelegate();
      if (delegate instanceof Join)
      {
        Join j = (Join)delegate;
        WBMapAttribute out = j.getOutputAttribute(src);
        if(out != null) {
          propagateConnectionMatchingName(src, out);
          outAttrib = out;
        }
      }
    }

    // Propagate the matching name to the connected attribute, if there is one.
    WBMappable[]  connectedAttribs =  outAttrib.getConnectedMappable(2);
    if (null!=connectedAttribs && connectedAttribs.length > 0)
    {
      // Only the first connection is followed.
      WBMapAttribute connectedAttrib = (WBMapAttribute)connectedAttribs[0];
      propagateConnectionMatchingName(outAttrib, connectedAttrib);

      // Recurse down the connection chain.
      propagateConnectionMatchingName(connectedAttrib);
    }
  }

  /**
   * Gives each attribute whose context matches one of the types its REF_NAME. A null REF_NAME
   * keeps the current matching name, because setConnectionMatchingName ignores null, and
   * attributes without a context are skipped.
   */
  protected void setConnectionMatchingNameToRef(SlowlyChangingEntityContext context,
                                                WBMapAttributeGroup group,
                                                String[] types)
    throws CMPException
  {
    WBMapAttribute[] attribs = group.getAttributes();
    SlowlyChangingAttributeContext attrCtx;
    int il = attribs.length;
    for (int i=0; i<il; i++)
    {
      attrCtx = context.getContextForAttribute(attribs[i]);
      if (null!=attrCtx &&attrCtx.isOfType(types, true) )
      {
          setConnectionMatchingName(attribs[i], attrCtx.REF_NAME);
      }
    }
  }

  /**
   * Uses TGT_CONNECTION_MATCHING_NAME for every attribute that has a context, whatever its type.
   * Each assignment propagates downstream, so a later attribute in the group can overwrite a name
   * that an earlier one pushed along a shared chain.
   */
  protected void setConnectionMatchingNames(SlowlyChangingEntityContext context,
                                            WBMapAttributeGroup group)
    throws CMPException
  {
    WBMapAttribute[] attribs = group.getAttributes();
    SlowlyChangingAttributeContext attrCtx;
    int il = attribs.length;
    for (int i=0; i<il; i++)
    {
      attrCtx = context.getContextForAttribute(attribs[i]);
      if (null!=attrCtx &&
          attrCtx.TGT_CONNECTION_MATCHING_NAME != null)
      {
        setConnectionMatchingName(attribs[i], attrCtx.TGT_CONNECTION_MATCHING_NAME);
      }
    }
  }

  /*
   * Supports construct operators that load slowly changing dimension levels. It reconciles the keys
   * of a level's binding entity with the operator's attributes and decides whether type-2 processing
   * applies, using attribute roles and properties or the typed attribute contexts. It also builds
   * SQL date comparisons that treat nulls explicitly and splits qualified names. Through the
   * inherited ConstructMappingHelper methods it looks up, connects and creates mapping attributes
   * and operators. reconcileKeys must run before anything reads the key ids it caches on the Entity
   * delegate.
   */
  /**
   * Reconciles keys of the entity bound to the level as applicable in
   * attribute group
   * <p>
   * @param levelGroup level attribute group whose bound level's binding
   *  entity keys are to be reconciled
   * @param op construct operator
   * @throws CMPException if error occurs while reconciling keys
   */  
  protected void reconcileKeys(WBMapAttributeGroup levelGroup,
                               WBMapOperator       op) throws CMPException {		
    // Only an Entity delegate has the attribute groups and the setKeyIds cache used below, so any
    // other delegate type returns with nothing changed.
    WBMapOperatorDelegate delegate = op.getDefaultDelegate();
    if (!(delegate instanceof Entity)) {
      return;
    }

    // Get a binding entity for the bound level object referenced by
	// the levelGroup
	if (levelGroup == null) {
		return;
	}
	// The level is found by instantiating the group's referencing object; if that is not a
	// WBLevel, or the level has no binding entity, there are no keys to reconcile and the method
	// returns silently.
	WBContext refCtx = levelGroup.getReferencingObject();
	WBElement refObj = refCtx.instantiate();
	if (!(refObj instanceof WBLevel)) {
		return;
	}
    WBEntity entity = ((WBLevel) refObj).getBindingEntity();
    if (entity == null) {
      return;
    }

	// get the key group
	Entity entityOp = (Entity) delegate;
    // Only the first group at index 0 is reconciled and later reloaded for key ids; a null there
    // ends the method before any table is built.
    WBMapAttributeGroup reconcileGroup = entityOp.getAttributeGroups(0)[0];
    if (reconcileGroup == null) {
      return;
    }

	// get the attributes from the key group
	WBMapAttribute[] reconcileAttrs = reconcileGroup.getAttributes();
    if (reconcileAttrs == null) {
      return;
    }
	int attrCount = reconcileAttrs.length;

	// The capacity is one and a half times the attribute count: 10 attributes give 15 slots, and
	// with Hashtable's default load factor of 0.75 that holds 11 entries before a rehash.
	Hashtable attributeTable          = new Hashtable(attrCount * 3 / 2);
	Hashtable attributeTemplateTable  = new Hashtable(attrCount * 3 / 2);
    Hashtable entityAttributeTable    = new Hashtable(attrCount * 3 / 2);
    WBGenericAttribute[] entityAttrs  = entity.getGenericAttributes();

	// build attribute to template hashtable
    for (int i = 0, il=entityAttrs.length; i < il; i++) {
      // Indexing entity attributes by physical name lets the next loop match each operator
      // attribute with one lookup; if two entity attributes share a physical name, the later one
      // replaces the earlier.
      entityAttributeTable.put(entityAttrs[i].getPhysicalName(), 
                               entityAttrs[i]);
    }

	// Both tables are keyed by the matching entity attribute, one giving the operator attribute
	// and the other its expression escape, and these are what EntityInboundAdapter.reconcileKeys
	// receives. Operator attributes with no entity attribute of the same physical name are left
	// out, so the reconciliation sees matched pairs only.
	for (int i = 0; i < attrCount; i++) {
      String attrName = reconcileAttrs[i].getPhysicalName();
      WBGenericAttribute genericAttr = (WBGenericAttribute)
                                entityAttributeTable.get(attrName);
      if (genericAttr != null) {
        attributeTable.put(genericAttr, reconcileAttrs[i]);
        attributeTemplateTable.put(genericAttr, 
                                   reconcileAttrs[i].getExpressionEscape());
      }
    }
	// call entity delegate to reconcile keys
	EntityInboundAdapter.reconcileKeys(entity, entityOp, null, 
                                       attributeTable, attributeTemplateTable); 

	// reload keys to reflect changes if any
	Object[] keyIds = EntityKey.loadKeys(reconcileGroup);
	// Cache the key information to be used later
	entityOp.setKeyIds(keyIds);

  }  

  /**
   * Checks whether type-2 SCD processing is enabled
   * <p>
   * @param group attribute group that is credential for type-2 scd processing 
   * @return <b>true</b> if type-2 SCD is enabled <br>
   * <b>false</b>, otherwise
   * @throws CMPException if anamolies are found in attributes' properties
   *   while checking whether type-2 SCD processing is enabled
   */
  protected boolean isType2Enabled(WBMapAttributeGroup group) throws CMPException {

    // A null attribute array means false. Otherwise the first trigger attribute found decides the
    // result through isType2Allowed, so later attributes are not examined; with no trigger
    // attribute the answer is false.
    WBMapAttribute[] attribs=group.getAttributes();
    if (attribs == null) {
      return false;
    }

    for (int i = 0; i < attribs.length; i++) {
      // The role is read through the inherited getPropertyValue, while the trigger property is
      // read only after isPropertyDefined confirms it is present.
      String attribTag=(String) getPropertyValue(attribs[i], "ATTRIBUTE_ROLE");
      boolean isType2Trigger = false;
      // check for TYPE_TWO_SCD_TRIGGER property
      if (WBMapHelper.isPropertyDefined(attribs[i], "TYPE_TWO_SCD_TRIGGER")) {
        String type2TriggerValue = WBMapHelper.getStringProperty(attribs[i],
                                                    "TYPE_TWO_SCD_TRIGGER");
        // The comparison ignores case, so "yes" and "Yes" also mark a trigger.
        isType2Trigger = (type2TriggerValue.equalsIgnoreCase("YES"));
      }
       

      // The trigger attribute is true if it's role is TRIGGER or if the
      // TYPE_TWO_SCD_TRIGGER property is set.

      if (isType2Trigger || attribTag.equals("TRIGGER")) {
        return isType2Allowed(group);
      }
    }
    return false;
  }

  /**
   * Checks whether type-2 SCD processing is generically allowed on an
   * attribute group
   * <p>
   * @param group attribute group that is credential for type-2 scd processing 
   * @return <b>true</b> if type-2 SCD is allowed <br>
   * <b>false</b>, otherwise
   * @throws CMPException if anamolies are found in attributes' properties
   *   while checking whether type-2 SCD processing is enabled
   */
  public static boolean isType2Allowed(WBMapAttributeGroup group) 
                                                        throws CMPException {
    // Type-2 is allowed only when the group has both a START_DATE and an END_DATE role: roles
    // TRIGGER, START_DATE, END_DATE give true, and dropping END_DATE gives false. Repeated roles
    // do no harm, because the flags are only ever set. Being static, it needs no helper instance.
    WBMapAttribute[] attribs=group.getAttributes();
    if (attribs == null) {
      return false;
    }

    boolean startDateFound=false;
    boolean endDateFound=false;

    for (int i = 0; i < attribs.length; i++) {
      // Unlike isType2Enabled, the role here is read directly with WBMapHelper.getStringProperty.
      String attribTag = WBMapHelper.getStringProperty(attribs[i],
                                                    "ATTRIBUTE_ROLE");

      if (attribTag.equals("START_DATE")){
        startDateFound = true;
      }
      else if (attribTag.equals("END_DATE")) {
        endDateFound = true;
      }
    }
    return (startDateFound && endDateFound);
  }

    /**
   * Checks whether type-2 SCD processing is to be applied on the level
   * <p>
   * @param constructContext the construct context that hold the param and 
   *                         their types
   * @return <b>true</b> type-2 SCD is applied <br>
   * <b>false</b>, otherwise
   * @throws CMPException if anamolies are found in attributes' properties
   *   while checking whether type-2 SCD processing is enabled
   */
  protected boolean doType2LevelProcessing(SlowlyChangingEntityContext 
                                             constructContext) 
                                             throws CMPException   {
    // Works from the attribute contexts rather than from an attribute group, and counts either the
    // source or the target flavour of each role.
    Enumeration contexts               =
                        constructContext.getAttributeContexts();
    boolean     triggerFound           = false;
    boolean     startDateFound         = false;
    boolean     endDateFound           = false;
    SlowlyChangingAttributeContext attrCtx = null;

    while (contexts.hasMoreElements()) {                           
      attrCtx = (SlowlyChangingAttributeContext)
                                    contexts.nextElement();      
      // Because of the else-if chain, a context counted as a trigger is not also counted as a
      // start or end date, so each context fills at most one of the three flags.
      if (attrCtx.isOfType("SRC_TRIGGER") || 
          attrCtx.isOfType("TGT_TRIGGER")){
        triggerFound = true;
      }
      else if (attrCtx.isOfType("TGT_START_DATE") ||
               attrCtx.isOfType("SRC_START_DATE")){
        startDateFound = true;
      }
      else if (attrCtx.isOfType("TGT_END_DATE") ||
               attrCtx.isOfType("SRC_END_DATE")) {
        endDateFound = true;
      }
               
    }
    return (triggerFound && startDateFound && endDateFound);
  }


  /**
   * Extracts unqualified name if qualifiers (dots) are passed in the name and
   * returns last part
   * ex:  1) if you pass 'STORE.ADDRESS' this API returns 'ADDRESS'
   * 2) if you pass 'ADDRESS' this API returns 'ADDRESS'
   * <p>
   * @param refName name whose unqualified name is returned
   * @return unqualified name if qualifiers (dots) are passed in the name or
   *         returns same name that came in the parameter
   */
  protected String getUnqualifiedName(String refName) {
    if (refName == null) {
      return null;
    }
    // Uses the last dot, so "A.B.C" gives "C", and "A." gives an empty string.
    int periodIndex = refName.lastIndexOf(".");
    if (periodIndex < 0) {
      return refName;
    }

    return refName.substring(periodIndex+1);
  }
    
  /**
   * Extracts the qualifier if dots are present in refName. 
   * if qualifiers (dots) are passed in the name then the first part
   * is returned.
   * ex:  1) if you pass 'STORE.ADDRESS' this API returns 'STORE'
   * 2) if you pass 'ADDRESS' this API returns 'ADDRESS'
   * <p>
   * @param refName name whose qualifier is returned
   * @return qualifier if qualifiers (dots) are passed in the name or
   *         returns same name that came in the parameter
   */
  protected String getQualifier(String refName) {
    if (refName == null) {
      return null;
    }
    // Uses the first dot, unlike getUnqualifiedName, so "A.B.C" gives "A" and ".X" gives an empty
    // string.
    int periodIndex = refName.indexOf(".");
    if (periodIndex < 0) {
      return refName;
    }

    return refName.substring(0, periodIndex);
  }
    
  /**
   * looks up the Attribute on attribute group using connection matching name
   * <p>
   * @param group Attribute group that has attributes to be looked up
   * @param connectionName connection matching name on attribute is used 
   *         to look up
   * @return the attribute in attribute group that matches connectionName
   */
  protected WBMapAttribute lookupAttribute(WBMapAttributeGroup group, 
                                           String connectionName) 
                                           throws CMPException     {
    // Attributes are compared by the inherited getConnectionMatchingName. The first match in group
    // order is returned, and null if none matches. connectionName must not be null, because equals
    // is called on it.
    WBMapAttribute[] attribs = group.getAttributes();
    for (int i = 0, il=attribs.length; i < il; i++) {
      String connectionMatchingName=getConnectionMatchingName(attribs[i]);
        if (connectionName.equals(connectionMatchingName)) {
          return attribs[i];
        }
      }
    return null;
  }

  /**
   * Connects a source attribute to target attribute
   * <p> 
   * @param srcAttr source attribute
   * @param tgtAttr target attribute that is to be connected to source
   * @throws CMPException if any problem is found connecting source attribute 
   *          to target attribute
   */
  public void connect(WBMapAttribute srcAttr, 
                      WBMapAttribute tgtAttr)throws CMPException     {
    // A null attribute on either side is a silent no-op rather than an error.
    if ((srcAttr == null)||(tgtAttr ==null)) {
        return;
    }

    // dont propagate if the target attribute already has a connection
    if (WBMapHelper.isConnected(tgtAttr, false)) {
        return;
    }

    // Because an already connected target is skipped, calling connect twice for the same target
    // keeps the first source.
    srcAttr.connectTo(tgtAttr);
  }

  /**
   * returns the column name of the attribute name passed.
   * In case there are Qualifiers (dots) in the name passed then
   * it returns the last part of the name
   * ex: 1) if 'STORE.ADDRESS1' is passed it returns 'ADDRESS1'
   *     2) if 'ADDRESS1' is passed then it returns 'ADDRESS1' only
   * <p>
   * @param fullName of which need to be compared
   * @return name of the attribute
   */
  private String getColumnName(String fullName) {
    if (fullName == null) {
      return null;
    }
    // "A.B.C" gives "C", and "STORE." gives an empty string.
    int lastPeriodIdx = fullName.lastIndexOf(".");
    if (lastPeriodIdx < 0) {
      return fullName;
    }
    
    if (fullName.endsWith(".")) {
      return "";
    }

    return fullName.substring(lastPeriodIdx+1);
  }

  /**
   * compares two names passed to see if the basic name (of any dots
   * are passed) is equals.
   * Ex: 1) 'STORE.ADDRESS1 and ADDRESS1 will return true
   *     2) 'STORE.ADDRESS2 and ADDRESS3 will return false
   *     3) 'STORE.ADDRESS1 and FAX.ADDRESS1 will return true
   * <p>
   * @param name1 first name to be compared
   * @param name2 second name to be compared
   * @return <b>true</b> if the column names are equal <br>
   * <b>false</b>, otherwise
   */
  private boolean isColumnNameEqual(String name1, String name2) {
    // A null name on either side gives false, even when both are null. "STORE." and "FAX." both
    // reduce to an empty string and so compare equal.
    String colName1=getColumnName(name1);
    String colName2=getColumnName(name2);
    if ((colName1 != null) && (colName2 != null)) {
      return colName1.equals(colName2);
    }
    return false;
  }
 
  /**
   * construct SQL equivalent of 'date1 = date2' to support null tests.
   * <p>
   * @param dateTemplate1
   * @param dateTemplate2
   * @return the SQL condition text
   */
  public String getDateEqualsCond(String dateTemplate1, 
                                  String dateTemplate2) {
    // With a and b this builds "((a IS NULL AND b IS NULL) OR (a = b))". In SQL a plain = is
    // unknown when either side is null, so this form makes two nulls count as equal. Each template
    // is pasted verbatim twice, so it must be valid SQL on its own.
    return "((" + dateTemplate1 + " IS NULL AND " + dateTemplate2 +
                    " IS NULL) OR (" + dateTemplate1 + " = " + 
                    dateTemplate2 + "))";
  }

  /**
   * construct SQL equivalent of 'date1 != date2' to support null tests.
   * <p>
   * @param dateTemplate1
   * @param dateTemplate2
   * @return the SQL condition text
   */
  public String getDateNotEqualsCond(String dateTemplate1, 
                                     String dateTemplate2) {

    // Exactly one null side counts as different. When both are null, the first two branches are
    // false and the != branch is unknown, so the condition is not true. Each template is pasted
    // verbatim three times.
    return "((" + dateTemplate1 + " IS NULL AND " + dateTemplate2 +
                    " IS NOT NULL) OR (" + dateTemplate1 + 
                    " IS NOT NULL AND " + dateTemplate2 +
                    " IS NULL) OR (" + dateTemplate1  + " != " + 
                    dateTemplate2 + "))";
  }
    
  /**
   * Print statement to print the params passed to the construct context 
   * along with  their types
   * <p>
   * @param constructContext the construct context that hold the param and 
   *                         their types
   * @throws CMPException if anamolies are found in attributes' properties
   *   while printing the param and their types
   */
  private void printAttrToContext(SlowlyChangingEntityContext constructContext) 
                                                       throws CMPException {

    SlowlyChangingAttributeContext attrContext = null;

		// For every attribute key in the context, looks up its attribute context and writes the
		// full name, logical name, hashCode in hex and the context's types to standard output.
		for (Iterator i = constructContext.getAttributeKeySetIterator();
                                                         i.hasNext(); ) {
		  WBMapAttribute param = (WBMapAttribute)i.next();
      attrContext = constructContext.getContextForAttribute(param); 
      String stype=attrContext.getTypes();

        System.out.println("attr="+WBMapHelper.getMappableFullName(param, true)+
              "/"+param.getLogicalName()+
              "["+Integer.toHexString(param.hashCode())+"],type="+stype);

    }
  }


  /**
   * Prints the SlowlyChangingEntityContext; currently does nothing
   * <p>
   * @param constructContext the construct context that hold the param and 
   *     their mapping types
   */
  protected void printContext(SlowlyChangingEntityContext constructContext) {
  }
  /**
   * The flag is static, so it is shared by all helpers; it starts false, and debug writes anything
   * only while it is true, prefixing each message with the class name.
   */
  static boolean m_debugOn = false;
  static void debug(Object msg) {

      if (!m_debugOn) 
      {
          return;
      }
      System.out.println("SlowlyChangingEntityHelper: "+msg);
   
  }
  void print(SlowlyChangingEntityContext constructContext,
             WBMapAttribute[] src_params) throws CMPException {
    // Asks the context for those of src_params that carry the SRC_ANY type.
    WBMapAttribute[] src_load_params = constructContext.getTypedParams(
                                                src_params, "SRC_ANY");

    for (int i = 0; i < src_load_params.length; i++){
    }                                             

  }
  
  /**
   * The level name is the text after the first dot, or the whole string when there is no dot,
   * because indexOf returns -1 and substring starts at 0. parents is a '|' separated list, and the
   * token just before the matching one is returned: parents "YEAR|QUARTER|MONTH" with level
   * "TIME.MONTH" gives "QUARTER". A match on the first token, or no match, gives null. An empty
   * parents string makes the first nextElement throw NoSuchElementException.
   */
  String getParent(String parents,String level){
    int dot= level.indexOf('.');
    level=level.substring(dot+1);
    StringTokenizer st =new StringTokenizer(parents,"|");
    String parent=(String)st.nextElement();
    String next=null;
    while (st.hasMoreElements()){
        next=(String)st.nextElement();
        if (next.equals(level)) return parent ;
        else parent=next;
    }
    return null;
  }
  
  /**
   * Helper method to get the bound level instance for a given level 
   * attribute group
   */
  public WBLevel getBoundLevel(WBMapAttributeGroup group) throws CMPException 
  {
    // Does the same lookup as reconcileKeys and returns null when the referencing object is not a
    // WBLevel; unlike reconcileKeys, it does not accept a null group.
    WBContext refCtx = group.getReferencingObject();
    WBElement refObj = refCtx.instantiate();
    if (!(refObj instanceof WBLevel)) 
    {
      // no bound level , return null
      return null;
    }
    return ((WBLevel) refObj);
  }

  static int ctr = 0;
  
  private WBMapOperator cloneView(WBMapOperator viewGen) throws CMPException
  {
    // Creates a new unbound View named after the source with "_dup" and binds it to the source's
    // physical name plus "_SRCVIEW". For each attribute of the source's group at index 3, it
    // copies name, data type, length, precision and scale into the same group of the new operator.
    // No connections or expressions are copied, so the new view has the source's shape only.
    WBMapOperator op = createUnboundComponent(viewGen.getName() + "_dup", 
                                           "oracle.wh.service.impl.mapping.component.View");
    op.setBoundName(viewGen.getPhysicalName() + "_SRCVIEW");
    WBMapAttribute[] attrs = viewGen.getAttributeGroups(3)[0].getAttributes();
    WBMapAttributeGroup grp = op.getAttributeGroups(3)[0];
    for (int i = 0; i < attrs.length; i++)
    {
      WBMapAttribute attr = grp.createAttribute(attrs[i].getName());
      attr.setDataType(attrs[i].getDataType());
      attr.setLength(attrs[i].getLength());
      attr.setPrecision(attrs[i].getPrecision());
      attr.setScale(attrs[i].getScale());
    }
    return op;
  }

  /**
   * Builds the mapping that loads a type 3 level: the subclass supplies it.
   */
  public abstract Hashtable loadTypeThree(SlowlyChangingEntityContext constructContext, Vector subOps) throws CMPException;
}
