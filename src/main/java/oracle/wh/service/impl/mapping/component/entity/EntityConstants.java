/*
 * Constants of the entity operators' code generation: message codes that the generation delegate
 * logs.
 */
package oracle.wh.service.impl.mapping.component.entity;

public interface EntityConstants
{
  /** Error: two loaded attributes write the same target column (operator, column). */
  int DUPLICATE_TARGET_COLUMN = 2795;
  /** Warning: a key column is loaded on update, and is left out of the update (operator, attribute). */
  int KEY_COLUMN_UPDATED = 2796;
  /** Error: partition exchange loading needs a plain INSERT into a local table (operator). */
  int PEL_NOT_SUPPORTED = 2797;
}
