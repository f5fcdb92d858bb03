/*
 * Turns a repository dimension into a mapping operator and reconciles it with an existing target
 * operator. The operator gets one attribute group per level, one per value-based hierarchy and,
 * when orphan handling applies, one error group per level. convertOperator drives the work: it
 * resets shared state, loads a table of the target's match values, then calls the group builders.
 * Each builder tags every new group and attribute with an XML match value and looks it up at once
 * through setMatchingUOID, so a match inherits the target's UOID. The caller's matching strategy
 * decides whether the UOID half or the name half of each match value is the lookup key. The table
 * must be loaded before any group is built, because every builder depends on it.
 */
package oracle.wh.service.impl.mapping.component.dimension;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.CommonUtilities;
import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBFeatureManager;
import oracle.wh.repos.sdk.WBRestrictedNameValidator;
import oracle.wh.repos.sdk.WBStringValidator;
import oracle.wh.repos.sdk.dimensional.WBCubeDimReference;
import oracle.wh.repos.sdk.dimensional.WBCubeMeasure;
import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionAttribute;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;
import oracle.wh.repos.sdk.dimensional.WBLevel;
import oracle.wh.repos.sdk.dimensional.WBLevelAttribute;
import oracle.wh.repos.sdk.exceptions.InvalidMatchingStrategyException;
import oracle.wh.repos.sdk.exceptions.PropertyNotExistException;
import oracle.wh.repos.sdk.exceptions.WBException;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapDataType;
import oracle.wh.repos.sdk.mapping.WBMapExpression;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.repos.sdk.mapping.WBMappable;
import oracle.wh.repos.sdk.mapping.mxs.OperatorInboundAdapter;
import oracle.wh.repos.sdk.mxs.WBAssociation;
import oracle.wh.repos.sdk.mxs.WBMatchingStrategy;
import oracle.wh.repos.sdk.mxs.WBReconcileServiceRegistry;
import oracle.wh.repos.sdk.mxs.WBReconcileSource;
import oracle.wh.repos.sdk.mxs.WBReconcileTarget;
import oracle.wh.service.impl.generation.util.AWHelper;
import oracle.wh.service.impl.mapping.component.entity.EntityAuditHelper;
import oracle.wh.util.NLSUtils;
import oracle.wh.util.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Instance fields carry the state of one conversion: the match table, the strategy name, the
 * old-style flag and the first value-based group flag. convertOperator resets most of them on
 * entry, so one instance can run successive conversions. Builders or lookups called outside
 * convertOperator see whatever the previous conversion left behind.
 */
public  class DimensionInboundAdapter extends OperatorInboundAdapter
{
    /**
     * Follows every name, including the last one, in the AW list strings built by getHierList,
     * getdimAttrList and getLevelList.
     */
    private static String FIELD_DLIM = "|";
    /**
     * Closes each hierarchy record in getHierList; the other two list builders never use it.
     */
    private static String RECORD_DLIM = ":";
    /**
     * Stays true until the first value-based hierarchy group of a conversion has been built. Only
     * that group's parameters get referencing objects, and convertOperator sets the flag back to
     * true for each source.
     */
    boolean m_firstValueBasedGroup = true;
    /**
     * Strategy name taken from the caller's args under the MATCHING_STRATEGY key. A null strategy
     * makes getMatchValue pick the UOID half of each match value.
     */
    String m_matchingStrategy = null;

    /**
     * Builds the source operator that is compared against tgt. When isCreate is true, the target
     * operator itself is filled in. Otherwise a fresh Dimension operator with the target's
     * physical name is created under the same owner and filled. Level groups are created in sorted
     * order, then error groups, then value-based hierarchy groups. Operator-level properties for
     * AW storage, slowly changing type, key sequence and audit are set last.
     */
    protected WBReconcileSource convertOperator(WBReconcileSource src, WBReconcileTarget tgt, Object args, boolean isCreate) throws CMPException
    {
        WBDimension dimension  = (WBDimension) src;
        this.m_matchPropertyTable = null;  // IMPORTANT: Reset for each source
        this.m_firstValueBasedGroup = true;
        // Cleared before createMatchPropertyTable runs, because loading the target's values
        // through getMatchValue sets it whenever a target value is a plain string rather than XML.
        // setMatchingUOID later reads it to decide whether a second, UOID-based lookup is
        // attempted after a miss.
        m_oldStyleMatchingFound = false;

        // Only a Hashtable argument carries a strategy; any other args object, or null, leaves
        // m_matchingStrategy as it already was.
        if (args != null && args instanceof Hashtable)
        {
            Hashtable infoTable = (Hashtable) args;
            m_matchingStrategy = (String) infoTable.get("MATCHING_STRATEGY");
        }

        DimensionHelper.validateDimension(dimension);

        WBMapOperator tgtOp = (WBMapOperator) tgt;
        WBMapOperator srcOp = (isCreate)
            ? tgtOp
            : tgtOp.getOwner().createOperator(false, "oracle.wh.service.impl.mapping.component.dimension.Dimension", tgtOp.getPhysicalName());

        // Registers the target and the source operator as a pair through the inherited cache
        // method before any child group exists; in the isCreate case both arguments are the same
        // object.
        cache(tgtOp, srcOp);

        // Must run before the group builders below, because each of them calls setMatchingUOID,
        // which returns null for everything while the table is null. When isCreate is true, the
        // table is read from the very operator about to receive the new groups, so only groups
        // already on it are indexed.
        createMatchPropertyTable(tgtOp);

        // Set name
        srcOp.setLogicalName(tgtOp.getLogicalName());
        srcOp.setPhysicalName(tgtOp.getPhysicalName());

        String storage = dimension.getImplementation();
        // Storage type decides between AW and relational handling for every group built below;
        // equals is called on the result directly, so getImplementation must not return null here.
        boolean isAW = storage.equals("AW");
        srcOp.setBoundName(dimension.getPhysicalName());
        srcOp.setReferencingObject(dimension.getContext());

        // Sorted order fixes the order of both level groups and error groups, so error group i
        // always belongs to the level of level group i.
        WBLevel[] levels = getSortedLevels(dimension);

        WBHierarchy[] vbHierarchies = getValueBasedHierarchies(dimension);

        // One slot per level plus one per value-based hierarchy, filled by grpIndex in that order:
        // with 3 levels and 2 value-based hierarchies, the hierarchy groups land in slots 3 and 4.
        // groups_err has only level slots, because error groups are never built for hierarchies.
        WBMapAttributeGroup[] groups = new WBMapAttributeGroup[levels.length + vbHierarchies.length];
        WBMapAttributeGroup[] groups_err = new WBMapAttributeGroup[levels.length];

        Hashtable attributeTable = new Hashtable<Object, Vector>(dimension.getLevels().length * 3);

        // Create the level groups
        int grpIndex = 0;
        // After grpIndex++ in each pass, grpIndex equals i + 1, so groups[i] in the next call is
        // the group just created.
        for(int i=0; i<levels.length; i++)
        {
            groups[grpIndex++] = this.createDimensionParameterGroup(srcOp, levels[i].getPhysicalName(), levels[i].getUOID());
            Hashtable levelAttrTable = this.constructLevelGroup(dimension, levels[i], groups[i], isAW);
            attributeTable.putAll(levelAttrTable);
        }

        // Orphan management
        String removal_policy = dimension.getRemovePolicy();
        // The removal and load policies map independently onto two operator properties. A value
        // other than the two recognised ones in either policy sets nothing, and the flag turns
        // true as soon as either policy is recognised.
        boolean orphanManagementEnabled = false;
        if (removal_policy != null && removal_policy.equals("REJECT"))
        {
            WBMapHelper.setStringProperty(srcOp, DimensionHelper.DIMENSION_POLICIES_ORPHANPOLICYFORREMOVE, "REJECT_REMOVAL");
            orphanManagementEnabled = true;
        }
        else if (removal_policy != null && removal_policy.equals("CASCADE"))
        {
            WBMapHelper.setStringProperty(srcOp, DimensionHelper.DIMENSION_POLICIES_ORPHANPOLICYFORREMOVE, "CASCADE_REMOVAL");
            orphanManagementEnabled = true;
        }

        String load_policy = dimension.getLoadPolicy();
        if (load_policy != null && load_policy.equals("REJECT_ORPHAN"))
        {
            WBMapHelper.setStringProperty(srcOp, DimensionHelper.DIMENSION_POLICIES_ORPHANPOLICYFORLOAD, "REJECT_ORPHAN");
            orphanManagementEnabled = true;
        }
        else if (load_policy != null && load_policy.equals("DEFAULT_PARENT"))
        {
            WBMapHelper.setStringProperty(srcOp, DimensionHelper.DIMENSION_POLICIES_ORPHANPOLICYFORLOAD, "DEFAULT_PARENT");
            orphanManagementEnabled = true;
        }

        // If this dimension is relational, its policies are on, and the orphan management feature is enabled,
        // generate the error groups.
        if (isAW == false && orphanManagementEnabled && WBFeatureManager.isOrphanManagementEnabled())
        {
            // Error groups need all three conditions: relational storage, at least one recognised
            // orphan policy, and the global feature switch. An AW dimension with REJECT policies
            // therefore still gets only its main groups.
            for(int i=0; i<levels.length; i++)
            {
                // The group name is built from the ERROR_ prefix and the level's physical name by
                // getUnique2PartMappableName, which takes the operator's existing names into
                // account.
                String groupName = WBMapHelper.getUnique2PartMappableName(srcOp, "ERROR_", levels[i].getPhysicalName(), true);
                groups_err[i] = this.createDimensionParameterGroupForErrors(srcOp, groupName, levels[i].getUOID());
                Hashtable levelAttrTable = this.constructLevelGroupForErrors(dimension, levels[i], groups_err[i], isAW);
                attributeTable.putAll(levelAttrTable);
            }
        }

        // Create Value-Based Hierarchy groups
        for(int i=0; i<vbHierarchies.length; i++)
        {
            // Hierarchy groups get a name made unique against the operator, so it can differ from
            // the hierarchy's physical name; the match values built later use this group name.
            String groupName = WBMapHelper.getUniqueMappableName(srcOp, vbHierarchies[i].getPhysicalName(), true);
            groups[grpIndex++] = this.createDimensionParameterGroup(srcOp, groupName, vbHierarchies[i].getUOID());
            // grpIndex was already advanced when the group was stored, so groups[grpIndex-1] is
            // the group just created.
            Hashtable levelAttrTable = this.constructValueBasedHierarchyGroup(dimension, vbHierarchies[i], groups[grpIndex-1], true);
            attributeTable.putAll(levelAttrTable);
        }

        // The AW flag is written for both storage kinds. The AW name and the three list strings
        // are set only for AW, so a relational operator keeps whatever those properties already
        // hold.
        WBMapHelper.setStringProperty(srcOp, "DIMENSION_ISAW", isAW ? "YES" : "NO");
        if (isAW)
        {
            String awName = dimension.getAWName();
            // Example of the list formats: hierarchies H1 with levels A and B, and H2 with level
            // A, give H1|A|B|:H2|A|:. The level and attribute lists are plain runs of values, each
            // followed by |.
            String hierLvlList = getHierList(dimension);
            String dimAttrList = getdimAttrList(dimension);
            String lvlList = getLevelList(dimension);
            WBMapHelper.setStringProperty(srcOp, "DIMENSION_AWNAME", awName);
            WBMapHelper.setStringProperty(srcOp, "HIERARCHY_LEVEL_LIST", hierLvlList);
            WBMapHelper.setStringProperty(srcOp, "LEVEL_LIST", lvlList);
            WBMapHelper.setStringProperty(srcOp, "DIMENSION_ATTRIBUTES", dimAttrList);
        }

        // Set matching criterias.
        int scd_type = dimension.getSlowlyChangingType();
        // AW dimensions are always treated as type 1. Each recognised type also fixes matching to
        // natural ID, while a type outside 1 to 3 leaves both properties unset.
        if (isAW)
        {
            scd_type = 1;           // override for AW dimensions
        }

        if (scd_type == 1)
        {
            WBMapHelper.setStringProperty(srcOp, "SLOWLY_CHANGING_TYPE", "TYPE1");
            WBMapHelper.setStringProperty(srcOp, "MATCHING_CRITERIA", "MATCH_BY_NATURAL_ID");
        }
        else if (scd_type == 2)
        {
            WBMapHelper.setStringProperty(srcOp, "SLOWLY_CHANGING_TYPE", "TYPE2");
            WBMapHelper.setStringProperty(srcOp, "MATCHING_CRITERIA", "MATCH_BY_NATURAL_ID");
        }
        else if (scd_type == 3)
        {
             WBMapHelper.setStringProperty(srcOp, "SLOWLY_CHANGING_TYPE", "TYPE3");
             WBMapHelper.setStringProperty(srcOp, "MATCHING_CRITERIA", "MATCH_BY_NATURAL_ID");
        }

        // The loading policy holds the key sequence's physical name when the dimension has one,
        // and the literal DIM_ID otherwise.
        WBEntity seq = dimension.getDimensionKeySequence();
        if (seq != null)
        {
            WBMapHelper.setStringProperty(srcOp, "SURROGATE_IDENTIFIER_LOADING_POLICY", seq.getPhysicalName());
        }
        else
        {
            WBMapHelper.setStringProperty(srcOp, "SURROGATE_IDENTIFIER_LOADING_POLICY", "DIM_ID");
        }
        this.debug("WBMapHelper.getStringProperty(srcOp, LevelHelper.SCE_PARMETERS_SEQ_NAME) = " + WBMapHelper.getStringProperty(srcOp, "SURROGATE_IDENTIFIER_LOADING_POLICY"));

        // Set audit parameters
        EntityAuditHelper.setTargetAuditProperties(srcOp, dimension, false, false);

        // When isCreate is true, the returned object is tgtOp itself, so callers cannot assume a
        // distinct source operator.
        return srcOp;
    }

