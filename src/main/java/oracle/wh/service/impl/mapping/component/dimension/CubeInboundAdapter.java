/*
 * Converts a cube repository object into a cube mapping operator during reconciliation, filling
 * its groups, attributes and properties. convertOperator first prunes conflicting groups from the
 * target operator. It then either writes into the target directly (create) or builds a new source
 * operator beside it, and caches the pair. It builds a main measure group of stored measures, plus
 * an active-date lookup attribute for relational storage. For each dimension reference it adds
 * surrogate-key and natural-key attributes, then an optional error group that mirrors them, then
 * one parameter group per reference. Every group and attribute gets a match value made from UOIDs
 * and names before setMatchingUOID pairs it with the target, and the isAW flag, computed once from
 * the cube's implementation, picks bound names and expressions throughout.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBFeatureManager;
import oracle.wh.repos.sdk.WBGenericAttribute;
import oracle.wh.repos.sdk.dimensional.WBCube;
import oracle.wh.repos.sdk.dimensional.WBCubeDimReference;
import oracle.wh.repos.sdk.dimensional.WBCubeMeasure;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionRole;
import oracle.wh.repos.sdk.dimensional.WBGenericDimensionalAttribute;
import oracle.wh.repos.sdk.dimensional.WBGenericDimensionalAttributeOwner;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mxs.WBReconcileSource;
import oracle.wh.repos.sdk.mxs.WBReconcileTarget;
import oracle.wh.service.impl.generation.util.AWHelper;
import oracle.wh.service.impl.mapping.component.entity.EntityAuditHelper;

/**
 * Reconciliation adapter for converting a Cube object
 * into a Cube mapping operator.
 *
 */
public class CubeInboundAdapter extends DimensionInboundAdapter {

	/**
	 * src must be a WBCube and tgt a WBMapOperator, or the casts below throw ClassCastException.
	 * The returned operator is tgtOp itself when isCreate is true, otherwise a newly created
	 * operator in the same owner.
	 */
	@Override
	protected WBReconcileSource convertOperator(
		WBReconcileSource src,
		WBReconcileTarget tgt,
		Object args,
		boolean isCreate)
		throws CMPException {

		WBCube cube = (WBCube)src;

		// Only a Hashtable argument changes m_matchingStrategy; any other args, including null,
		// leave the value from an earlier call on this adapter in place, and a missing key sets it
		// to null.
		if( args != null && args instanceof Hashtable ) {
			Hashtable infoTable = (Hashtable) args;

			m_matchingStrategy = (String) infoTable.get("MATCHING_STRATEGY");
		}

		// Any exception from this check is thrown before removeDuplicateGroups alters tgtOp.
		DimensionHelper.validateCube(cube);

		WBElement element = cube;
		WBMapOperator tgtOp = (WBMapOperator)tgt;
		// Pruning runs before cache and createMatchPropertyTable, so groups removed here are
		// absent from the match table built for the target.
		removeDuplicateGroups(tgtOp);

		// On create, content is written straight into tgtOp. On reconcile, a separate operator of
		// the Cube component type with the target's name is built, so the target keeps its groups
		// for matching against the new ones.
		WBMapOperator srcOp = isCreate ?
			tgtOp :
			tgtOp.getOwner().createOperator(
				false,
				"oracle.wh.service.impl.mapping.component.dimension.Cube",
				tgtOp.getName());

		cache(tgtOp, srcOp);
		// create matching information for the target operator
		createMatchPropertyTable(tgtOp);

		// Logical and physical names are copied from the operator, not the cube, so reconciliation
		// keeps the operator's own naming.
		srcOp.setLogicalName(tgtOp.getLogicalName());
		srcOp.setPhysicalName(tgtOp.getPhysicalName());
		String storage = cube.getImplementation();
		// True only when the implementation is exactly "AW"; a null implementation throws
		// NullPointerException here.
		boolean isAW = storage.equals("AW") ? true : false;

		if( !isAW ){
			srcOp.setBoundName(cube.getPhysicalName());
		} else {
			String awCubeName = cube.getAWCubeName();
			srcOp.setBoundName(awCubeName);
		}

		//1st create a group with measures
		srcOp.setReferencingObject( cube.getContext());
		// The main measure group is named after the cube's name, while its physical and logical
		// names and LEVEL_BOUND_NAME come from the cube.
		WBMapAttributeGroup group =
			srcOp.createAttributeGroup(
									   cube.getName(),
									   3);

		group.setPhysicalName( cube.getPhysicalName());
		group.setLogicalName( cube.getLogicalName());
		WBMapHelper.setStringProperty(
			group,
			"LEVEL_BOUND_NAME",
			cube.getPhysicalName());					

		// implant AW load view name into the operator.
		String loadView = AWHelper.getSourceViewName( cube);
		WBMapHelper.setStringProperty(
			srcOp,
			"AW_LOAD_VIEW_NAME",
			loadView);					
		String stageTable = AWHelper.getStageTableName( cube);
		WBMapHelper.setStringProperty(
			srcOp,
			"AW_LOAD_STAGETABLE_NAME",
			stageTable);					

		// For a cube with UOID U this gives "MEASUREGROUP_U_MAIN" and the fixed name value
		// "MEASUREGROUP_MAIN"; buildXMLMatchPropertyValue combines both into the one
		// MCM_MATCH_VALUE string.
		String UOIDMatchValue = "MEASUREGROUP_" + cube.getUOID() + "_MAIN";
		String nameMatchValue = "MEASUREGROUP_MAIN";

		String matchPropValue = buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);

