/*
 * Lazily opens one JDBC connection and caches it on a single shared instance. The first
 * getConnection call runs makeConnection, which reads the bootstrap properties file (built from
 * the SERVER_DIR environment value unless setBootstrapProperties named another file), chooses the
 * Oracle or DB2 driver and URL from the database type, decrypts the password and connects.
 * closeConnection closes and clears the cached connection, so the next getConnection reconnects.
 * setBootstrapProperties only takes effect on the next connect, so it must be called before the
 * first getConnection or after a close.
 */
package norvora.utility.dependencymanager;

import norvora.util.security.EncryptionUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DependentCheckDatabaseConnection {

  protected Connection connection = null;

  /**
   * Eagerly created and returned by getInstance, so all callers share one connection field.
   */
  protected static final DependentCheckDatabaseConnection instance = new DependentCheckDatabaseConnection();

  protected String bootstrapPropertiesFile = null;

  public final static DependentCheckDatabaseConnection getInstance() {

    return instance;
  }

  public synchronized void closeConnection() throws SQLException {

    if (connection != null) {
      connection.close();
      connection = null;
    }
  }

  public String getBootstrapFile() {

    if (bootstrapPropertiesFile == null) {
      String serverDir = System
        .getenv(DependentCheckConstants.SERVER_DIR);
      // The path is cached after the first computation, so later changes to SERVER_DIR are ignored
      // until setBootstrapProperties replaces it.
      bootstrapPropertiesFile = serverDir + DependentCheckConstants.PROJECT_PROP
        + DependentCheckConstants.BOOTSTRAP_PROP;
    }
    return bootstrapPropertiesFile;
  }

  public Properties getBootstrapProperties() throws IOException {

    Properties bootstrapProperties = new Properties();

    if (bootstrapPropertiesFile == null) {
      String serverDir = System
        .getenv(DependentCheckConstants.SERVER_DIR);
      bootstrapPropertiesFile = serverDir + DependentCheckConstants.PROJECT_PROP
        + DependentCheckConstants.BOOTSTRAP_PROP;
    }
    // The file is read afresh on each call, though makeConnection only calls this while no
    // connection is cached.
    try (FileInputStream in = new FileInputStream(bootstrapPropertiesFile)) {
      bootstrapProperties.load(in);
    }

    return bootstrapProperties;

  }

  public synchronized void setBootstrapProperties(String fileName) {

    bootstrapPropertiesFile = fileName;
  }

  protected synchronized void makeConnection() throws SQLException,
      ClassNotFoundException, IOException {

    if (connection == null) {

      Properties bootstrapProperties = getBootstrapProperties();

      // location of driver depends on database
      Class.forName(DependentCheckConstants.ORACLE.equalsIgnoreCase(bootstrapProperties.getProperty(DependentCheckConstants.DB_TYPE))
          ? DependentCheckConstants.ORACLE_DRIVER
          : DependentCheckConstants.DB2_DRIVER);

      String server = bootstrapProperties.getProperty(DependentCheckConstants.SERVER_NAME);
      String port = bootstrapProperties.getProperty(DependentCheckConstants.SERVER_PORT);
      String dbname = bootstrapProperties.getProperty(DependentCheckConstants.DB_NAME);

      String url =
        DependentCheckConstants.ORACLE.equalsIgnoreCase(bootstrapProperties.getProperty(DependentCheckConstants.DB_TYPE))
            ? "jdbc:oracle:thin:@" + server + ":" + port + ":" + dbname
            : "jdbc:db2://" + server + ":" + port + "/" + dbname;
      
      String userName = bootstrapProperties.getProperty(DependentCheckConstants.DB_USER);

      String password = null;

      try {

        // If decryption throws, the stack trace is printed and the connect attempt goes ahead with
        // a null password.
        password = EncryptionUtil.decryptDBPassword(bootstrapProperties.getProperty(DependentCheckConstants.DB_PASSWORD));

      } catch (Exception e) {

        e.printStackTrace();
      }

      System.out.println("Using url: " + url);
      connection = DriverManager.getConnection(url, userName, password);

      if (connection == null) {

        System.out.println("Connection is null");
      }
    } // End Of If
  }

  /**
   * The unsynchronized null check is rechecked inside makeConnection. An IOException while reading
   * the bootstrap file is rethrown as an SQLException.
   */
  public Connection getConnection() throws SQLException,
      ClassNotFoundException {

    if (connection == null) {
      try {
        makeConnection();
      } catch (IOException e) {
        throw new SQLException("Unable to read " + bootstrapPropertiesFile, e);
      }
    }

    return connection;
  }

  /**
   * Replaces the cached connection without closing the previous one; any non-null value is
   * returned by getConnection without reading a bootstrap file.
   */
  public void setConnection(Connection c) {

    connection = c;
  }
}