    //
    // Matching property structure and accessors
    //
    // This structure contains target mappables that have values for their match value properties.  It is used to look
    // up the target mappable that matches a source object.
    //
    private Hashtable m_matchPropertyTable = null;

    /**
     * Ten-character prefix placed in front of lookup column names for parent natural keys. The
     * builders subtract its length from 27 when truncating the base column name, which leaves a
     * limit of 17 for it.
     */
    public static final String LOOKUP_BOUNDNAME_PREFIX = "LOOKUP$$$_";

    /**
     * Set as the description of every parent-reference parameter built in constructLevelGroup and
     * constructLevelGroupForErrors.
     */
    public static final String PARENT_REF_ATTRIBUTE_DESCRIPTION = "Parent Identifier Reference Attribute";


    /**
     * Indexes the target operator's groups and attributes by match key, in one table shared by
     * both kinds. Each MCM_MATCH_VALUE is reduced by getMatchValue under the current strategy, so
     * the same target yields UOID keys under MATCH_BY_OBJECT_ID and name keys under
     * MATCH_BY_OBJECT_NAME. Objects without a match value are left out. A later object with the
     * same key replaces an earlier one, and an attribute can replace a group.
     */
    public void createMatchPropertyTable(WBMapOperator target) throws CMPException
    {
        // Load the table from the specified target object
        int attrCount = target.getAttributes().length;
        // Initial capacity comes from the operator's total attribute count, for example 20
        // attributes give 30; groups are added as well, so the table may still grow.
        m_matchPropertyTable = new Hashtable(attrCount*3/2);

        // Load property table with the matchable groups and attributes
        WBMapAttributeGroup[] groups = target.getAttributeGroups();
        for(int i=0, il=groups.length; i<il; i++)
        {
            // Set up the group entry;
            String mxsMatchValue = WBMapHelper.getStringProperty(groups[i], "MCM_MATCH_VALUE");
            if (mxsMatchValue != null && mxsMatchValue.length() > 0)
            {
                mxsMatchValue = this.getMatchValue(mxsMatchValue);
                m_matchPropertyTable.put(mxsMatchValue, groups[i]);
            }
            // Logs every group, including those without a match value, for which the printed value
            // is null or empty.
            System.err.println("DimensionInboundAdapter.createMatchPropertyTable: group: " + WBMapHelper.getMappableFullName(groups[i]) + " tgt match value: " + mxsMatchValue);

            WBMapAttribute[] attrs = groups[i].getAttributes();
            for(int j=0, jl=attrs.length; j<jl; j++)
            {
                // Set up each attribute entry
                mxsMatchValue = WBMapHelper.getStringProperty(attrs[j], "MCM_MATCH_VALUE");
                if (mxsMatchValue != null && mxsMatchValue.length() > 0)
                {
                    mxsMatchValue = this.getMatchValue(mxsMatchValue);
                    m_matchPropertyTable.put(mxsMatchValue, attrs[j]);
                }
            }
        }
    }

    /**
     * Look in the matching table for a matching object.  If found, return it and reset matching object UOID to its.
     * Put the source object in the cache for portlinking by the reconcile framework.
     * @param object The source object that needs to have its match value set.
     */
    public WBMappable setMatchingUOID(WBMappable object) throws CMPException
    {
        // Treats the object as a primary reference, so only an _ERROR key or a reference tag on
        // the target can clear the target's referencing object.
        return setMatchingUOID(object, false);
    }

    /**
     * Finds the target counterpart of a freshly built source group or attribute. The source's
     * match value is reduced to a key the same way the table was built. After a miss, a second
     * lookup with the UOID half is tried, but only if some old-style plain value was seen and the
     * strategy is set to something other than MATCH_BY_OBJECT_ID. A hit copies the target UOID
     * onto a non-persistent source, pairs the two in the cache and may clear the target's
     * referencing object. Returns null when there is no table, no match value or no hit.
     */
    public WBMappable setMatchingUOID(WBMappable object, boolean  isDuplicateReference) throws CMPException
    {
        // A null table means no target has been indexed for this source, so nothing can match.
        if (m_matchPropertyTable == null)
        {
            return null;
        }

        String mxsMatchPropValue = WBMapHelper.getStringProperty(object, "MCM_MATCH_VALUE");
        if (mxsMatchPropValue == null || mxsMatchPropValue.length() == 0)
        {
            return null;
        }

        // Under MATCH_BY_OBJECT_POSITION or a null strategy, getMatchValue uses the UOID half, so
        // only MATCH_BY_OBJECT_NAME produces name keys here.
        String mxsMatchValue = this.getMatchValue(mxsMatchPropValue);
        WBMappable targetObj = (WBMappable) m_matchPropertyTable.get(mxsMatchValue);

        // Fall back to matching by UOID when old-style match values were found
        if (targetObj == null &&
            m_oldStyleMatchingFound == true &&
            this.m_matchingStrategy != null &&
            this.m_matchingStrategy.equals("MATCH_BY_OBJECT_ID") == false)
        {
            // Example: under MATCH_BY_OBJECT_NAME, a level group with UOID U1 and name CITY first
            // looks up CITY_MAIN. If that misses and a plain value was seen earlier, it retries
            // with U1_MAIN. The key used in the retry is the one tested for _ERROR below.
            mxsMatchValue = this.getMatchValue(mxsMatchPropValue, "MATCH_BY_OBJECT_ID");
            targetObj = (WBMappable) m_matchPropertyTable.get(mxsMatchValue);
        }

        if (targetObj != null)
        {
            // A persisted source keeps its own UOID; only a new source object takes over the
            // target's.
            if (object.isPersistent() == false)
            {
                object.setUOID(targetObj.getUOID());
            }
            this.cache(targetObj, object);

            // Example: the error group keys CITY_ERROR or U1_ERROR end with _ERROR, so the matched
            // target group loses its referencing object, as does any match made with
            // isDuplicateReference true. Error parent-reference keys such as
            // CITY_ERROR_PARENT_REF_TO_X do not end with _ERROR; they fall under the
            // REFERENCING_TYPE test instead.
            if (targetObj instanceof WBMapAttributeGroup)
            {
                // Error groups and duplicate references do not reference the level
                if (mxsMatchValue.endsWith("_ERROR") ||
                    isDuplicateReference == true)
                {
                    ((WBMapAttributeGroup) targetObj).setReferencingObject(null);
                }
            }
            else if (targetObj instanceof WBMapAttribute)
            {
                if (mxsMatchValue.endsWith("_ERROR") ||
                    isDuplicateReference == true)
                {
                    ((WBMapAttribute) targetObj).setReferencingObject(null);
                }

                // Reference and lookup attributes do not keep a referencing object
                String refTag = WBMapHelper.getStringProperty(targetObj, "REFERENCING_TYPE");
                // The tag is read from the target object, so this clearing follows what the target
                // already holds, not the properties just set on the source.
                if (refTag != null &&  (refTag.equals("REFERENCE_KEY_ALL") ||
                                        refTag.equals("REFERENCE_KEY_ONLY") ||
                                        refTag.equals("LOOKUP_KEY")))
                {
                    ((WBMapAttribute) targetObj).setReferencingObject(null);
                }
            }
        }

        return targetObj;
    }

    /**
     * Returns the dimension's own level order unchanged and prints it to standard output;
     * convertOperator places groups in exactly this order.
     */
    public WBLevel[] getSortedLevels(WBDimension dimension) throws CMPException
    {
        WBLevel[] result = dimension.getSortedLevels();
        System.out.println("**************************************");
        System.out.println("DimensionInboundAdapter: Level Ordering:");
        for(int i=0, il=result.length; i<il; i++)
        {
            System.out.println(result[i].getName());
        }
        System.out.println("**************************************");
        return result;
    }

    /**
     * Keeps the value-based hierarchies in getHierarchies order; the result is empty when no
     * hierarchy is value-based.
     */
    protected WBHierarchy[] getValueBasedHierarchies(WBDimension dimension) throws CMPException
    {
        WBHierarchy[] hierarchies = dimension.getHierarchies();
        Vector resultVector = new Vector();
        for(int i=0; i<hierarchies.length; i++)
        {
            if (hierarchies[i].isValueBased() == true)
            {
                resultVector.add(hierarchies[i]);
            }
        }

        WBHierarchy[] result = new WBHierarchy[resultVector.size()];
        resultVector.copyInto(result);
        return result;
    }

    /**
     * Returns every attribute of the hierarchy's dimension, not only those used by the hierarchy,
     * and returns null for a hierarchy that is not value-based.
     */
    protected WBDimensionAttribute[] getHierarchyAttributes(WBHierarchy hier) throws CMPException
    {
        // Bail if this is not a value-based hierachy
        if (hier.isValueBased() == false)
        {
            return null;
        }

        // Get dimension attributes since they contain the same information about what type of attribute they are.
        WBDimension dim = hier.getDimension();
        return dim.getDimensionAttributes();
    }

    /**
     * Creates a group whose physical and logical names both equal name. The error-group variant
     * below differs only in the type argument passed to createAttributeGroup.
     */
    protected WBMapAttributeGroup createDimensionParameterGroup(WBMapOperator component,
                                                                String name,
                                                                String uoid) throws CMPException
    {
        WBMapAttributeGroup group = component.createAttributeGroup(name, 3);
        group.setPhysicalName(name);
        group.setLogicalName(name);

        return group;
    }

    protected WBMapAttributeGroup createDimensionParameterGroupForErrors(WBMapOperator component,
                                                                        String name,
                                                                        String uoid) throws CMPException
    {
        WBMapAttributeGroup group = component.createAttributeGroup(name, 2);
        group.setPhysicalName(name);
        group.setLogicalName(name);

        return group;
    }

    /**
     * The overloads chain down to the eight-argument form, filling in defaults at each step: not a
     * cube, no role name, no dimension reference, and not a duplicate reference.
     */
    protected Hashtable constructLevelGroup(WBElement element, WBLevel level, WBMapAttributeGroup group, boolean isAW) throws CMPException
    {
        return this.constructLevelGroup(element, level, group, isAW, false);
    }

    /**
     * Groups parameters by their owning element, creating the Vector on first use; an owner seen
     * again keeps one Vector, with parameters in insertion order.
     */
    private void addToAttributeTable(Hashtable attributeTable, WBElement owner, WBMapAttribute attrib)
    {
        Vector attrVector = (Vector) attributeTable.get(owner);

        if (attrVector == null)
        {
            attrVector = new Vector();
            attributeTable.put(owner, attrVector);
        }

        attrVector.add(attrib);
    }

