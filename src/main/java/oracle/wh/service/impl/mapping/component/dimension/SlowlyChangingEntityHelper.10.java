/*
 * Builds the MERGE_DELTA_ROW expression operator for one level load, giving each output attribute
 * a source expression chosen by the type in its attribute context. It then records the level's
 * output group, source view and stage table under the level name. It also keeps, for the helper's
 * lifetime, a table of connection matching names per map attribute. Setting a name stores it and
 * pushes it downstream along the first connection of each attribute, passing through join
 * operators. getConnectionMatchingName reads that table before falling back to the attribute's own
 * name or its join-input name, and loadAWTarget keys its result with these names.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.exceptions.WBConnectionFailureException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMapOperatorDelegate;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.Join;

/**
 * Subclasses share the level registries and the matching-name table, so one helper instance builds
 * up state across every loadAWTarget and matching-name call made on it.
 */
public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper {
  /**
   * Reference type that marks an attribute whose source expression loadAWTarget collects per
   * hierarchy as a parent-level candidate.
   */
  static String NATURALID_REF = "LOOKUP_KEY";
  
  /**
   * Level names in the order loadAWTarget was called; a level loaded twice appears twice, while
   * the maps below keep only its latest values.
   */
  Vector m_levelNames = new Vector(); 
  /**
   * These three maps are keyed by the full LVL_NAME and hold the output group built for the level,
   * its AW_SOURCE_VIEW and its AW_STAGE_TABLE.
   */
  Hashtable m_levelViewMap = new Hashtable(); 
  Hashtable m_levelSourceViewMap = new Hashtable(); 
  Hashtable m_levelStageTableMap = new Hashtable(); 
 
  // Keep track of the connection matching names associated with WBMapAttribute
  // instances for the helper lifetime. This allows for caching the match names
  // without having to pollute the WBMapAttribute instances, and it ensures the
  // matching names are preserved between invocations.
  Hashtable m_connectionMatchingNameTable = new Hashtable(5000);

  // Builds the MERGE_DELTA_ROW expression for a level load and returns its input
  // attributes keyed by connection matching name.
  public Hashtable loadAWTarget(SlowlyChangingEntityContext constructContext) throws CMPException {

    String default_open_date = constructContext.DEFAULT_OPEN_DATE;

    int ctr = 0;
    String nm = m_component.getMap().getPhysicalName();
    int l = nm.length() < 20 ? nm.length() : 20;
    nm = nm.substring(0, l);

    Hashtable m_input_context = new Hashtable();
    Hashtable output_context = new Hashtable();
    Hashtable m_ext_input_context = new Hashtable();    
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
         attrContext = (SlowlyChangingAttributeContext)constructContext.getContextForAttribute(params[i]);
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
         attrCon = (SlowlyChangingAttributeContext)constructContext.getAttributeContext(q);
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

         attrContext = (SlowlyChangingAttributeContext)constructContext.getContextForAttribute(params[i]);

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
          attrContext = (SlowlyChangingAttributeContext)constructContext.getAttributeContext(i);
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
      attrCtx = (SlowlyChangingAttributeContext)srcContext.getContextForAttribute(attribs[i]);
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
      attrCtx = (SlowlyChangingAttributeContext)context.getContextForAttribute(attribs[i]);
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
      attrCtx = (SlowlyChangingAttributeContext)context.getContextForAttribute(attribs[i]);
      if (null!=attrCtx &&
          attrCtx.TGT_CONNECTION_MATCHING_NAME != null)
      {
        setConnectionMatchingName(attribs[i], attrCtx.TGT_CONNECTION_MATCHING_NAME);
      }
    }
  }
}