		WBMapHelper.setStringProperty(group, "MCM_MATCH_VALUE", matchPropValue);		
		// The match value must be set before setMatchingUOID is called; the same order is kept for
		// every group and attribute below.
		setMatchingUOID(group);		

		String boundName = null;
 		String cubeName = cube.getPhysicalName();
  		// For AW storage the target table is a view name derived from the cube's physical name;
  		// otherwise it is the physical name of the cube's binding entity. boundName is reused
  		// later as scratch for each key attribute.
  		if( isAW ) {
  			boundName = AWHelper.getCubeViewName( cube.getPhysicalName());
  		} else {
  			boundName = cube.getBindingEntity().getPhysicalName();
		}		
		WBMapHelper.setStringProperty(
			group,
			"TARGET_TABLE_NAME",
			boundName);					
		cube.getBindingEntity();										
		// ERROR_TABLE_NAME is set from the shadow table name for both storage kinds.
		String errorTableName = cube.getShadowTableName();
		WBMapHelper.setStringProperty(
			group,
			"ERROR_TABLE_NAME",
			errorTableName);					
		
		WBMapHelper.setStringProperty(
			srcOp,
			"MATCHING_CRITERIA",
			"MATCH_BY_ATTRIBUTES");					

		WBCubeMeasure[] attributes = cube.getCubeMeasures();

		int seq = 0;
		
		// Calculated measures are skipped, so the main group holds only stored measures, each
		// named by its physical name. For a measure with UOID M and physical name SALES the match
		// values are "M_MAIN" and "SALES_MAIN".
		for(int j = 0; j < attributes.length; j++ ){
			
			if (!attributes[j].isCalculatedMeasure()) {				
				WBMapAttribute parameter = group.createAttribute(attributes[j].getPhysicalName());
				
				parameter.setPhysicalName( attributes[j].getPhysicalName());
				parameter.setLogicalName( attributes[j].getLogicalName());
				
				UOIDMatchValue = attributes[j].getUOID() + "_MAIN";
				nameMatchValue = attributes[j].getPhysicalName() + "_MAIN";
				
				matchPropValue = buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
				
				WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);
				
				// The returned value is passed to fillAttribute as the target counterpart of the
				// new attribute.
				WBMapAttribute tgtAttrib = (WBMapAttribute) setMatchingUOID(parameter);
				
				// A failure to set the MEASURE role is reported on stderr and swallowed, so the
				// rest of the measure's properties are still written.
				try {
					 WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "MEASURE");
				} catch (CMPException e) {
					System.err.println("INTERNAL WARNING: CubeInboundAdapter: Older repository does not support \"MEASURE\" as a domain value for ATTRIBUTE_ROLE property.  Upgrade to new repository version before reconciling cube.");
				}
				// YES only when isAggregatable finds the measure auto-solved and aggregatable
				// along at least one dimension reference of its cube.
				WBMapHelper.setStringProperty(
					parameter,
					"IS_AGGREGATION",
					isAggregatable(attributes[j]) ? "YES" : "NO");
				WBMapHelper.setStringProperty(
					parameter,
					"AGGMAP_NAME",
					AWHelper.getAggMapName( attributes[j]));
				
				// AW measures take an expression on the cube name and measure name with no bound
				// name. Relational measures use the binding column's table and column, and that
				// column becomes the bound name, so every stored measure needs a binding attribute
				// with an owning entity.
				if( isAW ) {
					WBMapExpression attrExpr = getAttributeExpression(
						srcOp,
						cubeName,
						attributes[j].getPhysicalName(),
						null);
					fillAttribute(parameter, tgtAttrib, attributes[j], null, attrExpr);
				} else {
					WBAttribute bindingAttr = attributes[j].getBindingAttribute();
					String ownerName = bindingAttr.getOwningEntity().getPhysicalName();
					String bindingAttrName = bindingAttr.getPhysicalName();
					WBMapExpression attrExpr = getAttributeExpression(
						srcOp,
						ownerName,
						bindingAttrName,
						null);
					fillAttribute(parameter, tgtAttrib, attributes[j], bindingAttrName, attrExpr);
				}				
					