    protected Hashtable constructLevelGroup(WBElement element, WBLevel level, WBMapAttributeGroup group, boolean isAW, boolean isCube) throws CMPException
    {
        return this.constructLevelGroup(element, level, group, null, null, isAW, isCube);
    }

    protected Hashtable constructLevelGroup(WBElement element, WBLevel level, WBMapAttributeGroup group, String roleName, WBCubeDimReference dimRef, boolean isAW, boolean isCube) throws CMPException
    {
        return this.constructLevelGroup(element, level, group, roleName, dimRef, isAW, isCube, false);
    }

    /**
     * Fills one level group. It sets the group's match value and resolves it against the target,
     * binds the group to the level name, and records target, error-table and key names. It then
     * adds one parameter per level attribute in dimension order, followed by parent-reference
     * parameters for each hierarchy the level belongs to. A role name and dimension reference,
     * when given, prefix the bound names and match values, so the same level can appear once per
     * role. The result maps the level to every parameter created here.
     */
    protected Hashtable constructLevelGroup(WBElement element, WBLevel level, WBMapAttributeGroup group, String roleName, WBCubeDimReference dimRef, boolean isAW, boolean isCube, boolean isDuplicateRef) throws CMPException
    {
        String dimName = element.getPhysicalName();
        WBMapOperator srcOp = group.getOperator();
        String boundName;
        WBMapExpression attrExpr;

        // Get the component context:
        String roleUOID = (dimRef == null) ? "" : dimRef.getUOID();
        String roleUOIDPrefix = (dimRef == null) ? "" : dimRef.getUOID() + "_";
        String roleNamePrefix = (dimRef == null) ? "" : dimRef.getPhysicalName() + "_" ;

        // Example: level UOID U1 and physical name CITY with no dimension reference give U1_MAIN
        // and CITY_MAIN; with a reference named SHIP_TO, the values become its UOID plus _U1_MAIN
        // and SHIP_TO_CITY_MAIN.
        String UOIDMatchValue = roleUOIDPrefix + level.getUOID() + "_MAIN";
        String nameMatchValue = roleNamePrefix + level.getPhysicalName() + "_MAIN";
        String matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
        WBMapHelper.setStringProperty(group, "MCM_MATCH_VALUE", matchPropValue);
        // The lookup runs before the group's properties and its own referencing object are set;
        // with isDuplicateRef true, a matched target group also has its referencing object
        // cleared.
        this.setMatchingUOID(group, isDuplicateRef);

        // Bind the level group to the role name, if one is given.
        String dimensionName = level.getDimension().getPhysicalName();
        if (roleName != null && roleName.length() > 0)
        {
            // Example: role BILL_TO with dimension CUSTOMERS and level CUST gives LEVEL_BOUND_NAME
            // BILL_TO.CUSTOMERS.CUST; without a role it is CUSTOMERS.CUST.
            dimensionName = roleName + "." + dimensionName;
        }

        if (isAW == false)
        {
            WBMapHelper.setStringProperty(group, "LEVEL_BOUND_NAME", dimensionName + "." + level.getPhysicalName());
        }
        else
        {
            WBMapHelper.setStringProperty(group, "LEVEL_BOUND_NAME", dimensionName + "." + level.getPhysicalName());

            // AW groups additionally carry the load view and stage table names that AWHelper
            // derives from the level.
            String loadView = AWHelper.getSourceViewName(level);
            WBMapHelper.setStringProperty(group, "AW_LOAD_VIEW_NAME", loadView);

            String stageTable = AWHelper.getStageTableName(level);
            WBMapHelper.setStringProperty(group, "AW_LOAD_STAGETABLE_NAME", stageTable);
        }

        // A duplicate reference does not reference the level.
        if (isDuplicateRef == false)
        {
            group.setReferencingObject(level.getContext());
        }

        boundName = "";
        String awDimName =  level.getDimension().getPhysicalName();

        if (isAW == true)
        {
            boundName = AWHelper.getLevelViewName(awDimName, level.getPhysicalName());
        }
        else
        {
            // An unbound relational level falls back to its own physical name, so the group still
            // gets a target table name; the problem is only logged.
            if (level.getBindingEntity() == null)
            {
                System.err.println("INTERNAL ERROR: DimensionInboundAdapter.constructLevelGroup: Attempt to reconcile level " + level.getDimension().getName() + "." + level.getName() + " but the level is not bound to a table.");
                boundName = level.getPhysicalName();            // just turn the table name to something unique.
            }
            else
            {
                boundName = level.getBindingEntity().getPhysicalName();
            }
        }

        WBMapHelper.setStringProperty(group, "TARGET_TABLE_NAME", boundName);

        // Type the SCD level
        int scd_type = level.getDimension().getSlowlyChangingType();
        // Level groups take the type straight from the dimension. Unlike convertOperator, nothing
        // here overrides AW to type 1, and a type outside 1 to 3 sets nothing.
        if (scd_type == 1)
        {
            WBMapHelper.setStringProperty(group, "SLOWLY_CHANGING_TYPE", "TYPE1");
        }
        else if (scd_type == 2)
        {
            WBMapHelper.setStringProperty(group, "SLOWLY_CHANGING_TYPE", "TYPE2");
        }
        else if (scd_type == 3)
        {
            WBMapHelper.setStringProperty(group, "SLOWLY_CHANGING_TYPE", "TYPE3");
        }

        // Set up the name of the error table that is associated with the base table for this level.
        if (isAW)
        {
            WBMapHelper.setStringProperty(group, "ERROR_TABLE_NAME", AWHelper.getLevelViewName(level.getDimension().getPhysicalName(), level.getPhysicalName()) + "_ERR");
        }
        else
        {
            // Get table name from underlying shadow table for this level
            String errorTableName = level.getShadowTableName();
            // The shadow table name is fetched first but recorded only when the level has a
            // binding entity; the group of an unbound level gets no error table name.
            if (level.getBindingEntity() == null)
            {
                System.err.println("INTERNAL ERROR: DimensionInboundAdapter.constructLevelGroup: Attempt to reconcile level " + level.getDimension().getName() + "." + level.getName() + ", but the level is not bound to a table.");
            }
            else
            {
                WBMapHelper.setStringProperty(group, "ERROR_TABLE_NAME", errorTableName);
            }
        }

        WBAttribute dimension_key = level.getDimensionKeyAttribute();
        if (dimension_key != null)
        {
            WBMapHelper.setStringProperty(group, "DIMENSION_KEY", dimension_key.getPhysicalName());
        }

        // Parameters are created in dimension attribute order, with level attributes that lack a
        // dimension attribute appended last.
        WBLevelAttribute[] attributes = this.getOrderedLevelAttributes(level);

        // The returned table has this level as its only key; it collects the level's own
        // parameters and all parent references created below.
        Hashtable attributeTable = new Hashtable<Object,Vector>(attributes.length * 3 / 2);
        for(int j=0, jl=attributes.length; j<jl; j++)
        {
            // Each level attribute becomes one parameter named after it and matched by its UOID
            // and by group name plus attribute name. For example, group CITY and attribute
            // CITY_NAME give the name value CITY.CITY_NAME_MAIN.
            WBMapAttribute parameter = group.createAttribute(attributes[j].getPhysicalName());
            parameter.setPhysicalName(attributes[j].getPhysicalName());
            parameter.setLogicalName(attributes[j].getPhysicalName());

            roleUOIDPrefix = (dimRef == null) ? "" : roleUOID + "_";
            UOIDMatchValue = roleUOIDPrefix + attributes[j].getUOID() + "_MAIN";
            nameMatchValue = roleNamePrefix + group.getPhysicalName() + "." + attributes[j].getPhysicalName() + "_MAIN";
            matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);

            WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);
            // The matched target attribute, or null when nothing matched, is passed on to
            // fillAttribute.
            WBMapAttribute tgtAttrib = (WBMapAttribute) this.setMatchingUOID(parameter, isDuplicateRef);
            this.addToAttributeTable(attributeTable, level, parameter);

            // Don't allow connections into cube attributes.
            if (isCube)
            {
                parameter.setConnectionAllowed(1, false);
            }

            // AW parameters take their type from the level's dimension attribute and bind to the
            // AWHelper column name. Relational parameters take type and expression from the
            // binding column, in the form "TABLE"."COLUMN". A relational attribute without a
            // binding column gets no type or expression.
            if (isAW == true)
            {
                String awBoundName = AWHelper.getAttributeColumn(attributes[j]);
                attrExpr = getAttributeExpression(srcOp, dimName, awBoundName, null);
                this.fillAttribute(parameter, tgtAttrib, attributes[j].getDimensionAttribute(), awBoundName, attrExpr);
            }
            else
            {
                WBAttribute bindingAttr = attributes[j].getBindingAttribute();
                if(bindingAttr != null) {
                    String entityName = bindingAttr.getOwningEntity().getPhysicalName();
                    String bindingAttrName = bindingAttr.getPhysicalName();
                    attrExpr = getAttributeExpression(srcOp, entityName, bindingAttrName, null);
                    this.fillAttribute(parameter, tgtAttrib, attributes[j].getBindingAttribute(), null, attrExpr);
                }
            }

            // A duplicate reference does not reference the level attribute.
            if (isDuplicateRef == false)
            {
                parameter.setReferencingObject(attributes[j].getContext());
            }

