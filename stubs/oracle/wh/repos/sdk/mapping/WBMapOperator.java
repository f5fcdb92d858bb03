/* Stand-in for the host design tool: a mapping operator of a type, with its groups and default delegate. */
package oracle.wh.repos.sdk.mapping;

import java.util.Vector;

import oracle.wh.repos.sdk.mxs.WBReconcileSource;
import oracle.wh.repos.sdk.mxs.WBReconcileTarget;

public class WBMapOperator extends WBMapObject implements WBReconcileSource, WBReconcileTarget
{
  private static final String PKG = "oracle.wh.service.impl.mapping.component.";

  /** Operator type (after the package) and the directions of the groups it is created with. */
  private static final Object[][] DEFAULT_GROUPS = {
    {"Table", new int[] {3}}, {"View", new int[] {3}}, {"MaterializedView", new int[] {3}},
    {"ExternalTable", new int[] {3}}, {"Filter", new int[] {3}}, {"viewgenerator.ViewGenerator", new int[] {3}},
    {"Join", new int[] {1, 1, 2}}, {"Splitter", new int[] {1, 2, 2}}, {"setoperation.SetOperation", new int[] {1, 1, 2}},
    {"expression.ExpressionTransform", new int[] {1, 2}}, {"aggregation.Aggregation", new int[] {1, 2}},
    {"keylookup.KeyLookup", new int[] {1, 2}}, {"Variables", new int[] {2}}};

  /** Operator type (after the package) and its default delegate class (after the package). */
  private static final String[][] DELEGATES = {
    {"Table", "entity.Entity"}, {"View", "entity.Entity"}, {"MaterializedView", "entity.Entity"},
    {"ExternalTable", "entity.Entity"}, {"Join", "Join"}, {"Splitter", "Splitter"}};

  private WBMapOperatorOwner m_owner;
  private String m_operatorType;
  private Vector m_groups = new Vector();
  private WBMapOperatorDelegate m_delegate;

  public WBMapOperator(WBMapOperatorOwner owner, String operatorType, String name)
  {
    super(name);
    m_owner = owner;
    m_operatorType = operatorType;
    for (int i = 0; i < DEFAULT_GROUPS.length; i++)
    {
      if (operatorType.equals(PKG + DEFAULT_GROUPS[i][0]))
      {
        int[] dirs = (int[]) DEFAULT_GROUPS[i][1];
        int in = 0, out = 0;
        for (int j = 0; j < dirs.length; j++)
        {
          String groupName = dirs[j] == 1 ? "INGRP" + (++in) : dirs[j] == 2 ? "OUTGRP" + (++out) : "INOUTGRP1";
          createAttributeGroup(groupName, dirs[j]);
        }
      }
    }
  }

  protected String getPropertyOperatorType()
  {
    return m_operatorType;
  }

  protected String getPropertyLevel()
  {
    return "OPERATOR";
  }

  public String getOperatorType()
  {
    return m_operatorType;
  }

  /** The operator type (the name of the type's class). */
  public String getStrongTypeName()
  {
    return m_operatorType;
  }

  public WBMapOperatorOwner getOwner()
  {
    return m_owner;
  }

  public WBMap getMap()
  {
    return m_owner instanceof WBMap ? (WBMap) m_owner : ((WBMapOperator) m_owner).getMap();
  }

  public WBMapAttributeGroup createAttributeGroup(String name, int direction)
  {
    WBMapAttributeGroup group = new WBMapAttributeGroup(this, WBMapHelper.getUniqueMappableName(this, name, true), direction);
    m_groups.addElement(group);
    return group;
  }

  public void removeAttributeGroup(WBMapAttributeGroup group)
  {
    WBMapAttribute[] attrs = group.getAttributes();
    for (int i = 0; i < attrs.length; i++)
      group.removeAttribute(attrs[i]);
    m_groups.removeElement(group);
  }

  public WBMapAttributeGroup[] getAttributeGroups()
  {
    return getAttributeGroups(0);
  }

  /** 1 input, 2 output, 3 in/out groups; 0 all groups. */
  public WBMapAttributeGroup[] getAttributeGroups(int direction)
  {
    Vector found = new Vector();
    for (int i = 0; i < m_groups.size(); i++)
    {
      WBMapAttributeGroup group = (WBMapAttributeGroup) m_groups.elementAt(i);
      if (direction == 0 || group.getDirection() == direction)
        found.addElement(group);
    }
    WBMapAttributeGroup[] groups = new WBMapAttributeGroup[found.size()];
    found.copyInto(groups);
    return groups;
  }

  public WBMapAttribute[] getAttributes()
  {
    Vector all = new Vector();
    for (int i = 0; i < m_groups.size(); i++)
    {
      WBMapAttribute[] attrs = ((WBMapAttributeGroup) m_groups.elementAt(i)).getAttributes();
      for (int j = 0; j < attrs.length; j++)
        all.addElement(attrs[j]);
    }
    WBMapAttribute[] attrs = new WBMapAttribute[all.size()];
    all.copyInto(attrs);
    return attrs;
  }

  public WBMapOperatorDelegate getDefaultDelegate()
  {
    if (m_delegate == null)
    {
      String className = WBMapOperatorDelegate.class.getName();
      for (int i = 0; i < DELEGATES.length; i++)
      {
        if (m_operatorType.equals(PKG + DELEGATES[i][0]))
          className = PKG + DELEGATES[i][1];
      }
      try
      {
        m_delegate = (WBMapOperatorDelegate) Class.forName(className).newInstance();
      }
      catch (Exception e)
      {
        throw new IllegalStateException("No delegate " + className + ": " + e);
      }
      m_delegate.setOperator(this);
    }
    return m_delegate;
  }

  /**
   * Joins and splitters give each input attribute an output attribute in every output group, a set
   * operation does so for its first input group; the output's expression names the input.
   */
  void attributeAdded(WBMapAttributeGroup group, WBMapAttribute attr)
  {
    boolean mirrors = m_operatorType.equals(PKG + "Join") || m_operatorType.equals(PKG + "Splitter")
      || (m_operatorType.equals(PKG + "setoperation.SetOperation") && group == getAttributeGroups(1)[0]);
    if (!mirrors || group.getDirection() != 1)
      return;
    WBMapAttributeGroup[] outputs = getAttributeGroups(2);
    for (int i = 0; i < outputs.length; i++)
    {
      WBMapAttribute out = outputs[i].createAttribute(attr.getPhysicalName());
      out.setExpression(new WBMapExpression(this, attr.getExpressionEscape()));
      attr.addMirror(out);
    }
  }
}
