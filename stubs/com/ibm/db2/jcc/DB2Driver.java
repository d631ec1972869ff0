package com.ibm.db2.jcc;

import h2bridge.H2BridgeDriver;

/**
 * Stand-in for the DB2 database and its JDBC driver: takes jdbc:db2://server:port/name and
 * connects to the H2 TCP server at that address in H2's DB2 mode.
 */
public class DB2Driver extends H2BridgeDriver {

  static {
    register(new DB2Driver());
  }

  public DB2Driver() {

    // Unlike the DB2 driver, this rejects URLs ending in ":property=value;" settings.
    super("jdbc:db2://([^:/]+):(\\d+)/([^;:/]+)", "DB2");
  }
}
