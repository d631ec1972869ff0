package oracle.jdbc.driver;

import h2bridge.H2BridgeDriver;

/**
 * Stand-in for the Oracle database and its JDBC driver: takes jdbc:oracle:thin:@server:port:name
 * and connects to the H2 TCP server at that address in H2's Oracle mode.
 */
public class OracleDriver extends H2BridgeDriver {

  static {
    register(new OracleDriver());
  }

  public OracleDriver() {

    // This takes only the host:port:SID form, unlike Oracle's driver, which also accepts
    // "@//host:port/service".
    super("jdbc:oracle:thin:@([^:]+):(\\d+):([^;:/]+)", "Oracle");
  }
}