				parameter.setReferencingObject(attributes[j].getContext());
			}
		}
		
		// Relational cubes get one extra DATE attribute with role LOOKUP_ACTIVE_DATE; AW cubes
		// have none.
		if( !isAW ) {
			WBMapAttribute parameter =
				group.createAttribute(
									  "ACTIVE_DATE",
									  true);	
			parameter.setLogicalName("ACTIVE_DATE" );
			WBMapHelper.setStringProperty(
				parameter,
				"IS_AGGREGATION",
				"NO");					

			parameter.setDataType( "DATE");

			// This fixed bound name is the marker that matchActiveDateInputByName looks for among
			// the target's attributes.
			DimensionHelper.setBindingColumnName( parameter,
												  "CUBE$$$_ACTIVE_DATE_BOUNDNAME");
			parameter.setExpression( new WBMapExpression(srcOp, parameter.getBoundName()));
			WBMapHelper.setStringProperty(
				parameter,
				"ATTRIBUTE_ROLE",
				"LOOKUP_ACTIVE_DATE");

			// For a cube with UOID U and physical name SALES_CUBE the match values are
			// "U_ACTIVE_DATE_LOOKUP" and "SALES_CUBE_ACTIVE_DATE_LOOKUP".
			UOIDMatchValue = cube.getUOID() + "_ACTIVE_DATE_LOOKUP";
			nameMatchValue = cube.getPhysicalName() + "_ACTIVE_DATE_LOOKUP";

			matchPropValue = buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
					
			WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);

			WBMapAttribute targetActiveDateAttrib = (WBMapAttribute)setMatchingUOID(parameter);

			// When the match value finds nothing, a fallback matches by bound name against the
			// target's first attribute group, which must exist or the array access throws.
			if( targetActiveDateAttrib == null ) { 
				matchActiveDateInputByName(parameter, tgtOp.getAttributeGroups()[0]);
			}
		}
		
		
		// add the dimension reference key attributes
		// to the measure group.
		//
		WBCubeDimReference[] dim_references = cube.getCubeDimReferences();
		// Indexed like dim_references, so groups[i] always belongs to the i-th reference.
		WBMapAttributeGroup[] groups = new WBMapAttributeGroup[ dim_references.length];

		for( int i=0; i<dim_references.length; i++ ){

			// A reference with no level or value-based owner is reported on stderr and gets no key
			// attributes in the main group.
			if (dim_references[i].getReferencedAttributeOwner() == null) {
				System.err.println("INTERNAL ERROR: CubeInboundAdapter: Cube dimension reference " + dim_references[i].getName() + 
					" does not refer to a level or value-based .");
				continue;
			}			

			// make sure the dimension is complete. abort
			// the execution if it is not.

			DimensionHelper.validateDimension(dim_references[i].getDimension());

			// A reference to a whole dimension resolves to its last sorted level; see
			// getReferencedAttributeOwner.
			WBGenericDimensionalAttributeOwner referencedOwner = getReferencedAttributeOwner(dim_references[i]); 

			WBGenericDimensionalAttribute[] parentAttributes = referencedOwner.getGenericDimensionalAttributes();
			WBDimensionRole role = dim_references[i].getDimensionRole();
			// The role's physical name is used when present and non-empty, else the reference's
			// physical name; e.g. with no role and reference CUST_REF the name is CUST_REF. The
			// same rule is repeated in the later loops so all three name things alike.
			String roleName = role == null ? null : role.getPhysicalName();
			if (roleName == null || roleName.length() == 0)
				roleName = dim_references[i].getPhysicalName();			

			// Surrogate ID attributes yield one attribute named roleName. Natural ID attributes
			// yield one lookup attribute each, and other attributes are ignored.
			for( int k=0; k<parentAttributes.length; k++ ){

				if( parentAttributes[k].isSurrogateID() ){

					WBMapAttribute parameter =
						group.createAttribute( roleName);
					
					parameter.setPhysicalName( roleName);
					parameter.setLogicalName( dim_references[i].getLogicalName());

					// Surrogate match values join with "DIMREF_TO_", while the natural-key ones
					// below join with "DIMREF_TO"; each string is written into MCM_MATCH_VALUE
					// exactly as built.
					UOIDMatchValue = dim_references[i].getUOID() + "DIMREF_TO_" + parentAttributes[k].getUOID();
					nameMatchValue = dim_references[i].getPhysicalName() + "DIMREF_TO_" + parentAttributes[k].getPhysicalName();

					matchPropValue = buildXMLMatchPropertyValue( UOIDMatchValue, nameMatchValue);

					WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);

					WBMapAttribute tgtAttrib = (WBMapAttribute)setMatchingUOID( parameter);
					// AW keys bind to the dimension's AW name with an expression on the cube name;
					// relational keys bind to the reference's binding column and its table.
					if( isAW ){
						boundName = dim_references[i].getDimension().getAWDimName();
						
						WBMapExpression attrExpr = getAttributeExpression(
							srcOp,
							cubeName,
							boundName,
							"CUBE_DIM_REF_KEY");
						fillAttribute(parameter, tgtAttrib, parentAttributes[k], boundName, attrExpr);
					} else {
						WBAttribute bindingAttr = dim_references[i].getBindingAttribute();
						String ownerName = bindingAttr.getOwningEntity().getPhysicalName();
						boundName = bindingAttr.getPhysicalName();
						WBMapExpression attrExpr = getAttributeExpression(
							srcOp,
							ownerName,
							boundName,
							"CUBE_DIM_REF_KEY");
						fillAttribute(parameter, tgtAttrib, bindingAttr, boundName, attrExpr);
					}					
					// Surrogate keys disallow connection index 1 and natural keys index 2.
					parameter.setConnectionAllowed( 1,
													false);
					WBMapHelper.setStringProperty(
						parameter,
						"LEVEL_RELATIONSHIP_NAME",
						dim_references[i].getName()); 

					WBMapHelper.setStringProperty(
						parameter,
						"REFERENCING_TYPE",
						"REFERENCE_KEY_ONLY");	

					if( isAW ){
						WBMapHelper.setStringProperty(
							parameter,
							"REFERENCED_LEVEL_ATTRIBUTE_NAME",
							AWHelper.getAttributeColumn(parentAttributes[k]));
						// Built as role.dimension.owner; e.g. role SALES_CUST, AW dimension
						// CUST_AW and level CITY give "SALES_CUST.CUST_AW.CITY". The relational
						// branch uses the dimension and owner names instead.
						WBMapHelper.setStringProperty(
							parameter,
							"REFERENCED_LEVEL_NAME",
							roleName + "." + dim_references[i].getDimension().getAWDimName() + "." + referencedOwner.getPhysicalName());
					} else {
						WBMapHelper.setStringProperty(
							parameter,
							"REFERENCED_LEVEL_ATTRIBUTE_NAME",
							this.getBindingAttributeName(parentAttributes[k]));
						WBMapHelper.setStringProperty(
							parameter,
							"REFERENCED_LEVEL_NAME",
							roleName + "." + dim_references[i].getDimension().getName() + "." + referencedOwner.getName());	
					}					
					WBMapHelper.setStringProperty(
						parameter,
						"ATTRIBUTE_ROLE",
						"SURROGATE_KEY");						
					
					// Surrogate keys carry LOAD_MATCHING, while natural keys below carry
					// LOOKUP_MATCHING instead.
					WBMapHelper.setStringProperty(parameter,
												  "LOAD_MATCHING",
												  "YES");
				} else if( parentAttributes[k].isNaturalID() ) {
					// Names are joined from role and attribute names and made unique within the
					// group, so several natural keys can coexist; the last argument differs
					// between the physical and logical names.
					String physName = WBMapHelper.getUnique2PartMappableName(
						group,
						roleName,
						parentAttributes[k].getPhysicalName(),
						true);	
					String logName = WBMapHelper.getUnique2PartMappableName(
						group,
						dim_references[i].getLogicalName(),
						parentAttributes[k].getLogicalName(),
						false);	

					WBMapAttribute parameter =
						group.createAttribute( physName);

					parameter.setPhysicalName( physName);
					parameter.setLogicalName( logName);

					UOIDMatchValue = dim_references[i].getUOID() + "DIMREF_TO" + parentAttributes[k].getUOID();
					nameMatchValue = dim_references[i].getPhysicalName() + "DIMREF_TO" + parentAttributes[k].getPhysicalName();

					matchPropValue = buildXMLMatchPropertyValue( UOIDMatchValue, nameMatchValue);

					WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);
					
					WBMapAttribute tgtAttrib = (WBMapAttribute)setMatchingUOID(parameter);					

					// Both branches build the expression from the dimensional owner and attribute
					// names and bind to the unique physical name. Only the relational branch
					// passes the attribute's generic binding attribute to fillAttribute.
					if( isAW ){
						boundName = physName;
						WBMapExpression attrExpr = getAttributeExpression(
							srcOp,
							parentAttributes[k].getDimensionalOwnerName(),
							parentAttributes[k].getDimensionAttributeName(),
							"CUBE_DIM_REF_LOOKUP_KEY");
						fillAttribute(parameter, tgtAttrib, parentAttributes[k], boundName, attrExpr);
					} else {
						WBMapExpression attrExpr = getAttributeExpression(
							srcOp,
							parentAttributes[k].getDimensionalOwnerName(),
							parentAttributes[k].getDimensionAttributeName(),
							"CUBE_DIM_REF_LOOKUP_KEY");
						boundName = physName;
						fillAttribute(parameter, tgtAttrib, parentAttributes[k].getGenericBindingAttribute(), boundName, attrExpr);				
					}
				
					
					parameter.setConnectionAllowed( 2,
													false);
					WBMapHelper.setStringProperty(
						parameter,
						"LEVEL_RELATIONSHIP_NAME",
						dim_references[i].getName());

					WBMapHelper.setStringProperty(
						parameter,
						"REFERENCING_TYPE",
						"LOOKUP_KEY");	
					
					WBMapHelper.setStringProperty(
												  parameter,
												  "LOOKUP_MATCHING",
												  "YES");					
					if( isAW ){
						WBMapHelper.setStringProperty(
													  parameter,
													  "REFERENCED_LEVEL_ATTRIBUTE_NAME",
													  AWHelper.getAttributeColumn(parentAttributes[k]));

						WBMapHelper.setStringProperty(
													  parameter,
													  "REFERENCED_LEVEL_NAME",
													  roleName + "." + dim_references[i].getDimension().getAWDimName() + "." + referencedOwner.getPhysicalName());												
					} else {
						WBMapHelper.setStringProperty(parameter,
									  "REFERENCED_LEVEL_ATTRIBUTE_NAME",
									  this.getBindingAttributeName( parentAttributes[k]));					

						WBMapHelper.setStringProperty(parameter,
									  "REFERENCED_LEVEL_NAME",
									  roleName + "." + dim_references[i].getDimension().getName() + "." + referencedOwner.getName());
					}
					WBMapHelper.setStringProperty(										
												  parameter,
												  "ATTRIBUTE_ROLE",
												  "NATURAL_KEY");						
					
				}
			} 
		}

		// Only REJECT_ORPHAN and DEFAULT_PARENT set ORPHAN_POLICY_OF_LOAD and enable orphan
		// handling; a null or other policy leaves the property unset.
		String load_policy = cube.getLoadPolicy();
		boolean orphanManagementEnabled = false;
			
		if( load_policy != null && load_policy.equals("REJECT_ORPHAN")) {
			WBMapHelper.setStringProperty(srcOp,
										  "ORPHAN_POLICY_OF_LOAD",
										  "REJECT_ORPHAN");
			orphanManagementEnabled = true;
		} else if( load_policy != null && load_policy.equals("DEFAULT_PARENT")) {
			WBMapHelper.setStringProperty(srcOp,
										  "ORPHAN_POLICY_OF_LOAD",
										  "DEFAULT_PARENT");
			orphanManagementEnabled = true;
		}

		// The error group needs relational storage, an orphan policy from above and the global
		// feature switch; all three must hold.
		if( !isAW && orphanManagementEnabled && WBFeatureManager.isOrphanManagementEnabled()){
			// also create an attribute group for the erroneous cube rows.
			
			String groupName = WBMapHelper.getUnique2PartMappableName(
				srcOp,
				"ERROR_",
				cube.getName(),
				true);	
			
			// The group name, "ERROR_" joined with the cube name and made unique in the operator,
			// also serves as its physical, logical and LEVEL_BOUND_NAME values.
			group = srcOp.createAttributeGroup( groupName,
												2);
			group.setPhysicalName( groupName);
			group.setLogicalName( groupName);
		WBMapHelper.setStringProperty(
			group,
			"LEVEL_BOUND_NAME",
			groupName);					


			// The "_ERROR" suffix keeps every error-group match value distinct from its "_MAIN"
			// counterpart.
			UOIDMatchValue = "MEASUREGROUP_" + cube.getUOID() + "_ERROR";
			nameMatchValue = "MEASUREGROUP_ERROR";

			matchPropValue = buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);

			WBMapHelper.setStringProperty(group, "MCM_MATCH_VALUE", matchPropValue);		
			setMatchingUOID(group);		
		// Inside this block isAW is always false, so TARGET_TABLE_NAME is the cube's shadow table.
		if( isAW ) {
			WBMapHelper.setStringProperty(
				group,
				"TARGET_TABLE_NAME",
				cube.getShadowTableName());						
			} else {
				WBMapHelper.setStringProperty(
					group,
					"TARGET_TABLE_NAME",
					cube.getShadowTableName());						
			}
				attributes = cube.getCubeMeasures();

				seq = 0;

				// Unlike the main group, every measure is included here, calculated or not, and
				// each attribute is created under the measure's name; match values are e.g.
				// "M_ERROR" and "SALES_ERROR".
				for(int j = 0; j < attributes.length; j++ ){

					WBMapAttribute parameter = group.createAttribute(attributes[j].getName());

					parameter.setPhysicalName( attributes[j].getPhysicalName());
					parameter.setLogicalName( attributes[j].getLogicalName());

					UOIDMatchValue = attributes[j].getUOID() + "_ERROR";
					nameMatchValue = attributes[j].getPhysicalName() + "_ERROR";

					matchPropValue = buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);

					WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);

					WBMapAttribute tgtAttrib = (WBMapAttribute)setMatchingUOID(parameter);

					if( isAW ){
						WBMapExpression attrExpr = getAttributeExpression(
							srcOp,
							cubeName,
							attributes[j].getPhysicalName(),
							null);
						fillAttribute(parameter, tgtAttrib, attributes[j], null, attrExpr);
					} else {
						WBAttribute bindingAttr = attributes[j].getBindingAttribute();
						String ownerName = bindingAttr.getOwningEntity().getPhysicalName();
						String bindingAttrName = bindingAttr.getPhysicalName();
						WBMapExpression attrExpr = getAttributeExpression(
							srcOp,
							ownerName,
							bindingAttrName,
							null);
						fillAttribute(parameter, tgtAttrib, attributes[j].getBindingAttribute(), null, attrExpr);
					}					
				}

				// The error group re-derives the owner and role name for each reference using the
				// same rules as the main loop.
				for( int i=0; i<dim_references.length; i++ ){

					// a reference the main loop skipped for having no owner is skipped here too
					if (dim_references[i].getReferencedAttributeOwner() == null)
						continue;

					WBGenericDimensionalAttributeOwner referencedOwner = getReferencedAttributeOwner(dim_references[i]);
					WBGenericDimensionalAttribute[] parentAttributes = referencedOwner.getGenericDimensionalAttributes();
					WBDimensionRole role = dim_references[i].getDimensionRole();
					String roleName = role == null ? null : role.getPhysicalName();
					if (roleName == null || roleName.length() == 0)
						roleName = dim_references[i].getPhysicalName();			

					for( int k=0; k<parentAttributes.length; k++ ){

						if( parentAttributes[k].isSurrogateID() ){

							// The attribute is created under the reference name but its physical
							// name is set to roleName.
							WBMapAttribute parameter =
								group.createAttribute( dim_references[i].getName());

							parameter.setPhysicalName( roleName);
							parameter.setLogicalName( dim_references[i].getLogicalName());

							// Error surrogate values join with "_DIMREF_TO" and end in "_ERROR",
							// e.g. "R_DIMREF_TOA_ERROR" for reference UOID R and attribute UOID A.
							UOIDMatchValue = dim_references[i].getUOID() + "_DIMREF_TO" + parentAttributes[k].getUOID() + "_ERROR";
							nameMatchValue = dim_references[i].getPhysicalName() 
								+ "_DIMREF_TO" + parentAttributes[k].getPhysicalName() 
								+ "_ERROR";

							matchPropValue = buildXMLMatchPropertyValue( UOIDMatchValue, nameMatchValue);

							WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);

							WBMapAttribute tgtAttrib = (WBMapAttribute)setMatchingUOID( parameter);

							if( isAW ){
								boundName = parentAttributes[k].getDimensionalOwnerName() + "_" + parentAttributes[k].getDimensionAttributeName();
								
								WBMapExpression attrExpr = getAttributeExpression(
									srcOp,
									cubeName,
									boundName,
									"CUBE_DIM_REF_KEY");
								fillAttribute(parameter, tgtAttrib, dim_references[i], boundName, attrExpr);
							} else {
								WBAttribute bindingAttr = dim_references[i].getBindingAttribute();
								String ownerName = bindingAttr.getOwningEntity().getPhysicalName();
								boundName = bindingAttr.getPhysicalName();
								WBMapExpression attrExpr = getAttributeExpression(
									srcOp,
									ownerName,
									boundName,
									"CUBE_DIM_REF_KEY");
								fillAttribute(parameter, tgtAttrib, dim_references[i].getBindingAttribute(), null, attrExpr);
							}
	
							WBMapHelper.setStringProperty(
								parameter,
								"LEVEL_RELATIONSHIP_NAME",
								dim_references[i].getName());
							
							WBMapHelper.setStringProperty(
								parameter,
								"REFERENCING_TYPE",
								"REFERENCE_KEY_ONLY");								
							
							if( isAW ){
								WBMapHelper.setStringProperty(
									parameter,
									"REFERENCED_LEVEL_ATTRIBUTE_NAME",
									AWHelper.getLevelKey( referencedOwner.getPhysicalName()));								
								WBMapHelper.setStringProperty(
									parameter,
									"REFERENCED_LEVEL_NAME",
									roleName + "." + dim_references[i].getDimension().getPhysicalName() + "." + referencedOwner.getName());
							} else {
								WBMapHelper.setStringProperty(
									parameter,
									"REFERENCED_LEVEL_ATTRIBUTE_NAME",
									this.getBindingAttributeName( parentAttributes[k]));					
								WBMapHelper.setStringProperty(parameter,
										"REFERENCED_LEVEL_NAME",
										roleName + "." + dim_references[i].getDimension().getName() + "." + referencedOwner.getName());							
							}
							
						} else if( parentAttributes[k].isNaturalID() ) {
							// Here the natural-key name is joined from the reference's physical
							// name, not roleName as in the main group.
							String physName = WBMapHelper.getUnique2PartMappableName(
								group,
								dim_references[i].getPhysicalName(),
								parentAttributes[k].getPhysicalName(),
								true);	
							String logName = WBMapHelper.getUnique2PartMappableName(
								group,
								dim_references[i].getLogicalName(),
								parentAttributes[k].getLogicalName(),
								false);	

							WBMapAttribute parameter =
								group.createAttribute( physName);

							parameter.setPhysicalName( physName);
							parameter.setLogicalName( logName);

							UOIDMatchValue = dim_references[i].getUOID() + "DIMREF_TO_" + parentAttributes[k].getUOID() + "_ERROR";
							nameMatchValue = dim_references[i].getPhysicalName() 
								+ "DIMREF_TO_" + parentAttributes[k].getPhysicalName() 
								+ "_ERROR";

							matchPropValue = buildXMLMatchPropertyValue( UOIDMatchValue, nameMatchValue);

							WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);

							WBMapAttribute tgtAttrib = (WBMapAttribute)setMatchingUOID(parameter);

							if( isAW ){
								boundName = parentAttributes[k].getDimensionalOwnerName() + "_" + parentAttributes[k].getDimensionAttributeName();
								WBMapExpression attrExpr = getAttributeExpression(
									srcOp,
									parentAttributes[k].getDimensionalOwnerName(),
									parentAttributes[k].getDimensionAttributeName(),
									"CUBE_DIM_REF_LOOKUP_KEY");
								fillAttribute(parameter, tgtAttrib, parentAttributes[k], boundName, attrExpr);
							} else {
								WBMapExpression attrExpr = getAttributeExpression(
									srcOp,
									parentAttributes[k].getDimensionalOwnerName(),
									parentAttributes[k].getDimensionAttributeName(),
									"CUBE_DIM_REF_LOOKUP_KEY");
								// The bound name passed is the attribute's unique physical name
								// assigned above.
								fillAttribute(parameter, tgtAttrib, parentAttributes[k].getGenericBindingAttribute(), parameter.getPhysicalName(), attrExpr);
							}							
							WBMapHelper.setStringProperty(parameter, "LEVEL_RELATIONSHIP_NAME", dim_references[i].getName());
							WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "LOOKUP_KEY");					
							WBMapHelper.setStringProperty(parameter, "LOOKUP_MATCHING", "YES");
							WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_NAME", roleName + "." + dim_references[i].getDimension().getName() + "." + referencedOwner.getName());
							if( isAW ){
								WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", parentAttributes[k].getDimensionalOwnerName() + "_" + parentAttributes[k].getDimensionAttributeName());
							} else {
								WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", this.getBindingAttributeName(parentAttributes[k]));
							}
							WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "NATURAL_KEY");								
							
						}
					} 
				}
			}

		//create applicable dimension groups on the source type cube operator
		//
		boolean isCube = true;
		//iterate through the dimension references
		Hashtable dimTable = new Hashtable();		
		// Each reference gets its own parameter group named roleName. dimTable is keyed by
		// dimension, so a later reference to an already seen dimension is flagged isDuplicateRef,
		// and the table keeps that dimension's latest group.
		for(int i = 0; i < dim_references.length; i++){
			WBDimension dimension = dim_references[i].getDimension();
			WBLevel level = getReferencedLevel(dim_references[i]);
			WBDimensionRole role = dim_references[i].getDimensionRole();
			String roleName = role == null ? null : role.getPhysicalName();
			if (roleName == null || roleName.length() == 0)
				roleName = dim_references[i].getPhysicalName();			
			boolean isDuplicateRef = false;
			if (dimTable.containsKey(dimension)) {
				isDuplicateRef = true;				
			}
			// creating an empty group for the level
			groups[i] = createDimensionParameterGroup(srcOp, roleName);
			dimTable.put(dimension, groups[i]);			
			// A level reference builds a level group. Otherwise the first value-based hierarchy is
			// used, and a dimension with neither throws CMPException after earlier groups were
			// already created on srcOp.
			if (level != null)
				constructLevelGroup(dimension, level, groups[i], roleName, dim_references[i], isAW, isCube, isDuplicateRef);
			else {
				WBHierarchy[] vbHiers = dimension.getValueBasedHierarchies();
				if (vbHiers == null || vbHiers.length == 0)
					throw new CMPException("INTERNAL ERROR: dimension reference in cube has no level or value-based hierarchy");
				constructValueBasedHierarchyGroup(dimension, vbHiers[0], groups[i], isAW);
			}

		 }

		String awName = cube.getAWName();


		// Storage flag and AW name are recorded on the operator for both storage kinds.
		WBMapHelper.setStringProperty(srcOp,
									  "CUBE_STORAGE_ISAW",
									  isAW ? "YES": "NO");
		WBMapHelper.setStringProperty(srcOp,
									  "DIMENSION_AWNAME",
									  awName);
					
		                          
		// Audit properties are applied last, after all groups exist.
		EntityAuditHelper.setTargetAuditProperties( srcOp, cube, false, false);
	 	                          
		return srcOp;
	}

	 /**
	  * A dimension resolves to the last entry of getSortedLevels; with null or no levels the
	  * dimension itself is returned. Any other owner is returned unchanged, and null stays null.
	  * The cast throws ClassCastException if the owner is not a dimensional attribute owner.
	  */
	 protected WBGenericDimensionalAttributeOwner getReferencedAttributeOwner(WBCubeDimReference dimRef) throws CMPException
	 {
	 	Object referencedAttributeOwner =  dimRef.getReferencedAttributeOwner();
	 	if (referencedAttributeOwner instanceof WBDimension) {
	 		WBDimension referencedDim = (WBDimension) referencedAttributeOwner;
	 		// a reference to the dimension itself resolves to the last of its sorted levels
	 		WBLevel[] levels = referencedDim.getSortedLevels();
	 		if (levels != null && levels.length > 0) {
	 			referencedAttributeOwner = levels[levels.length-1];
	 		}
	 	}
		return (WBGenericDimensionalAttributeOwner) referencedAttributeOwner;
	 }	 

	 /**
	  * Returns the resolved owner only when it is a level; null sends convertOperator down the
	  * value-based hierarchy path.
	  */
	 protected WBLevel getReferencedLevel(WBCubeDimReference dimRef) throws CMPException
	 {
	 	WBGenericDimensionalAttributeOwner refOwner = getReferencedAttributeOwner(dimRef);
	 	if (refOwner instanceof WBLevel)
	 		return (WBLevel) refOwner;
	 	return null;
	 }	 

	 /**
	  * Uses the binding attribute's physical name when one exists, else the dimensional
	  * attribute's own physical name.
	  */
	 protected String getBindingAttributeName(WBGenericDimensionalAttribute attrib) throws CMPException
	 {
	    WBGenericAttribute bindingAttribute = attrib.getGenericBindingAttribute();

		String bindingAttributeName = attrib.getPhysicalName();

		if( bindingAttribute != null )
		 	bindingAttributeName = bindingAttribute.getPhysicalName();
		return bindingAttributeName;
	 }	  
	 
	 /**
	  * Every target attribute with the marker bound name is cached against the source attribute. A
	  * non-persistent source takes the matched UOID, so with several matches the last one's UOID
	  * remains; with none nothing changes.
	  */
	 protected void matchActiveDateInputByName(WBMapAttribute srcActiveDateAttrib, WBMapAttributeGroup tgtGroup) throws CMPException {
		// match the active date attribute of the target group by its bound name
		//
		WBMapAttribute[] attribs = tgtGroup.getAttributes();
		WBMapAttribute tgtActiveDateAttrib = null;
		for (int i = 0, il = attribs.length; i < il; i++) {
			String name = attribs[i].getBoundName();
			if ("CUBE$$$_ACTIVE_DATE_BOUNDNAME".equals(name)) {
				tgtActiveDateAttrib = attribs[i];
				if (!srcActiveDateAttrib.isPersistent()) {
					// for new objects we have to set UOID from matched attribute for perfect matching
					srcActiveDateAttrib.setUOID(tgtActiveDateAttrib.getUOID());
				}
				cache(tgtActiveDateAttrib, srcActiveDateAttrib);
			} 
		}
	 }


	/**
	 * Physical and logical names both equal the given name, which callers pass as the role name.
	 */
	protected WBMapAttributeGroup createDimensionParameterGroup(WBMapOperator component, String name) throws CMPException {	

		WBMapAttributeGroup group =
			component.createAttributeGroup(
										   name,
										   1);

		group.setPhysicalName( name);
		group.setLogicalName( name);

		return group;
	}
	
	/**
	 * Returns false unless the measure is auto-solved; then returns true on the first dimension
	 * reference of its cube along which it is aggregatable. A cube with no references gives false.
	 */
	private boolean isAggregatable(WBCubeMeasure measure) throws CMPException {
		
		if( !measure.isMeasureAutoSolve()) {
			return false;
		} else {
			WBCubeDimReference[] dims = measure.getCube().getCubeDimReferences();
			
			for( int i=0; i<dims.length; i++)
				if( measure.isAggregatable(dims[i])) return true;
		}
		
		return false;		
	}
	
	/**
	 * The cube mapping operator may hold several groups referring to the
	 * same object. Where such groups differ in their attribute counts,
	 * they are removed.
	 *
	 * @param cubeOp
	 */
	private void removeDuplicateGroups(WBMapOperator cubeOp) throws CMPException {
		// Groups without a referencing object are never grouped, so they are never removed here.
		WBMapAttributeGroup[] groups = cubeOp.getAttributeGroups( 0 );

		// map from referencing object UOID to list of groups
		Hashtable groupTable = new Hashtable(groups.length * 3 / 2);
		
		for (int i = 0, il = groups.length; i < il; i++) {
			WBContext refObj = groups[i].getReferencingObject();
			if (refObj != null) {
				Vector groupVector = (Vector)groupTable.get(refObj.getUOID());
				
				if (groupVector == null) {
					groupVector = new Vector();
					groupTable.put(refObj.getUOID(), groupVector);
				}
				
				groupVector.add(groups[i]);		
			}		
		}
		
		 int attrCount = -1;
		 int prevAttrCount = -1;
		 
		// now go through the groups and remove those whose attribute counts differ
		Iterator iter = groupTable.keySet().iterator();
		while (iter.hasNext()) {
			Vector groupVector = (Vector)groupTable.get(iter.next());
			
			// Vectors with one group are skipped, so a single group per object always survives.
			if (groupVector != null && groupVector.size() > 1) {
				boolean removeGroups = false;
				prevAttrCount = -1;
				
				Iterator iter2 = groupVector.iterator();
				while (iter2.hasNext()) {
					WBMapAttributeGroup group = (WBMapAttributeGroup)iter2.next();	
					
					attrCount = group.getAttributeCount();
					
					// One count change within a vector marks the whole vector; e.g. counts 5, 5, 7
					// remove all three groups, not only the odd one.
					if (prevAttrCount >= 0 && prevAttrCount != attrCount) {
						removeGroups = true;
					}
					
					prevAttrCount = attrCount;		
				}
				
				if (removeGroups) {
					iter2 = groupVector.iterator();
					while (iter2.hasNext()) {
						WBMapAttributeGroup group = (WBMapAttributeGroup)iter2.next();		
						// Every removal is reported on stderr before the group is taken off the
						// operator.
						System.err.println("Removing target group " + group.getPhysicalName());
						cubeOp.removeAttributeGroup(group);
					}
				}
			}
		}
		
	}

}
