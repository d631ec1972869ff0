/*
 * Shared constants: names of system properties, environment variables and bootstrap keys, database
 * type codes, JDBC driver class names, and fixed strings for XML output and command-line handling.
 * DependentCheckDatabaseConnection builds the bootstrap file path from SERVER_DIR, PROJECT_PROP
 * and BOOTSTRAP_PROP, and reads its connection settings through the norvora.db keys.
 */
package norvora.utility.dependencymanager;

public class DependentCheckConstants {

  /**
   * Evaluated once at class load; verbose unless the ctxextract.verbose system property is set to
   * something other than true (case-insensitive), so an unset property means verbose.
   */
  public static final boolean IsVerbose = System.getProperty(
      "ctxextract.verbose", "true").equalsIgnoreCase("true");

  public static final String ENCODING = "UTF-8";

  /**
   * Built from ENCODING, so changing the encoding also changes the declared header.
   */
  public static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\""
      + ENCODING + "\"?>";

  public static final char ENDLINE = '\n';

  public static final String CODETABLES = "codetables";

  public static final String PACKAGE = "package";

  public static final char SPACE = ' ';

  public static final String TRUE = "1";

  public static final String ENABLED = "ENABLED";

  public static final String DISABLED = "DISABLED";

  public static final String SERVER_DIR = "SERVER_DIR";

  public static final String BOOTSTRAP_PROP = "Bootstrap.properties";

  public static final String PROJECT_PROP = "/project/properties/";

  public static final String DB_TYPE = "norvora.db.type";

  public static final String DB_NAME = "norvora.db.name";

  public static final String SERVER_NAME = "norvora.db.servername";

  public static final String SERVER_PORT = "norvora.db.serverport";

  public static final String DB_PASSWORD = "norvora.db.password";

  public static final String DB_USER = "norvora.db.username";

  /**
   * Compared case-insensitively with the norvora.db.type bootstrap value; any other value,
   * including a missing one, selects the DB2 driver and URL form.
   */
  public static final String ORACLE = "ORA";

  public static final String DB2 = "DB2";
  
  public static final String H2 = "H2";

  public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

  public static final String DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver";
  
  public static final String H2_DRIVER = "jdbc:h2:tcp://localhost/file:D:/Exclude/H2/orcl;";

  public static final String CommandLineUsage = "usage: <codetable name> <optional  bootstrap=<full path>>";

  public static final String CommandLineStart = "Starting codetable extraction at:";

  public static final String BOOTSTRAP = "bootstrap";

  public static final String LISTCODETABLES = "listCodetables";

  public static final String LISTCODETABLEHIER = "listCodetableHier";

  public static final String DOUBLEQUOTE = "\"";

  public static final String CTX_SUFFIX = ".ctx";

  public static final String OUTPUT = "out=";

  public static final String CTX_PREFIX = "CT_";

  public static final String DEFAULT_OUT = "/build/ctxextract";

  public static final String EXTRACT_HIER = "hierarchy";

}
