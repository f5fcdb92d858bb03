/*
 * Supports construct operators that load slowly changing dimension levels. It reconciles the keys
 * of a level's binding entity with the operator's attributes and decides whether type-2 processing
 * applies, using attribute roles and properties or the typed attribute contexts. It also builds
 * SQL date comparisons that treat nulls explicitly and splits qualified names. Through the
 * inherited ConstructMappingHelper methods it looks up, connects and creates mapping attributes
 * and operators. reconcileKeys must run before anything reads the key ids it caches on the Entity
 * delegate.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBGenericAttribute;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.entity.Entity;
import oracle.wh.service.impl.mapping.component.entity.EntityInboundAdapter;
import oracle.wh.service.impl.mapping.component.entity.EntityKey;

/**
 * Declared abstract, so it is used only through subclasses; the only fields are the static debug
 * flag and counter, so instances carry no state of their own.
 */
abstract public class SlowlyChangingEntityHelper extends ConstructMappingHelper
{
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
    Enumeration enum1                  =
                        constructContext.getAttributeContexts();
    boolean     triggerFound           = false;
    boolean     startDateFound         = false;
    boolean     endDateFound           = false;
    SlowlyChangingAttributeContext attrCtx = null;

    while (enum1.hasMoreElements()) {                           
      attrCtx = (SlowlyChangingAttributeContext)
                                    enum1.nextElement();      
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
    String result = "((" + dateTemplate1 + " IS NULL AND " + dateTemplate2 +
                    " IS NULL) OR (" + dateTemplate1 + " = " + 
                    dateTemplate2 + "))";
    return result;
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
    String result = "((" + dateTemplate1 + " IS NULL AND " + dateTemplate2 +
                    " IS NOT NULL) OR (" + dateTemplate1 + 
                    " IS NOT NULL AND " + dateTemplate2 +
                    " IS NULL) OR (" + dateTemplate1  + " != " + 
                    dateTemplate2 + "))";
    return result;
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
}
