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
package oracle.wh.service.impl.mapping.component.dimension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapDataType;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.Join;
import oracle.wh.service.impl.mapping.component.Splitter;

public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper {
  /**
   * Compared with a context's REF_TYPE in loadDirectAW: outputs with this value take their
   * expression from the input that shares their RELATIONSHIP_NAME, and outside a cube they become
   * view attributes named after the dimension.
   */
  static String SURROGATE_REF="REFERENCE_KEY_ONLY";
  /**
   * In a cube, outputs with this REF_TYPE become view attributes named after the dimension and are
   * recorded in the returned lookup.
   */
  static String NATURALID_REF="LOOKUP_KEY";
  /**
   * Outputs with this REF_TYPE become view attributes named after the context's MEASURE_NAME.
   */
  static String MEASURE="NONE";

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
     outParams=(WBMapAttribute[])(WBMapAttribute[])outputAttrArrayTable.get(inParams[i]);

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

   WBMapOperator dim=m_component;
   WBMapAttributeGroup grp[] = dim.getAttributeGroups(3);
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
   Hashtable m_preparedParams;

   Hashtable getParams(){
    return m_preparedParams;
   }





   WBMapOperator m_cubeViewMap;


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
    WBMapAttribute[] tgt_load_params = constructContext.getTypedParams(src_params,"TGT_NOT_LOAD");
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

}
