/*
 * Checks CheckForDependentsTask, both directly and through the Ant batch script, against an H2 TCP
 * server started once for the class. Before each test, the server is reloaded from the sample SQL
 * and the shared connection singleton is pointed back at a DB2-type bootstrap file. Tests then
 * change rows with sql() or switch the bootstrap type, build a fresh task or Ant project, and read
 * either the hasNoDependents property or Ant's captured log.
 */
package norvora.utility.dependencymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.MagicNames;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dependent check against the stubs/ sample in an H2 TCP server on a free localhost port, and
 * the written script run with DependencyManagerBatchBase.xml through Ant.
 */
public class CheckForDependentsTaskTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static Server server;

  @BeforeClass
  public static void startServer() throws Exception {

    // Port 0 lets the server pick a free port, which later calls read through getPort().
    // -ifNotExists lets a remote client create the dmbatch database inside the temporary folder.
    server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
      folder.getRoot().getPath()).start();
  }

  @AfterClass
  public static void stopServer() {

    server.stop();
  }

  @Before
  public void loadSample() throws Exception {

    // Fails on the first script error, because continueOnError is false.
    RunScript.execute(url(), "dmbatch", "dmbatch", "stubs/sample.sql", StandardCharsets.UTF_8,
      false);
    // Resetting to DB2 here matters because the Oracle test leaves the shared connection on ORA.
    useBootstrap("DB2");
  }

  @Test
  public void leavesPropertyUnsetWhenOpenSetHasDependents() throws Exception {

    CheckForDependentsTask task = newTask();
    // 501 is reached twice and only change set 2 is OPEN.
    assertEquals(2, task.getDependentCount());
    // With dependents in the OPEN set, execute must not define the property at all, so null is
    // expected rather than "false".
    task.execute();
    assertNull(task.getProject().getProperty("hasNoDependents"));
  }

  @Test
  public void setsPropertyWhenOpenSetHasNoDependents() throws Exception {

    // Removing every item of change set 2 leaves the OPEN set with no dependents.
    sql("DELETE FROM PrecedentChangeItem WHERE precedentChangeSetID = 2");
    CheckForDependentsTask task = newTask();
    task.execute();
    assertEquals("true", task.getProject().getProperty("hasNoDependents"));
  }

  @Test
  public void leavesPropertyUnsetWithoutOpenSet() throws Exception {

    // With no OPEN control row, the property stays unset even though the sample still has
    // dependents.
    sql("UPDATE precedentchangesetbatchctrl SET status = 'CLOSED'");
    CheckForDependentsTask task = newTask();
    task.execute();
    assertNull(task.getProject().getProperty("hasNoDependents"));
  }

  @Test
  public void oracleTypeConnectsThroughOracleDriver() throws Exception {

    useBootstrap("ORA");
    // Uses the same sample and expects the same count as the DB2 case; only the bootstrap's
    // database type differs.
    assertEquals(2, newTask().getDependentCount());
  }

  @Test
  public void runsRecalculateOnlyWhenThereAreDependents() throws Exception {

    // Writes DependencyManagerBatch.xml in the working directory, where runBatch reads it.
    ConstructDependencyManagerBatch.main(new String[0]);

    String log = runBatch();
    for (String type : new String[] { "DPT1", "DPT2" }) {
      assertTrue(log, log.contains("Recalculate stream 1 of dependent type " + type));
      assertTrue(log, log.contains("Recalculate stream 2 of dependent type " + type));
      assertTrue(log, log.contains("Recalculate chunker of dependent type " + type));
    }

    // After this delete, the checkForDependents target still runs, but no runRecalculate target
    // and no recalculate message appear.
    sql("DELETE FROM PrecedentChangeItem WHERE precedentChangeSetID = 2");
    log = runBatch();
    assertTrue(log, log.contains("checkForDependents:"));
    assertFalse(log, log.contains("runRecalculate:"));
    assertFalse(log, log.contains("Recalculate"));
  }

  private static String url() {

    // H2BridgeDriver rewrites DB2 and Oracle URLs into this same form, with a MODE suffix added.
    return "jdbc:h2:tcp://localhost:" + server.getPort() + "/dmbatch";
  }

  private static void sql(String statement) throws Exception {

    try (Connection con = DriverManager.getConnection(url(), "dmbatch", "dmbatch")) {
      con.createStatement().executeUpdate(statement);
    }
  }

  /**
   * Writes a bootstrap file for the test server and points the shared connection at it.
   */
  private static void useBootstrap(String type) throws Exception {

    File bootstrap = new File(folder.getRoot(), "Bootstrap.properties");
    Files.writeString(bootstrap.toPath(), "norvora.db.type=" + type
      + "\nnorvora.db.servername=localhost\nnorvora.db.serverport=" + server.getPort()
      + "\nnorvora.db.name=dmbatch\nnorvora.db.username=dmbatch\nnorvora.db.password="
      + Base64.getEncoder().encodeToString("dmbatch".getBytes(StandardCharsets.UTF_8)) + "\n");
    // The connection is a shared singleton, so this setting outlives the test and must be
    // rewritten before each one.
    DependentCheckDatabaseConnection.getInstance().setBootstrapProperties(bootstrap.getPath());
  }

  private static CheckForDependentsTask newTask() {

    Project project = new Project();
    project.init();
    // The task needs an initialised project so it can set properties that the test reads back
    // through getProject().
    CheckForDependentsTask task = new CheckForDependentsTask();
    task.setProject(project);
    return task;
  }

  /**
   * Runs the default target of the written DependencyManagerBatch.xml and returns Ant's log.
   */
  private static String runBatch() {

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DefaultLogger logger = new DefaultLogger();
    // Both streams write to the one buffer with autoflush on, so errors also show up in the
    // returned text.
    logger.setOutputPrintStream(new PrintStream(out, true));
    logger.setErrorPrintStream(new PrintStream(out, true));
    // At INFO level, DefaultLogger prints each target name as "name:", which the batch test looks
    // for.
    logger.setMessageOutputLevel(Project.MSG_INFO);
    Project project = new Project();
    project.addBuildListener(logger);
    File script = new File("DependencyManagerBatch.xml").getAbsoluteFile();
    // Ant's launcher normally sets ant.file itself; here it is set before init and parsing so the
    // script knows its own location.
    project.setUserProperty(MagicNames.ANT_FILE, script.getPath());
    project.init();
    ProjectHelper.configureProject(project, script);
    project.executeTarget(project.getDefaultTarget());
    return out.toString();
  }
}
