/*
 * Audit settings of a target operator: which repository object it loads, written when the operator
 * is built and read back when its code is generated.
 */
package oracle.wh.service.impl.mapping.component.entity;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.extended.WBExtensible;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.generation.AuditDetailType;

public class EntityAuditHelper
{
  public static final String AUDIT_TARGET_NAME = "AUDIT_TARGET_NAME";
  public static final String AUDIT_TARGET_UOID = "AUDIT_TARGET_UOID";
  public static final String AUDIT_DETAIL_TYPE = "AUDIT_DETAIL_TYPE";

  /**
   * Records on the operator the object it loads and how its rows are audited: as a source, as an
   * error target, or else as a target.
   */
  public static void setTargetAuditProperties(WBMapOperator op, WBElement target, boolean isSource, boolean isErrorTarget) throws CMPException
  {
    WBMapHelper.setStringProperty(op, AUDIT_TARGET_NAME, target.getPhysicalName());
    WBMapHelper.setStringProperty(op, AUDIT_TARGET_UOID, target.getUOID());
    WBMapHelper.setStringProperty(op, AUDIT_DETAIL_TYPE, isSource ? "SOURCE" : isErrorTarget ? "ERROR_TARGET" : "TARGET");
  }

  /** What setTargetAuditProperties recorded on the operator (or its delegate); empty when nothing was. */
  public static AuditDetailType[] getAuditDetailTypes(WBExtensible op) throws CMPException
  {
    String type = WBMapHelper.getStringProperty(op, AUDIT_DETAIL_TYPE);
    if (type == null)
      return new AuditDetailType[0];
    return new AuditDetailType[] {new AuditDetailType(type, WBMapHelper.getStringProperty(op, AUDIT_TARGET_NAME),
      WBMapHelper.getStringProperty(op, AUDIT_TARGET_UOID))};
  }
}
