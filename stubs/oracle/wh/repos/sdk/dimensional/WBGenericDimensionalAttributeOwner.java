/* Stand-in for the host design tool: a dimensional object owning attributes (a level or a value-based hierarchy). */
package oracle.wh.repos.sdk.dimensional;

public interface WBGenericDimensionalAttributeOwner
{
  WBGenericDimensionalAttribute[] getGenericDimensionalAttributes();

  String getPhysicalName();

  String getName();
}