            // Record the attribute role
            if(attributes[j].isSurrogateID())
            {
                // Roles are tested in a fixed order and only the first match applies, so an
                // attribute that is both a natural ID and a type 2 trigger is recorded as
                // NATURAL_KEY.
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "SURROGATE_KEY");
                parameter.setConnectionAllowed(1, false);       // Do not allow connections into surrogate ID
            }
            else
            if(attributes[j].isNaturalID())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "NATURAL_KEY");
            }
            else
            if (attributes[j].isT2Effective() || attributes[j].isT3Effective())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "START_DATE");
            }
            else
            if (attributes[j].isT2Expiration())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "END_DATE");
                parameter.setConnectionAllowed(1, false);       // Do not allow connections into end-date
            }
            else
            if (attributes[j].isT2Trigger())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "TRIGGER");

                // Older repositories do not know about this property.
                if (WBMapHelper.isPropertyDefined(parameter, "TYPE_TWO_SCD_TRIGGER"))
                {
                    WBMapHelper.setStringProperty(parameter, "TYPE_TWO_SCD_TRIGGER", "YES");
                }
            }
            else
            {
                try
                {
                    // Setting the generic role can raise CMPException; the failure is logged and
                    // the parameter keeps no role rather than stopping the build.
                    WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "ATTRIBUTE");
                }
                catch (CMPException e)
                {
                    System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository does not support \"ATTRIBUTE\" as a domain value for ATTRIBUTE_ROLE property.  Recommend upgrade to new repository version and re-reconciling dimension.");
                }
            }

            // The type 3 checks run after the role chain and override it. An attribute that has a
            // current counterpart is itself the stored previous value, so it becomes PREV_VALUE
            // and accepts no connections.
            if (attributes[j].getT3CurrAttribute() != null)
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "PREV_VALUE");
                parameter.setConnectionAllowed(1, false);       // Do not allow connections into prev value of type 3
            }

            // An attribute with a previous-value counterpart becomes a TRIGGER, and
            // HISTORY_ATTRIBUTE names a column. For AW it is the column AWHelper gives for the
            // current attribute. For relational storage it is the previous attribute's binding
            // column, or empty if that is unbound. Example: PRICE, whose previous attribute is
            // bound to column PREV_PRICE, gets HISTORY_ATTRIBUTE PREV_PRICE.
            if (attributes[j].getT3PrevAttribute() != null)
            {
                // Set name of current attribute
                if (isAW)
                {
                    boundName = AWHelper.getAttributeColumn(attributes[j]);
                }
                else
                {
                    if (attributes[j].getT3PrevAttribute().getBindingAttribute() == null)
                    {
                        System.err.println("INTERNAL ERROR: DimensionInboundAdapter: attribute " + attributes[j].getT3PrevAttribute().getName() +  " is not bound");
                        boundName = "";
                    }
                    else
                    {
                        boundName = attributes[j].getT3PrevAttribute().getBindingAttribute().getPhysicalName();
                    }
                }

                WBMapHelper.setStringProperty(parameter, "HISTORY_ATTRIBUTE", boundName);
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "TRIGGER");
            }

            // Record names
            WBMapHelper.setStringProperty(parameter, "DIMENSION_ATTRIBUTE_NAME", (attributes[j].getDimensionAttribute() != null) ? attributes[j].getDimensionAttribute().getPhysicalName() : "");
            WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_NAME", attributes[j].getPhysicalName());

            // DEFAULT_VALUE is always written, with null turned into an empty string. A repository
            // without the property raises PropertyNotExistException, which is logged so the build
            // continues.
            try
            {
                String defaultValue = attributes[j].getDefaultValue();
                if (defaultValue == null)
                {
                    defaultValue = "";
                }
                WBMapHelper.setStringProperty(parameter, "DEFAULT_VALUE", defaultValue);
            }
            catch(PropertyNotExistException e)
            {
                // The repository does not have the default value property.
                System.err.println("INTERNAL WARNING: This repository was created by an earlier version of OWB, and default values will not work correctly for default parent orphan management.");
            }

            if (isAW)
            {
                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_COLNAME_NAME",  attributes[j].getDimensionAttribute().getPhysicalName());
            }
        }

        WBHierarchy[] hierarchies = level.getHierarchies();
        // Lookup column numbering runs across all hierarchies of this level. Two relational
        // natural-key parent references therefore get the prefixes LOOKUP$$$_1_ and LOOKUP$$$_2_
        // even when they come from different hierarchies.
        int naturalKeyIndex = 1;

        // Create reference lookups to parent levels
        HashSet processedParentLevelSet = new HashSet();

        // Mark the parent levels that are referenced from more than one hierarchy
        Hashtable parentMultiUseTable = new Hashtable();
        // This first pass counts how often each parent or skip-level parent appears across the
        // level's hierarchies: the first sighting stores false and any later one true. Example:
        // CITY rolls up to STATE in two hierarchies, so STATE maps to true, and AW natural-key
        // references to it get hierarchy-qualified names.
        for (int j=0, jl=hierarchies.length; j < jl; j++)
        {
            // Get parent level and its key, unless root level
            WBLevel    parent_level = level.getParentLevelInHierarchy(hierarchies[j]);
            WBLevel    parent_skip_level = level.getSkipLevelInHierarchy(hierarchies[j]);

            if (parent_level != null)
            {
                Boolean multiUse = (Boolean) parentMultiUseTable.get(parent_level);
                if (multiUse == null)
                {
                    parentMultiUseTable.put(parent_level, new Boolean(false));
                }
                else
                {
                    parentMultiUseTable.put(parent_level, new Boolean(true));
                }
            }

            // Set reference to potential skip-level parent
            if (parent_skip_level != null)
            {
                Boolean multiUse = (Boolean) parentMultiUseTable.get(parent_skip_level);
                if (multiUse == null)
                {
                    parentMultiUseTable.put(parent_skip_level, new Boolean(false));
                }
                else
                {
                    parentMultiUseTable.put(parent_skip_level, new Boolean(true));
                }
            }
        }

        // This second pass creates the reference parameters. For relational storage, a parent
        // already handled through an earlier hierarchy is skipped, so each parent level yields one
        // set of references. AW storage builds them again for every hierarchy.
        for (int j=0, jl=hierarchies.length; j < jl; j++)
        {
            // Get parent level and its key, unless root level
            WBLevel parent_level = level.getParentLevelInHierarchy(hierarchies[j]);
            WBLevel parent_skip_level = level.getSkipLevelInHierarchy(hierarchies[j]);

            // Set references to parents
            if (parent_level != null)
            {
                // Set up an array of parent levels for referencing so we do not have to duplicate all the operator creation code below.
                int numParents = (parent_skip_level == null) ? 1 : 2;

                // Set reference to standard parent
                String skipLevel = "No";

                // Holds the normal parent and, when the hierarchy has a skip-level relationship,
                // the skip parent at index 1, so one body creates references for both. Once a skip
                // parent exists, skipLevel is Yes for both iterations.
                WBLevel[] parents = new WBLevel[numParents];
                parents[0] = parent_level;

                // Set reference to potential skip-level parent
                if (parent_skip_level != null)
                {
                    parents[1] = parent_skip_level;
                    skipLevel = "Yes";
                }

                for(int i=0; i<parents.length; i++)
                {
                    // Get parent level to be represented in this iteration
                    parent_level = parents[i];

                    // Create reference lookup to each parent key attribute
                    if (isAW == false && processedParentLevelSet.contains(parent_level) == true)
                    {
                        continue;               // Already processed
                    }

                    processedParentLevelSet.add(parent_level);

                    String parentDimensionName = parent_level.getDimension().getPhysicalName();
                    if (roleName != null && roleName.length() > 0)
                    {
                        parentDimensionName = roleName + "." + parentDimensionName;
                    }

                    WBLevelAttribute[] parent_level_attributes = parent_level.getLevelAttributes();

                    debug("Skip Level = " + skipLevel);
                    debug("Owning Level = " + level);
                    debug("Parent Level = " + parent_level);

                    // A parent attribute yields a reference only if it is a surrogate ID
                    // (relational storage only) or a natural ID; all other parent attributes are
                    // ignored.
                    for(int k=0; k<parent_level_attributes.length; k++)
                    {
                        if (isAW == false && parent_level_attributes[k].isSurrogateID())
                        {
                            String physicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getPhysicalName(), true);
                            String logicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getLogicalName(), parent_level_attributes[k].getLogicalName(), false);

                            WBMapAttribute parameter = group.createAttribute(physicalName);
                            parameter.setPhysicalName(physicalName);
                            parameter.setLogicalName(logicalName);
                            parameter.setDescription(PARENT_REF_ATTRIBUTE_DESCRIPTION);
                            // A dimension reference's UOID, when present, replaces the level UOID
                            // as the prefix, keeping references from different roles apart.
                            String prefix = (roleUOID == null || roleUOID.length() == 0) ? level.getUOID() : roleUOID;
                            WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "PARENT_SURROGATE_KEY");
                            // This match value is a plain string, not XML, for example
                            // U1_PARENT_REF_TO_U9. getMatchValue therefore returns it whole and
                            // sets m_oldStyleMatchingFound, which enables the UOID fallback in
                            // later lookups of this conversion.
                            WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", prefix + "_PARENT_REF_TO_" + parent_level_attributes[k].getUOID());
                            WBMapAttribute tgtAttrib = (WBMapAttribute) this.setMatchingUOID(parameter);

                            this.addToAttributeTable(attributeTable, level, parameter);

                            if (isCube)
                            {
                                parameter.setConnectionAllowed(1, false);       // Do not allow connections into cube references
                            }

                            if (isAW)
                            {
                                if (i == 0)
                                {
                                    boundName = AWHelper.getParentColumnName1(hierarchies[j], parents[i].getPhysicalName());
                                    attrExpr = getAttributeExpression(srcOp, dimName, boundName, "PARENT_SURROGATE_KEY");
                                    this.fillAttribute(parameter, tgtAttrib, parent_level_attributes[k], boundName, attrExpr);
                                }
                                else if (i == 1)
                                {
                                    boundName = AWHelper.getParentColumnName(hierarchies[j], parents[i].getPhysicalName());
                                    attrExpr = getAttributeExpression(srcOp, dimName, boundName, "PARENT_SURROGATE_KEY");
                                    this.fillAttribute(parameter, tgtAttrib, level.getSkipLevelRelationshipBindingColumn(hierarchies[j]), boundName, attrExpr);

                                    // The skip-level parent column is text in AW.
                                    parameter.setDataType("VARCHAR2");
                                    parameter.setLength(25);
                                }

                                // Record the AW parent column names
                                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_COLNAME_NAME", AWHelper.getParentColumnName(hierarchies[j], parents[i].getPhysicalName()));
                                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_LEVEL_INDICATOR_COLNAME",     AWHelper.getParentColumnName(hierarchies[j], level.getPhysicalName()));
                            }
                            else
                            {
                                // Relational binding: index 0 uses the level relationship column
                                // for this hierarchy and index 1 the skip-level relationship
                                // column. The expression names that column and its owning table,
                                // followed by the translated PARENT_SURROGATE_KEY label.
                                if (i == 0)
                                {
                                    WBAttribute parentBindingAttrib = level.getLevelRelationshipBindingColumn(hierarchies[j]);
                                    String ownerName = parentBindingAttrib.getOwningEntity().getPhysicalName();
                                    String bindingAttrName = parentBindingAttrib.getPhysicalName();
                                    attrExpr = getAttributeExpression(srcOp, ownerName, bindingAttrName, "PARENT_SURROGATE_KEY");
                                    this.fillAttribute(parameter, tgtAttrib, level.getLevelRelationshipBindingColumn(hierarchies[j]), null, attrExpr);
                                }
                                else if (i == 1)
                                {
                                    WBAttribute parentBindingAttrib = level.getSkipLevelRelationshipBindingColumn(hierarchies[j]);
                                    String ownerName = parentBindingAttrib.getOwningEntity().getPhysicalName();
                                    String bindingAttrName = parentBindingAttrib.getPhysicalName();
                                    attrExpr = getAttributeExpression(srcOp, ownerName, bindingAttrName, "PARENT_SURROGATE_KEY");
                                    this.fillAttribute(parameter, tgtAttrib, level.getSkipLevelRelationshipBindingColumn(hierarchies[j]), null, attrExpr);
                                }
                            }

                            // Mark the reference as a type 2 trigger when the parent level is one.
                            boolean isParentLevelT2Trigger = level.isParentLevelT2Trigger(parent_level);
                            // The flag follows the parent: YES when the level reports that parent
                            // as a type 2 trigger, NO otherwise, and it is written only where the
                            // repository defines the property.
                            String triggerYesNoString = "NO";
                            if (isParentLevelT2Trigger)
                            {
                                triggerYesNoString = "YES";
                            }

                            // Older repositories do not know about this property.
                            if (WBMapHelper.isPropertyDefined(parameter, "TYPE_TWO_SCD_TRIGGER"))
                            {
                                WBMapHelper.setStringProperty(parameter, "TYPE_TWO_SCD_TRIGGER", triggerYesNoString);
                            }

                            try
                            {
                                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_OBJECT_ID", AWHelper.getObjIdString(parent_level_attributes[k].getContext()));
                            }
                            catch (PropertyNotExistException ex)
                            {
                                System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository version does not support level attribute object id property.");
                            }

                            // Example: hierarchy STD and parent level STATE give
                            // LEVEL_RELATIONSHIP_NAME STD.STATE.
                            WBMapHelper.setStringProperty(parameter, "LEVEL_RELATIONSHIP_NAME", hierarchies[j].getPhysicalName() + "." + parent_level.getPhysicalName());
                            WBMapHelper.setStringProperty(parameter, "SKIP_LEVEL_DIMENSION", skipLevel.toUpperCase());

                            // Binding entities are compared by object identity. Example: CITY and
                            // STATE both stored in one GEOGRAPHY table give REFERENCE_KEY_ALL,
                            // while separate tables give REFERENCE_KEY_ONLY.
                            if (isAW == false && level.getBindingEntity() == parent_level.getBindingEntity())
                            {
                                // Parent and child are bound to the same table
                                WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "REFERENCE_KEY_ALL");
                            }
                            else
                            {
                                // Parent and child are bound to different tables
                                WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "REFERENCE_KEY_ONLY");
                            }

                            parameter.setConnectionAllowed(1, false);       // Do not allow connections into reference attribute

                            // Uses the role-prefixed dimension name, so role BILL_TO, dimension
                            // CUSTOMERS and parent REGION give BILL_TO.CUSTOMERS.REGION.
                            WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_NAME", parentDimensionName + "." +  parent_level.getPhysicalName());

                            if (isAW == true)
                            {
                                WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", AWHelper.getAttributeColumn(parent_level_attributes[k]));
                            }
                            else
                            {
                                // An unbound parent attribute is only logged and leaves
                                // REFERENCED_LEVEL_ATTRIBUTE_NAME unset.
                                if (parent_level_attributes[k].getBindingAttribute() == null)
                                {
                                    System.err.println("INTERNAL ERROR: DimensionInboundAdapter: attribute " + parent_level_attributes[k].getName() +  " is not bound");
                                }
                                else
                                {
                                    WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", parent_level_attributes[k].getBindingAttribute().getPhysicalName());
                                }
                            }
                        }
                        else if (parent_level_attributes[k].isNaturalID())
                        {
                            String physicalName;
                            String logicalName;

                            // In AW, a parent level referenced from more than one hierarchy gets
                            // hierarchy-qualified names.
                            if (isAW)
                            {
                                // Only AW consults the multi-use table. Because AW does not skip
                                // repeated parents, a parent reached through several hierarchies
                                // gets names built from hierarchy, parent level and attribute,
                                // keeping one parameter per hierarchy distinct.
                                Boolean multiUse = (Boolean) parentMultiUseTable.get(parent_level);
                                if (multiUse != null && multiUse.booleanValue())
                                {
                                    physicalName = WBMapHelper.getUnique3PartMappableName(group, hierarchies[j].getPhysicalName(), parent_level.getPhysicalName(), parent_level_attributes[k].getPhysicalName(), true);
                                    logicalName = WBMapHelper.getUnique3PartMappableName(group, hierarchies[j].getPhysicalName(), parent_level.getPhysicalName(), parent_level_attributes[k].getLogicalName(), false);
                                }
                                else
                                {
                                    physicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getPhysicalName(), true);
                                    logicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getLogicalName(), false);
                                }
                            }
                            else
                            {
                                physicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getPhysicalName(), true);
                                logicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getLogicalName(), false);
                            }

                            WBMapAttribute parameter = group.createAttribute(physicalName);
                            parameter.setPhysicalName(physicalName);
                            parameter.setLogicalName(logicalName);
                            parameter.setDescription(PARENT_REF_ATTRIBUTE_DESCRIPTION);

                            String uoidPrefix = (roleUOID == null || roleUOID.length() == 0) ? level.getUOID(): roleUOID;
                            String namePrefix = (roleName == null || roleName.length() == 0) ? level.getPhysicalName() : roleName;

                            WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "PARENT_NATURAL_KEY");

                            String hierUoidPrefix = isAW ? hierarchies[j].getUOID() + "_" : "";
                            String hierNamePrefix = isAW ? hierarchies[j].getPhysicalName() + "_" : "";

                            // Example: level CITY (UOID U1) and parent attribute STATE_CODE (UOID
                            // U7), with no role and relational storage, give U1_PARENT_REF_TO_U7
                            // and CITY_PARENT_REF_TO_STATE_CODE. In AW with hierarchy STD, the
                            // name value becomes STD_CITY_PARENT_REF_TO_STATE_CODE and the UOID
                            // value gains the hierarchy UOID in front.
                            UOIDMatchValue = hierUoidPrefix + uoidPrefix + "_PARENT_REF_TO_" + parent_level_attributes[k].getUOID();
                            nameMatchValue = hierNamePrefix + namePrefix + "_PARENT_REF_TO_" + parent_level_attributes[k].getPhysicalName();
                            matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);

                            WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);

                            try
                            {
                                String defaultValue = parent_level_attributes[k].getDefaultValue();
                                if (defaultValue == null)
                                {
                                    defaultValue = "";
                                }
                                WBMapHelper.setStringProperty(parameter, "DEFAULT_VALUE", defaultValue);
                            }
                            catch(PropertyNotExistException e)
                            {
                                // The repository does not have the default value property.
                                System.err.println("INTERNAL WARNING: This repository was created by an earlier version of OWB, and default values will not work correctly for default parent orphan management.");
                            }

                            WBMapAttribute tgtAttrib = (WBMapAttribute) this.setMatchingUOID(parameter);
                            this.addToAttributeTable(attributeTable, level, parameter);

                            if (isCube)
                            {
                                parameter.setConnectionAllowed(1, false);       // Do not allow connections into cube references
                            }

                            if (isAW)
                            {
                                // AW references bind to the column AWHelper gives for the parent
                                // attribute within this hierarchy, and take their type from the
                                // parent attribute's dimension attribute.
                                boundName = AWHelper.getAttributeColumn(parent_level_attributes[k], hierarchies[j].getPhysicalName());
                                attrExpr = getAttributeExpression(srcOp, dimName, boundName, "PARENT_NATURAL_KEY");
                                this.fillAttribute(parameter, tgtAttrib, parent_level_attributes[k].getDimensionAttribute(), boundName, attrExpr);

                                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_COLNAME_NAME", parent_level_attributes[k].getDimensionAttribute().getPhysicalName());
                            }
                            else
                            {
                                // Relational references bind to a generated lookup column, not the
                                // parent's own column name. Example: the first natural-key
                                // reference to STATE_CODE gives LOOKUP$$$_1_STATE_CODE, after
                                // getTruncatedString has applied a limit of 17 to the base name.
                                // The parent attribute must be bound here, since its binding
                                // attribute is dereferenced without a check.
                                String baseBoundName = parent_level_attributes[k].getBindingAttribute().getPhysicalName();

                                String uniqueBoundName = LOOKUP_BOUNDNAME_PREFIX + Integer.toString(naturalKeyIndex++) + "_" + StringUtils.getTruncatedString(baseBoundName, 27 - LOOKUP_BOUNDNAME_PREFIX.length());

                                WBAttribute parentBindingAttrib = parent_level_attributes[k].getBindingAttribute();
                                String ownerName = parentBindingAttrib.getOwningEntity().getPhysicalName();
                                String bindingAttrName = parentBindingAttrib.getPhysicalName();
                                attrExpr = getAttributeExpression(srcOp, ownerName, bindingAttrName, "PARENT_NATURAL_KEY");
                                this.fillAttribute(parameter, tgtAttrib, parent_level_attributes[k].getBindingAttribute(), uniqueBoundName, attrExpr);
                            }

                            try
                            {
                                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_OBJECT_ID", AWHelper.getObjIdString(parent_level_attributes[k].getContext()));
                            }
                            catch (PropertyNotExistException ex)
                            {
                                System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository version does not support level attribute object id property.");
                            }

                            WBMapHelper.setStringProperty(parameter, "LEVEL_RELATIONSHIP_NAME", hierarchies[j].getPhysicalName() + "." + parent_level.getPhysicalName());
                            WBMapHelper.setStringProperty(parameter, "SKIP_LEVEL_DIMENSION", skipLevel.toUpperCase());

                            // Natural-key parents are resolved by lookup, with LOADING_FLAG NO.
                            // setMatchingUOID clears the referencing object of any target
                            // attribute already tagged LOOKUP_KEY.
                            WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "LOOKUP_KEY");
                            WBMapHelper.setStringProperty(parameter, "LOOKUP_MATCHING", "YES");

                            if (isAW)
                            {
                                WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", AWHelper.getAttributeColumn(parent_level_attributes[k]));
                            }
                            else
                            {
                                WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", parent_level_attributes[k].getBindingAttribute().getPhysicalName());
                            }
                            WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_NAME", parentDimensionName + "." +  parent_level.getPhysicalName());
                            WBMapHelper.setStringProperty(parameter, "LOADING_FLAG", "NO");

                            // Lookup references call setConnectionAllowed with 2, whereas the
                            // surrogate references and other blocked parameters use 1.
                            parameter.setConnectionAllowed(2, false);
                        }
                    }
                }
            }
        }
        return attributeTable;
    }

    /**
     * Builds the group for one value-based hierarchy of an AW dimension and returns null at once
     * for relational storage. Match values use the hierarchy UOID and name with _MAIN. One
     * parameter is created for every dimension attribute, bound through AWHelper column names for
     * this hierarchy. Roles cover surrogate, natural and parent IDs, and an attribute with none of
     * these gets no ATTRIBUTE_ROLE. The result maps the hierarchy to its parameters.
     */
    protected Hashtable constructValueBasedHierarchyGroup(WBDimension dim, WBHierarchy hier, WBMapAttributeGroup group, boolean isAW) throws CMPException
    {
        // Value-based hierarchy groups are built only for AW dimensions
        if (isAW == false)
        {
            return null;
        }

        WBMapOperator srcOp = group.getOperator();
        WBMapExpression attrExpr;

        // Get the component context:
        String UOIDMatchValue = hier.getUOID() + "_MAIN";
        String nameMatchValue = hier.getPhysicalName() + "_MAIN";
        String matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
        WBMapHelper.setStringProperty(group, "MCM_MATCH_VALUE", matchPropValue);
        this.setMatchingUOID(group);

        if (isAW == false)
        {
            WBMapHelper.setStringProperty(group, "LEVEL_BOUND_NAME", hier.getDimension().getPhysicalName() + "." + hier.getPhysicalName());
        }
        else
        {
            WBMapHelper.setStringProperty(group, "LEVEL_BOUND_NAME", hier.getDimension().getPhysicalName() + "." + hier.getPhysicalName());

            String loadView = AWHelper.getSourceViewName(hier);
            WBMapHelper.setStringProperty(group, "AW_LOAD_VIEW_NAME", loadView);

            String stageTable = AWHelper.getStageTableName(hier);
            WBMapHelper.setStringProperty(group, "AW_LOAD_STAGETABLE_NAME", stageTable);
        }

        group.setReferencingObject(hier.getContext());

        String boundName = "";
        String awDimName =  hier.getDimension().getPhysicalName();
        if (isAW == true)
        {
            // The target table is the AW view name AWHelper gives for the dimension and hierarchy,
            // and the error table below is that same name with _ERR appended.
            boundName = AWHelper.getLevelViewName(awDimName, hier.getPhysicalName());
        }

        WBMapHelper.setStringProperty(group, "TARGET_TABLE_NAME", boundName);

        // Type the SCD level
        int scd_type = hier.getDimension().getSlowlyChangingType();
        if (scd_type == 1)
        {
            WBMapHelper.setStringProperty(group, "SLOWLY_CHANGING_TYPE", "TYPE1");
        }
        else if (scd_type == 2)
        {
            WBMapHelper.setStringProperty(group, "SLOWLY_CHANGING_TYPE", "TYPE2");
        }
        else if (scd_type == 3)
        {
            WBMapHelper.setStringProperty(group, "SLOWLY_CHANGING_TYPE", "TYPE3");
        }

        // Set up the name of the error table that is associated with this hierarchy.
        if (isAW)
        {
            WBMapHelper.setStringProperty(group, "ERROR_TABLE_NAME", AWHelper.getLevelViewName(hier.getDimension().getPhysicalName(), hier.getPhysicalName()) + "_ERR");
        }

        WBDimensionAttribute[] attributes = this.getHierarchyAttributes(hier);

        Hashtable attributeTable = new Hashtable<Object,Vector>(attributes.length * 3 / 2);
        for(int j=0, jl=attributes.length; j<jl; j++)
        {
            WBMapAttribute parameter = group.createAttribute(attributes[j].getPhysicalName());
            parameter.setPhysicalName(attributes[j].getPhysicalName());
            parameter.setLogicalName(attributes[j].getPhysicalName());

            UOIDMatchValue = attributes[j].getUOID() + "_MAIN";
            // The name value uses the group's name, which convertOperator made unique and which
            // may differ from the hierarchy name. Example: group PRODUCT_VB and attribute ITEM_ID
            // give PRODUCT_VB.ITEM_ID_MAIN.
            nameMatchValue = group.getPhysicalName() + "." + attributes[j].getPhysicalName() + "_MAIN";
            matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);

            WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);
            WBMapAttribute tgtAttrib = (WBMapAttribute) this.setMatchingUOID(parameter);
            this.addToAttributeTable(attributeTable, hier, parameter);

            if (isAW == true)
            {
                // Set name of current attribute
                String dimName = dim.getPhysicalName();
                boundName = AWHelper.getAttributeColumn(hier.getPhysicalName(), attributes[j]);
                attrExpr = getAttributeExpression(srcOp, dimName, boundName, null);
                this.fillAttribute(parameter, tgtAttrib, attributes[j], boundName, attrExpr);
            }

            // Every value-based group holds parameters for the same set of dimension attributes.
            // Those parameters reference the attributes only while the flag is still true, and the
            // flag is cleared after this loop.
            if (m_firstValueBasedGroup)
            {
                parameter.setReferencingObject(attributes[j].getContext());
            }

            try
            {
                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_OBJECT_ID", AWHelper.getObjIdString(attributes[j].getContext()));
            }
            catch (PropertyNotExistException ex)
            {
                System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository version does not support level attribute object id property.");
            }

            // Record the attribute role
            if(attributes[j].isSurrogateID())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "SURROGATE_KEY");
                parameter.setConnectionAllowed(1, false);       // Do not allow connections into surrogate ID
            }
            else
            if(attributes[j].isNaturalID())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "NATURAL_KEY");
            }
            else
            if(attributes[j].isParentID())
            {
                WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "PARENT_REF_KEY");
            }

            WBMapHelper.setStringProperty(parameter, "DIMENSION_ATTRIBUTE_NAME", attributes[j].getPhysicalName());
            WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_NAME", attributes[j].getPhysicalName());

            if (isAW)
            {
                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_COLNAME_NAME",  attributes[j].getPhysicalName());
            }
        }

        // Only the first value-based group references the dimension attributes.
        m_firstValueBasedGroup = false;

        return attributeTable;
    }

    //
    // Builds the error group for a level.
    //
    protected Hashtable constructLevelGroupForErrors(WBElement element, WBLevel level, WBMapAttributeGroup group, boolean isAW) throws CMPException
    {
        // Builds a level's error group bound to its shadow table. There is one parameter per level
        // attribute, bound to its binding column, plus parent references for the direct parent in
        // each hierarchy. Skip-level parents are left out. Like the main builder, it returns a
        // table keyed by the level.
        Hashtable attributeTable = new Hashtable<Object,Vector>(3);

        WBMapOperator srcOp = group.getOperator();
        // Example: dimension PRODUCTS and level CATEGORY give LEVEL_BOUND_NAME
        // ERROR_PRODUCTS_CATEGORY.
        WBMapHelper.setStringProperty(group, "LEVEL_BOUND_NAME", "ERROR_" + level.getDimension().getPhysicalName() + "_" + level.getPhysicalName());
        WBMapHelper.setStringProperty(group, "TARGET_TABLE_NAME", level.getShadowTableName());

        // The _ERROR suffix keeps these keys apart from the main group's _MAIN keys, and
        // setMatchingUOID clears the referencing object of any target group matched by such a key.
        String UOIDMatchValue = level.getUOID() + "_ERROR";
        String nameMatchValue = level.getPhysicalName() + "_ERROR";
        String matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
        WBMapHelper.setStringProperty(group, "MCM_MATCH_VALUE", matchPropValue);
        this.setMatchingUOID(group);

        WBMapAttribute attributeParameter = null;
        WBLevelAttribute[] attributes = this.getOrderedLevelAttributes(level);

        for(int j=0, jl=attributes.length; j<jl; j++)
        {
            attributeParameter = group.createAttribute(attributes[j].getPhysicalName());
            attributeParameter.setPhysicalName(attributes[j].getPhysicalName());
            attributeParameter.setLogicalName(attributes[j].getPhysicalName());
            // Every level attribute must be bound here, because its binding attribute is
            // dereferenced for column name, data type and expression without checks.
            DimensionHelper.setBindingColumnName(attributeParameter, attributes[j].getBindingAttribute().getPhysicalName());

            UOIDMatchValue = attributes[j].getUOID() + "_ERROR";
            nameMatchValue = group.getPhysicalName() + "." + attributes[j].getPhysicalName() + "_ERROR";
            matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
            WBMapHelper.setStringProperty(attributeParameter, "MCM_MATCH_VALUE", matchPropValue);
            this.setMatchingUOID(attributeParameter);
            this.addToAttributeTable(attributeTable, level, attributeParameter);

            // Set data type and size
            String datatype = attributes[j].getBindingAttribute().getDataType();
            attributeParameter.setDataType(datatype);
            // Precision, scale and length are copied only where WBMapDataType allows them for the
            // type and are set to 0 otherwise. A type that allows length but not precision thus
            // gets the column's length and precision 0.
            attributeParameter.setPrecision(WBMapDataType.isPrecisionAllowed(datatype) ? attributes[j].getBindingAttribute().getPrecision() : 0);
            attributeParameter.setScale(WBMapDataType.isScaleAllowed(datatype) ? attributes[j].getBindingAttribute().getScale() : 0);
            attributeParameter.setLength(WBMapDataType.isLengthAllowed(datatype) ? attributes[j].getBindingAttribute().getLength() : 0);

            // The expression quotes the element's physical name, not the binding table, before the
            // column: dimension PRODUCTS and column CAT_ID give "PRODUCTS"."CAT_ID".
            WBMapExpression expression = new WBMapExpression(srcOp, "\"" + element.getPhysicalName() + "\".\"" + attributes[j].getBindingAttribute().getPhysicalName() + "\"");
            attributeParameter.setExpression(expression);
            // Every error-group parameter blocks connections at this point, whatever role it
            // receives below.
            attributeParameter.setConnectionAllowed(1, false);

            try
            {
                WBMapHelper.setStringProperty(attributeParameter, "LEVEL_ATTRIBUTE_OBJECT_ID", AWHelper.getObjIdString(attributes[j].getContext()));
            }
            catch (PropertyNotExistException ex)
            {
                System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository version does not support level attribute object id property.");
            }

            // Older repositories do not know about this property.
            if (WBMapHelper.isPropertyDefined(attributeParameter, "TYPE_TWO_SCD_TRIGGER"))
            {
                WBMapHelper.setStringProperty(attributeParameter, "TYPE_TWO_SCD_TRIGGER", "NO");
            }

            // Record the attribute role
            if(attributes[j].isSurrogateID())
            {
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "SURROGATE_KEY");
                attributeParameter.setConnectionAllowed(1, false);  // Do not allow connections into surrogate ID
            }
            else
            if(attributes[j].isNaturalID())
            {
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "NATURAL_KEY");
            }
            else
            if (attributes[j].isT2Effective() || attributes[j].isT3Effective())
            {
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "START_DATE");
            }
            else
            if (attributes[j].isT2Expiration())
            {
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "END_DATE");
            }
            else
            if (attributes[j].isT2Trigger())
            {
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "TRIGGER");

                // Older repositories do not know about this property.
                if (WBMapHelper.isPropertyDefined(attributeParameter, "TYPE_TWO_SCD_TRIGGER"))
                {
                    WBMapHelper.setStringProperty(attributeParameter, "TYPE_TWO_SCD_TRIGGER", "YES");
                }
            }
            else
            {
                try
                {
                    WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "ATTRIBUTE");
                }
                catch (CMPException e)
                {
                    System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository does not support \"ATTRIBUTE\" as a domain value for ATTRIBUTE_ROLE property.  Recommend upgrade to new repository version and re-reconciling dimension.");
                }
            }

            // The type 3 overrides mirror the main builder. The previous attribute's binding is
            // dereferenced without the null check used there.
            if (attributes[j].getT3CurrAttribute() != null)
            {
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "PREV_VALUE");
            }

            if (attributes[j].getT3PrevAttribute() != null)
            {
                // Set name of current attribute
                WBMapHelper.setStringProperty(attributeParameter, "HISTORY_ATTRIBUTE", attributes[j].getT3PrevAttribute().getBindingAttribute().getPhysicalName());
                WBMapHelper.setStringProperty(attributeParameter, "ATTRIBUTE_ROLE", "TRIGGER");
            }

            // Record names
            WBMapHelper.setStringProperty(attributeParameter, "DIMENSION_ATTRIBUTE_NAME", (attributes[j].getDimensionAttribute() != null) ? attributes[j].getDimensionAttribute().getPhysicalName() : "");
            WBMapHelper.setStringProperty(attributeParameter, "LEVEL_ATTRIBUTE_NAME", attributes[j].getPhysicalName());
        }

        WBHierarchy[] hierarchies = level.getHierarchies();
        int naturalKeyIndex = 1;
        for (int j=0, jl=hierarchies.length; j < jl; j++)
        {
            // Get parent level and its key, unless root level
            // Only the direct parent in each hierarchy is referenced, with no deduplication across
            // hierarchies, so a parent reached through two hierarchies yields two sets of
            // parameters.
            WBLevel parent_level = level.getParentLevelInHierarchy(hierarchies[j]);

            if (parent_level != null)
            {
                // Skip-level parents are not referenced from the error group.

                String parentDimensionName = parent_level.getDimension().getPhysicalName();
                WBLevelAttribute[] parent_level_attributes = parent_level.getLevelAttributes();
                for(int k=0; k<parent_level_attributes.length; k++)
                {
                    if (isAW == false && parent_level_attributes[k].isSurrogateID())
                    {
                        String physicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getPhysicalName(), true);
                        String logicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getLogicalName(), parent_level_attributes[k].getLogicalName(), false);

                        WBMapAttribute parameter = group.createAttribute(physicalName);
                        parameter.setPhysicalName(physicalName);
                        parameter.setLogicalName(logicalName);
                        parameter.setDescription(PARENT_REF_ATTRIBUTE_DESCRIPTION);

                        // Example: level CITY (UOID U1) and parent attribute STATE_ID (UOID U7)
                        // give U1_ERROR_PARENT_REF_TO_U7 and CITY_ERROR_PARENT_REF_TO_STATE_ID;
                        // neither ends with _ERROR.
                        UOIDMatchValue = level.getUOID() + "_ERROR_PARENT_REF_TO_" + parent_level_attributes[k].getUOID();
                        nameMatchValue = level.getPhysicalName() + "_ERROR_PARENT_REF_TO_" + parent_level_attributes[k].getPhysicalName();
                        matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
                        WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);
                        this.setMatchingUOID(parameter);
                        this.addToAttributeTable(attributeTable, level, parameter);

                        // Get the level relationship column for error table binding.
                        WBAttribute levelBindingCol = level.getLevelRelationshipBindingColumn(hierarchies[j]);
                        // Without a level relationship column, the parameter is still created and
                        // matched but gets no binding, type, expression or reference properties;
                        // only a message is logged.
                        if (levelBindingCol == null)
                        {
                            System.err.println("DimensionInboundAdapter.constructLevelGroupForErrors: No binding found for parent reference to " + parent_level_attributes[k].getName() + " from level " + level.getName()+", No level relationship binding column found for hierarchy " + hierarchies[j].getName() + "");
                        }
                        else
                        {
                            DimensionHelper.setBindingColumnName(parameter, levelBindingCol.getPhysicalName());

                            // Set data type and size
                            String datatype = levelBindingCol.getDataType();
                            parameter.setDataType(datatype);
                            parameter.setPrecision(WBMapDataType.isPrecisionAllowed(datatype) ? level.getLevelRelationshipBindingColumn(hierarchies[j]).getPrecision() : 0);
                            parameter.setScale(WBMapDataType.isScaleAllowed(datatype) ? level.getLevelRelationshipBindingColumn(hierarchies[j]).getScale() : 0);
                            parameter.setLength(WBMapDataType.isLengthAllowed(datatype) ? level.getLevelRelationshipBindingColumn(hierarchies[j]).getLength() : 0);

                            WBMapExpression expression = new WBMapExpression(srcOp, "\"" + element.getPhysicalName() + "\".\"" + level.getLevelRelationshipBindingColumn(hierarchies[j]).getPhysicalName() + "\"");
                            parameter.setExpression(expression);

                            try
                            {
                                WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_OBJECT_ID", AWHelper.getObjIdString(parent_level_attributes[k].getContext()));
                            }
                            catch (PropertyNotExistException ex)
                            {
                                System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository version does not support level attribute object id property.");
                            }

                            WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "PARENT_SURROGATE_KEY");
                            WBMapHelper.setStringProperty(parameter, "LEVEL_RELATIONSHIP_NAME", hierarchies[j].getPhysicalName() + "." + parent_level.getPhysicalName());

                            if (level.getBindingEntity() == parent_level.getBindingEntity())
                            {
                                // Parent and child are bound to the same table
                                WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "REFERENCE_KEY_ALL");
                            }
                            else
                            {
                                // Parent and child are bound to different tables
                                WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "REFERENCE_KEY_ONLY");
                            }

                            parameter.setConnectionAllowed(1, false);       // Do not allow connections into error reference key

                            WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_NAME", parentDimensionName + "." +  parent_level.getPhysicalName());
                            WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", parent_level_attributes[k].getBindingAttribute().getPhysicalName());
                        }
                    }
                    else if (parent_level_attributes[k].isNaturalID())
                    {
                        String physicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getPhysicalName(), parent_level_attributes[k].getPhysicalName(), true);
                        String logicalName = WBMapHelper.getUnique2PartMappableName(group, parent_level.getLogicalName(), parent_level_attributes[k].getLogicalName(), false);

                        WBMapAttribute parameter = group.createAttribute(physicalName);
                        parameter.setPhysicalName(physicalName);
                        parameter.setLogicalName(logicalName);
                        parameter.setDescription(PARENT_REF_ATTRIBUTE_DESCRIPTION);

                        UOIDMatchValue = level.getUOID() + "_ERROR_PARENT_REF_TO_" + parent_level_attributes[k].getUOID();
                        nameMatchValue = level.getPhysicalName() + "_ERROR_PARENT_REF_TO_" + parent_level_attributes[k].getPhysicalName();
                        matchPropValue = this.buildXMLMatchPropertyValue(UOIDMatchValue, nameMatchValue);
                        WBMapHelper.setStringProperty(parameter, "MCM_MATCH_VALUE", matchPropValue);
                        this.setMatchingUOID(parameter);
                        this.addToAttributeTable(attributeTable, level, parameter);

                        // Bind the parameter to a unique lookup column name
                        String baseBoundName = parent_level_attributes[k].getBindingAttribute().getPhysicalName();
                        // Numbering runs across all hierarchies, as in the main group.
                        String uniqueBoundName = LOOKUP_BOUNDNAME_PREFIX + Integer.toString(naturalKeyIndex++) + "_" + StringUtils.getTruncatedString(baseBoundName, 27 - LOOKUP_BOUNDNAME_PREFIX.length());

                        DimensionHelper.setBindingColumnName(parameter, uniqueBoundName);

                        // Set data type and size
                        String datatype = parent_level_attributes[k].getBindingAttribute().getDataType();
                        parameter.setDataType(datatype);
                        parameter.setPrecision(WBMapDataType.isPrecisionAllowed(datatype) ? parent_level_attributes[k].getBindingAttribute().getPrecision() : 0);
                        parameter.setScale(WBMapDataType.isScaleAllowed(datatype) ? parent_level_attributes[k].getBindingAttribute().getScale() : 0);
                        parameter.setLength(WBMapDataType.isLengthAllowed(datatype) ? parent_level_attributes[k].getBindingAttribute().getLength() : 0);

                        // The expression names the parent's binding column, not the lookup column.
                        WBMapExpression expression = new WBMapExpression(srcOp, "\"" + element.getPhysicalName() + "\".\"" + parent_level_attributes[k].getBindingAttribute().getPhysicalName() + "\"");
                        parameter.setExpression(expression);

                        try
                        {
                            WBMapHelper.setStringProperty(parameter, "LEVEL_ATTRIBUTE_OBJECT_ID", AWHelper.getObjIdString(parent_level_attributes[k].getContext()));
                        }
                        catch (PropertyNotExistException ex)
                        {
                            System.err.println("INTERNAL WARNING: DimensionInboundAdapter: Older repository version does not support level attribute object id property.");
                        }

                        WBMapHelper.setStringProperty(parameter, "ATTRIBUTE_ROLE", "PARENT_NATURAL_KEY");
                        WBMapHelper.setStringProperty(parameter, "LEVEL_RELATIONSHIP_NAME", hierarchies[j].getPhysicalName() + "." + parent_level.getPhysicalName());

                        WBMapHelper.setStringProperty(parameter, "REFERENCING_TYPE", "LOOKUP_KEY");
                        WBMapHelper.setStringProperty(parameter, "LOOKUP_MATCHING", "YES");

                        WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_NAME", parentDimensionName + "." +  parent_level.getPhysicalName());
                        WBMapHelper.setStringProperty(parameter, "REFERENCED_LEVEL_ATTRIBUTE_NAME", parent_level_attributes[k].getBindingAttribute().getPhysicalName());

                        WBMapHelper.setStringProperty(parameter, "LOADING_FLAG", "NO");

                        parameter.setConnectionAllowed(1, false);
                    }
                }
            }
        }

        return attributeTable;
    }


    /**
     * Every debug line goes to standard output with the class name as prefix; nothing switches it
     * off.
     */
    private void debug(String msg)
    {
        System.out.println("DimensionInboundAdapter: " + msg);
    }

    /**
     * Each hierarchy becomes one record: its name and its level names in getLevels order, each
     * followed by |, then a closing :. A dimension without hierarchies gives an empty string.
     */
    String getHierList(WBDimension dimension) throws CMPException
    {
        StringBuffer sb = new StringBuffer();
        WBHierarchy hiers[] = dimension.getHierarchies();
        for(int i=0; i<hiers.length; i++)
        {
            String hname = hiers[i].getPhysicalName();
            sb.append(hname);
            sb.append(FIELD_DLIM);
            WBLevel levels[] = hiers[i].getLevels();
            for(int j=0; j<levels.length; j++)
            {
                String lname = levels[j].getPhysicalName();
                sb.append(lname);
                sb.append(FIELD_DLIM);
            }
            sb.append(RECORD_DLIM);
        }

        return sb.toString();
    }

    /**
     * Walks the dimension attributes from last to first, writing name and data type for each.
     * Attributes ID (NUMBER) then NAME (VARCHAR2) give NAME|VARCHAR2|ID|NUMBER|.
     */
    String getdimAttrList(WBDimension dimension) throws CMPException {
        StringBuffer sb = new StringBuffer();
        WBDimensionAttribute[] dimAttr = dimension.getDimensionAttributes();
        for(int i=dimAttr.length-1;i>=0; i--) {
            String name = dimAttr[i].getPhysicalName();
            String type = dimAttr[i].getDatatype();
            sb.append(name);
            sb.append(FIELD_DLIM);
            sb.append(type);
            sb.append(FIELD_DLIM);
        }

        return sb.toString();
    }

    /**
     * Also reversed: levels TOTAL, REGION, CITY in getLevels order give CITY|REGION|TOTAL|.
     */
    String getLevelList(WBDimension dimension) throws CMPException {
        StringBuffer sb = new StringBuffer();
        WBLevel[] levels = dimension.getLevels();
        for(int i=levels.length-1;i>=0; i--) {
            String levelName = levels[i].getPhysicalName();
            sb.append(levelName);
            sb.append(FIELD_DLIM);
        }

        return sb.toString();
    }


    /**
     * Builds the expression text from optional owner, attribute and role parts, skipping any part
     * that is null or empty. Example: owner CUSTOMERS and attribute CUST_ID with no role give
     * "CUSTOMERS"."CUST_ID". A role key adds its translated label in parentheses after a space. A
     * non-empty owner with an empty attribute leaves a trailing dot.
     */
    public WBMapExpression getAttributeExpression(WBMapOperator srcOp, String ownerName, String attributeName, String specialRoleKey) throws CMPException
    {
        String template = "";

        if (ownerName != null && ownerName.length() > 0)
        {
            template += "\"" + ownerName + "\".";
        }

        if (attributeName != null && attributeName.length() > 0)
        {
            template += "\"" + attributeName + "\"";
        }

        if (specialRoleKey != null && specialRoleKey.length() > 0)
        {
            String specialRole = this.nlsTranslate(specialRoleKey);
            template += " (" + specialRole + ")";
        }

        return new WBMapExpression(srcOp, template);
    }


    /**
     * Copies the binding column name, data type, precision, scale, length and the expression onto
     * mAttr, chosen by the runtime type of obj. A given boundName is used as is for repository
     * columns, but first passes through createUniqueName for dimension attributes, level
     * attributes and cube measures. A null boundName falls back to obj's physical name. A null or
     * unrecognised obj changes nothing on mAttr; null is also logged.
     */
    void fillAttribute(WBMapAttribute mAttr, WBMapAttribute tgtAttr, Object obj, String boundName, WBMapExpression expression) throws CMPException
    {
        if (obj == null)
        {
            System.err.println("INTERNAL ERROR: DimensionInboundAdapter: Attribute " +  mAttr.getName() + " is not bound to an entity column.");
        }

        if (obj instanceof WBAttribute)
        {
            WBAttribute attr = (WBAttribute) obj;
            if (boundName == null)
            {
                DimensionHelper.setBindingColumnName(mAttr,  attr.getPhysicalName());
            }
            else
            {
                DimensionHelper.setBindingColumnName(mAttr, boundName);
            }

            String datatype = attr.getDataType();
            debug("Setting datatype of attribute " + mAttr.getName() + " to " + datatype);

            mAttr.setDataType(datatype);
            mAttr.setPrecision(WBMapDataType.isPrecisionAllowed(datatype) ? attr.getPrecision() : 0);
            mAttr.setScale(WBMapDataType.isScaleAllowed(datatype) ? attr.getScale() : 0);
            mAttr.setLength(WBMapDataType.isLengthAllowed(datatype) ? attr.getLength() : 0);

            mAttr.setExpression(expression);
        }
        else if (obj instanceof WBDimensionAttribute)
        {
            WBDimensionAttribute attr = (WBDimensionAttribute) obj;
            if (boundName == null)
            {
                DimensionHelper.setBindingColumnName(mAttr,  attr.getPhysicalName());
            }
            else
            {
                DimensionHelper.setBindingColumnName(mAttr, this.createUniqueName(boundName));
            }

            String datatype = attr.getDatatype();
            mAttr.setDataType(datatype);
            mAttr.setPrecision(WBMapDataType.isPrecisionAllowed(datatype) ? attr.getPrecision() : 0);
            mAttr.setScale(WBMapDataType.isScaleAllowed(datatype) ? attr.getScale() : 0);
            mAttr.setLength(WBMapDataType.isLengthAllowed(datatype) ? attr.getLength() : 0);

            mAttr.setExpression(expression);


        }
        else if (obj instanceof WBLevelAttribute)
        {
            WBLevelAttribute attr = (WBLevelAttribute) obj;
            if (boundName == null)
            {
                DimensionHelper.setBindingColumnName(mAttr,  attr.getPhysicalName());
            }
            else
            {
                DimensionHelper.setBindingColumnName(mAttr, this.createUniqueName(boundName));
            }

            String datatype = attr.getDatatype();
            int precision = WBMapDataType.isPrecisionAllowed(datatype) ? attr.getPrecision() : 0;
            int scale = WBMapDataType.isScaleAllowed(datatype) ? attr.getScale() : 0;
            int length = WBMapDataType.isLengthAllowed(datatype) ? attr.getLength() : 0;

            mAttr.setDataType(datatype);
            mAttr.setPrecision(precision);
            mAttr.setScale(scale);
            mAttr.setLength(length);

            mAttr.setExpression(expression);
        }
        else if (obj instanceof WBCubeMeasure)
        {
            WBCubeMeasure attr = (WBCubeMeasure) obj;
            if (boundName == null)
            {
                DimensionHelper.setBindingColumnName(mAttr,  attr.getPhysicalName());
            }
            else
            {
                DimensionHelper.setBindingColumnName(mAttr, this.createUniqueName(boundName));
            }

            String type = attr.getDatatype();
            // A cube measure without a data type defaults to NUMBER before precision, scale and
            // length are filtered by what that type allows.
            if (type == null || type.length() == 0)
            {
                type = "NUMBER";
            }

            debug("Cube measure " + attr.getPhysicalName() + ": type=" + type + ", precision=" + attr.getPrecision() + ", scale=" + attr.getScale() + ", length=" + attr.getLength());

            mAttr.setDataType(type);
            mAttr.setPrecision(WBMapDataType.isPrecisionAllowed(type) ? attr.getPrecision() : 0);
            mAttr.setScale(WBMapDataType.isScaleAllowed(type) ? attr.getScale() : 0);
            mAttr.setLength(WBMapDataType.isLengthAllowed(type) ? attr.getLength() : 0);

            mAttr.setExpression(expression);
        }
    }

    /**
     * Shortens head with getByteLengthString to 29 minus the byte length of tail, then joins the
     * two with _. Example: head ORDER_AMOUNT and tail 0 give a limit of 28, so head is kept and
     * the result is ORDER_AMOUNT_0.
     */
    private String constructName(String head, String tail)
    {
        CommonUtilities cu = CommonUtilities.getInstance();

        head = cu.getByteLengthString(head, 29 - cu.getByteLength(tail));
        return head + "_" + tail;
    }

    /**
     * Returns the name unchanged when WBRestrictedNameValidator accepts it, and otherwise appends
     * counters until a candidate passes. Each retry builds on the previous candidate, so a
     * rejected COL becomes COL_0, then COL_0_1, then COL_0_1_2, with constructName trimming the
     * head. Once 1000 candidates have been rejected, the last validation exception is rethrown.
     */
    private String createUniqueName(String name) throws CMPException
    {
        WBStringValidator currentValidator = new WBRestrictedNameValidator();
        CommonUtilities.getInstance();

        String newName = name;
        int i = 0;
        boolean loop = true;
        while (loop)
        {
            try
            {
                currentValidator.validate(newName);
                loop = false;
            }
            catch (WBException ex)
            {
                newName = constructName(newName, new Integer(i++).toString());
                if (i >= 1000)
                {
                    throw ex;
                }
            }
        }
        return newName;
    }

    // Order the attributes according to the order they occur in the parent
    // dimension.
    protected WBLevelAttribute[] getOrderedLevelAttributes(WBLevel level) throws CMPException
    {
        // Buckets the level attributes by the UOID of their dimension attribute, emits the buckets
        // in dimension attribute order, then appends attributes that have no dimension attribute.
        // Example: dimension attributes ID, NAME, DESC and level attributes NAME, ID, X, with X
        // unlinked, give ID, NAME, X. Several level attributes linked to one dimension attribute
        // keep their original relative order.
        WBLevelAttribute[] levelAttrs = level.getLevelAttributes();
        Hashtable levelAttrVectorTable = new Hashtable();
        Vector extraLevelAttrs = new Vector();
        WBLevelAttribute[] result = new WBLevelAttribute[levelAttrs.length];

        // Put the level attributes in the table so they can be retrieved
        // later by the uoid of the dim attribute they refer to.
        int il = levelAttrs.length;
        for(int i=0; i<il; i++)
        {
            WBLevelAttribute levelAttr = levelAttrs[i];
            WBDimensionAttribute dimAttr = levelAttr.getDimensionAttribute();
            if (dimAttr != null)
            {
                Vector levelAttrVector = (Vector)levelAttrVectorTable.get(dimAttr.getUOID());
                if(levelAttrVector == null)
                {
                    levelAttrVector = new Vector();
                    levelAttrVectorTable.put(dimAttr.getUOID(), levelAttrVector);
                }

                levelAttrVector.add(levelAttr);
            }
            else
            {
                extraLevelAttrs.add(levelAttr);
                System.err.println("INTERNAL ERROR: DimensionInboundAdapter.getOrderedLevelAttributes: level attribute " +  levelAttr.getPhysicalName() + " has no corresponding dimension attribute..");
            }
        }

        // Place the level attributes in "result" in the order that they
        // occur in the dimension.
        WBDimension dim = level.getDimension();
        WBDimensionAttribute[] dimAttrs = dim.getDimensionAttributes();
        int rIndex = 0;
        int dimAttrCount = dimAttrs.length;
        for(int i=0; i<dimAttrCount ; i++)
        {
            Vector levelAttrVector = (Vector)levelAttrVectorTable.get(dimAttrs[i].getUOID());
            if (levelAttrVector != null)
            {
                Enumeration levelAttrEnum = levelAttrVector.elements();
                while(levelAttrEnum.hasMoreElements())
                {
                    WBLevelAttribute levelAttr = (WBLevelAttribute)levelAttrEnum.nextElement();
                    result[rIndex++] = levelAttr;
                }
            }
        }

        // Add any "extras" to the end of the ordered list. These are
        // level attr elements that do not have a dimension attr.
        if (extraLevelAttrs != null)
        {
            if (extraLevelAttrs.size() > 0)
            {
                Enumeration extraEnum = extraLevelAttrs.elements();
                while(extraEnum.hasMoreElements())
                {
                    result[rIndex++] = (WBLevelAttribute)extraEnum.nextElement();
                }
            }
        }

        return result;
    }

    /**
     * The three strategy factories differ only in the strategy name passed to the registry; each
     * then applies setBaseAssociations, so all three share the same association settings.
     */
    public WBMatchingStrategy getStrategyMatchByReference(String sourceType, String targetType, WBReconcileServiceRegistry registry) throws InvalidMatchingStrategyException, CMPException
    {
        WBMatchingStrategy strategy = registry.createMatchingStrategy(sourceType,targetType,"MATCH_BY_OBJECT_ID");

        setBaseAssociations(strategy);

        return strategy;
    }

    public WBMatchingStrategy getStrategyMatchByPosition(String sourceType, String targetType, WBReconcileServiceRegistry registry) throws InvalidMatchingStrategyException, CMPException
    {
        WBMatchingStrategy strategy = registry.createMatchingStrategy(sourceType,targetType,"MATCH_BY_OBJECT_POSITION");

        setBaseAssociations(strategy);

        return strategy;
    }

    public WBMatchingStrategy getStrategyMatchByName(String sourceType, String targetType, WBReconcileServiceRegistry registry) throws InvalidMatchingStrategyException, CMPException
    {
        WBMatchingStrategy strategy = registry.createMatchingStrategy(sourceType,targetType,"MATCH_BY_OBJECT_NAME");

        setBaseAssociations(strategy);

        return strategy;
    }

    /**
     * Sets the compare mode of seven fixed associations among operator, group and attribute
     * classes. The display-set association gets 1 and all others 0, and property associations are
     * then added with mode 4.
     */
    private void setBaseAssociations(WBMatchingStrategy strategy) throws CMPException
    {
        WBAssociation assoc;

        assoc = strategy.getAssociation("CMPMapOperator", "BindingOperator", "CMPMapOperatorBindee", "ReferencingObject");
        assoc.setCompareBy((byte) 0);

        assoc = strategy.getAssociation("CMPMapOperatorOwner", "OperatorOwner", "CMPMapOperator", "Operators");
        assoc.setCompareBy((byte) 0);

        assoc = strategy.getAssociation("CMPMapAttributeGroupOwner", "owner", "CMPMapDisplaySet", "displaySets");
        assoc.setCompareBy((byte) 1);

        assoc = strategy.getAssociation("CMPMapAttributeGroupOwner", "attributeGroupOwner", "CMPMapAttributeGroup", "attributeGroups");
        assoc.setCompareBy((byte) 0);

        assoc = strategy.getAssociation("CMPMapAttributeGroup", "NOT MARKED IN MODEL", "CMPMapAttributeGroupBindee", "ReferencingObject");
        assoc.setCompareBy((byte) 0);

        assoc = strategy.getAssociation("CMPMapAttributeGroup", "attributeGroup", "CMPMapAttribute", "attributes");
        assoc.setCompareBy((byte) 0);

        assoc = strategy.getAssociation("CMPMapAttribute", "NOT MARKED IN MODEL", "CMPMapAttributeBindee", "ReferencingObject");
        assoc.setCompareBy((byte) 0);

        strategy.addPropertyAssociations((byte) 4);
    }

    /**
     * Looks up the translated label for a role key; getAttributeExpression places it in
     * parentheses after the column reference.
     */
    private String nlsTranslate(String key)
    {
        return NLSUtils.getNLSString(4, key);
    }

    /**
     * Packs both match values into one empty MATCH_VALUES element with single-quoted attributes.
     * Example: U1_MAIN and CITY_MAIN give <MATCH_VALUES UOID_MATCH_VALUE='U1_MAIN'
     * NAME_MATCH_VALUE='CITY_MAIN'/>. The leading < is how getMatchValue tells this form from
     * plain strings, and the two attribute names are the keys it reads back.
     */
    public String buildXMLMatchPropertyValue(String UOIDMatchValue, String nameMatchValue) {
        return "<MATCH_VALUES UOID_MATCH_VALUE='" + UOIDMatchValue + "' NAME_MATCH_VALUE='" + nameMatchValue + "'/>";
    }

    // For fuzzy matching, this flag is set when old-style String was encountered (like in old dimensions)
    private boolean m_oldStyleMatchingFound = false;

    /**
     * Return the match value for the current matching strategy
     * @param propValue The XML string that contains the match strings
     */
    public String getMatchValue(String propValue)
    {
        // Uses the strategy stored by the current conversion, so a call outside convertOperator
        // gets whichever strategy was set last.
        return getMatchValue(propValue, m_matchingStrategy);
    }

    /**
     * Return the string corresponding to matching by name (or UOID) depending on the matching strategy
     * @param propValue The XML string that contains the match strings or a simple string (for backwards compatibility)
     */
    public String getMatchValue(String propValue, String matchingStrategy)
    {
        // Null in gives null out without touching the flag. An XML value is parsed by a fresh
        // handler, and the UOID attribute is chosen unless the strategy is MATCH_BY_OBJECT_NAME;
        // MATCH_BY_OBJECT_POSITION, an unknown name and null all select the UOID. A value not
        // starting with < is returned whole and sets m_oldStyleMatchingFound, so this method
        // changes adapter state.
        if (propValue == null)
        {
            return null;
        }

        // If matching name is XML, process with XML parser.  Otherwise, it's the old-style string (backwards compatibilty).
        if (propValue.startsWith("<"))
        {
            DimensionInboundAdapter.MatchingPropertyXMLHandler handler = new DimensionInboundAdapter.MatchingPropertyXMLHandler();
            HashMap matchValueMap =  handler.parseXML(propValue);

            String key = "UOID_MATCH_VALUE";
            if (matchingStrategy != null)
            {
                if (matchingStrategy.equals("MATCH_BY_OBJECT_ID"))
                    key = "UOID_MATCH_VALUE";
                else if (matchingStrategy.equals("MATCH_BY_OBJECT_NAME"))
                    key = "NAME_MATCH_VALUE";
            }

            // If parsing failed or the chosen attribute is absent, the handler's map has no entry
            // and null is returned.
            return (String) matchValueMap.get(key);
        }
        else
        {
            m_oldStyleMatchingFound = true;
            return propValue;
        }
    }

    //=====================================================================================================================================
    // This filter class handles parsing of the matching property type XML
    //=====================================================================================================================================

    /**
     * Handler class that collects the attributes of the match value XML.
     */
    public class MatchingPropertyXMLHandler extends DefaultHandler
    {
        String buffer = new String();

        /**
         * Collects the name and value of every attribute of every parsed element; a later element
         * with the same attribute name overwrites the earlier value. getMatchValue creates a new
         * handler for each string, so values from different strings never mix.
         */
        private HashMap m_values = new HashMap();
        private String currentQname = null;

        // Parse the match value XML and return its attributes in a map
        public HashMap parseXML(String xmlString)
        {
            // A new factory is created on every call. Any parse failure, Errors included, is
            // printed and swallowed, and the map gathered so far, possibly empty, is returned. A
            // second call on the same handler adds to the same map.
            SAXParserFactory factory = SAXParserFactory.newInstance();

            // Reject document type declarations so no external entities are resolved
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception e)
            {
                // When the factory rejects the feature, the warning is printed and parsing
                // continues with the factory's default handling of document type declarations.
                System.err.println("INTERNAL WARNING: DimensionInboundAdapter: XML parser does not support disabling document type declarations.");
            }

            try
            {
                SAXParser saxParser = factory.newSAXParser();
                saxParser.parse(new InputSource(new StringReader(xmlString)), this);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            return m_values;
        }

        public void startDocument() throws SAXException
        {
        }

        public void endDocument() throws SAXException
        {
        }

        /**
         * Record the attributes of the element
         */
        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
        {
            String eName = sName; // element name
            if ("".equals(eName))
                eName = qName; // namespaceAware = false

            // Record attributes of the element
            if (attrs != null)
            {
                // Attributes are stored by qualified name, and pairs with a null name or value are
                // skipped.
                for (int i = 0, il = attrs.getLength(); i < il; i++)
                {
                    String attrQName = attrs.getQName(i);
                    String attrValue = attrs.getValue(i);

                    if (attrQName != null && attrValue != null)
                    {
                        m_values.put(attrQName, attrValue);
                    }
                }
            }

            currentQname = qName;
        }

        public void endElement(String namespaceURI, String sName, String qName) throws SAXException
        {
            buffer = new String();
        }

        public void characters(char[] text, int start, int length) throws SAXException
        {
            buffer = new String(text, start, length);
        }

        /**
         * Returns the live map held by the handler, not a copy, so later parses through this
         * handler change what the caller sees.
         */
        public HashMap getValues()
        {
            return m_values;
        }
    }
}
