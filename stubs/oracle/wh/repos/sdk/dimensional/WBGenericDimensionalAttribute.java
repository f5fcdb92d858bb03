/* Stand-in for the host design tool: an attribute of a dimensional owner (a level or dimension attribute). */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBGenericAttribute;

public interface WBGenericDimensionalAttribute
{
  boolean isSurrogateID();

  boolean isNaturalID();

  String getUOID();

  String getPhysicalName();

  String getLogicalName();

  /** The physical name of the object owning this attribute (level or dimension). */
  String getDimensionalOwnerName();

  /** The physical name of the dimension attribute this attribute stands for. */
  String getDimensionAttributeName();

  /** The column this attribute is bound to, or null. */
  WBGenericAttribute getGenericBindingAttribute();
}
