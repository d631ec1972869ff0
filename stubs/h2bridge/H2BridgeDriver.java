package h2bridge;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared part of the DB2 and Oracle driver stand-ins: accepts only one URL form, whose groups are
 * server, port and database name, and hands the connection on to an H2 TCP server at that address,
 * in the given compatibility mode.
 */
public abstract class H2BridgeDriver extends org.h2.Driver {

  private final Pattern urlPattern;

  private final String mode;

  protected H2BridgeDriver(String urlRegex, String mode) {

    this.urlPattern = Pattern.compile(urlRegex);
    this.mode = mode;
  }

  /**
   * Registers a driver with DriverManager, as loading a JDBC driver class is expected to.
   */
  protected static void register(H2BridgeDriver driver) {

    try {
      DriverManager.registerDriver(driver);
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {

    return url != null && urlPattern.matcher(url).matches();
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {

    if (!acceptsURL(url)) {
      return null;
    }
    Matcher m = urlPattern.matcher(url);
    m.matches();
    return super.connect("jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3)
      + ";MODE=" + mode, info);
  }
}
