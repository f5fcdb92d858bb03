/*
 * Builds the part of a mapping that re-versions the child records of a slowly changing entity when
 * a parent level it references is itself versioned. The two isHierarchyVersioningEnabled overloads
 * decide which parent references need this. createHierarchyVersioning first checks each versioned
 * parent for a source context and a current-extract group. It then keeps only the latest record
 * per natural key for the child and for each parent, and joins them on matching natural keys with
 * differing surrogate keys. Join outputs are copied through an expression operator whose output
 * group is returned and registered. Shared state lives in four Hashtables keyed by level name; the
 * source-context table must already hold every versioned parent before the method runs.
 */
package oracle.wh.service.impl.mapping.component.dimension;
import java.util.Hashtable;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.ConstructMappingHelper;
import oracle.wh.service.impl.mapping.component.Join;

/**
 * Keeps per-level state in instance tables so that one helper can wire several levels of the same
 * entity into a single mapping; nothing shown here clears them, so entries from earlier calls
 * remain visible to later ones.
 */
public abstract class SlowlyChangingEntityHelper extends ConstructMappingHelper {

	// tables keyed by level name
	protected Hashtable m_extractCurrentGroupTable = new Hashtable(10);
	/**
	 * Maps a parent's LEVEL_BOUND_NAME to its SlowlyChangingEntityContext; nothing in this class
	 * fills it. When a versioned parent has no entry, createHierarchyVersioning prints a message
	 * and returns a result whose two entries are still null.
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

		WBMapAttributeGroup upstreamOutgrp = srcDedupOutgrp; 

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
		upstreamOutgrp.connectTo(hierVersionJoinGrp0);
		// Propagating typed params lets the getTypedParams calls on join group 0 find
		// PARENT_SURROGATE_KEY_REF, UPPER_LEVEL_NATURAL_KEY and TGT_END_DATE; without it they
		// would find no attributes.
		propagateTypedParams(constructContext, upstreamOutgrp.getAttributes(), hierVersionJoinGrp0.getAttributes());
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

				WBMapAttributeGroup parentUpstreamGroup = parentSrcDedupOutgrp;

				// connect the dedup group to the table join group
				parentUpstreamGroup.connectTo(refInputGroup);
				propagateTypedParams(parentRefContext, parentUpstreamGroup.getAttributes(),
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

				// set the corrected effective date on the expression output
				boolean childEffDateConnectionSet = false;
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


}
