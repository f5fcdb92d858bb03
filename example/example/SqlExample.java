/*
 * Plays the host's code generator for two table operators: a source table feeding a target table,
 * loaded first with LOADING_TYPE INSERT (constraints disabled around the load), then with
 * UPDATE_INSERT matching on ID.
 */
package example;

import java.util.ArrayList;

import oracle.wh.repos.sdk.mapping.WBMap;
import oracle.wh.repos.sdk.mapping.WBMapAttribute;
import oracle.wh.repos.sdk.mapping.WBMapAttributeGroup;
import oracle.wh.repos.sdk.mapping.WBMapHelper;
import oracle.wh.repos.sdk.mapping.WBMapOperator;
import oracle.wh.service.impl.mapping.component.entity.EntitySqlDelegate;
import oracle.wh.service.impl.mapping.generation.PlsAssemblyContext;
import oracle.wh.service.impl.mapping.generation.SqlDmlStatement;
import oracle.wh.service.impl.mapping.generation.SqlQuery;
import oracle.wh.service.impl.mapping.generation.WBGenerationContext;
import oracle.wh.service.impl.mapping.generation.WBGenerationMessageLog;
import oracle.wh.service.impl.mapping.generation.WBMappingGeneratorAssembler;

/**
 * Drives EntitySqlDelegate as the generator would: it publishes the source SELECT, then runs the
 * target on that SELECT once per loading type.
 */
public class SqlExample
{
  static final String TABLE = "oracle.wh.service.impl.mapping.component.Table";
  /**
   * One handler name serves support checks, context preparation and result lookup, and these must
   * agree.
   */
  static final String HANDLER = "PLSQL";

  public static void run() throws Exception
  {
    WBMap map = new WBMap("LOAD_CUSTOMERS");
    WBMapOperator src = map.createOperator(true, TABLE, "SRC_CUSTOMERS");
    // The table's first group of direction 3; the target's group is fetched the same way.
    WBMapAttributeGroup srcGroup = src.getAttributeGroups(3)[0];
    srcGroup.createAttribute("ID").setDataType("NUMBER");
    srcGroup.createAttribute("NAME").setDataType("VARCHAR2");
    WBMapOperator tgt = map.createOperator(true, TABLE, "CUSTOMERS");
    // The UPDATE_INSERT run later flags the target group's first attribute as the ID match column.
    srcGroup.connectTo(tgt.getAttributeGroups(3)[0]);

    // the source: no input context, its SELECT is published for the operator downstream
    WBGenerationMessageLog log = new WBGenerationMessageLog();
    EntitySqlDelegate source = new EntitySqlDelegate();
    source.setOperator(src);
    // An empty context array, because the source table has nothing upstream.
    source.prepareOutputContext(HANDLER, new WBGenerationContext[0], new WBMappingGeneratorAssembler("TYPE_PLSQL_CODEGEN"), log);
    // This one query is the upstream context of both target runs.
    SqlQuery select = source.getOutputDataProvider(srcGroup);
    System.out.println("Source SELECT:\n  " + select.toSQL());

    WBMapHelper.setStringProperty(tgt, "LOADING_TYPE", "INSERT");
    WBMapHelper.setBooleanProperty(tgt, "ENABLE_CONSTRAINTS", false);
    generateTarget(tgt, select, log);

    // Properties are set on the same operator, so the second run sees the new loading type and the
    // ID flags.
    WBMapHelper.setStringProperty(tgt, "LOADING_TYPE", "UPDATE_INSERT");
    WBMapHelper.setBooleanProperty(tgt, "ENABLE_CONSTRAINTS", true);
    WBMapAttribute id = tgt.getAttributeGroups(3)[0].getAttributes()[0];
    WBMapHelper.setStringProperty(id, "MATCH_COLUMN_WHEN_UPDATING_ROW", "YES");
    // ID is used to match the row but is not written on update.
    WBMapHelper.setStringProperty(id, "LOAD_COLUMN_WHEN_UPDATING_ROW", "NO");
    generateTarget(tgt, select, log);
    // The one log collects the messages of the source and both target runs.
    System.out.println("Messages: " + log.getMessages());
  }

  /** The host's part for a target: binds a delegate, asks it, runs it on the upstream SELECT and prints its results. */
  static void generateTarget(WBMapOperator op, SqlQuery upstream, WBGenerationMessageLog log) throws Exception
  {
    EntitySqlDelegate target = new EntitySqlDelegate();
    target.setOperator(op);
    String loadType = WBMapHelper.getStringProperty(op, "LOADING_TYPE");
    // An unsupported handler ends the run after printing, without preparing or generating
    // anything.
    if (!target.isHandlerSupported(HANDLER, 3))
    {
      System.out.println(loadType + " is not supported");
      return;
    }
    // A new assembler for each run, so its results hold only this run's output.
    WBMappingGeneratorAssembler assembler = new WBMappingGeneratorAssembler("TYPE_PLSQL_CODEGEN");
    target.prepareOutputContext(HANDLER, new WBGenerationContext[] {upstream}, assembler, log);
    // DML statements are printed as SQL, and assembly contexts as their pre-batch (true) and
    // post-batch (false) steps; other result kinds are ignored.
    ArrayList results = assembler.getResults(HANDLER);
    for (int i = 0; i < results.size(); i++)
    {
      Object result = results.get(i);
      if (result instanceof SqlDmlStatement)
        System.out.println("Target " + loadType + ":\n  " + ((SqlDmlStatement) result).toSQL());
      else if (result instanceof PlsAssemblyContext)
        System.out.println("Pre-batch steps:\n" + ((PlsAssemblyContext) result).toSQL(true) + "Post-batch steps:\n" + ((PlsAssemblyContext) result).toSQL(false));
    }
  }
}
