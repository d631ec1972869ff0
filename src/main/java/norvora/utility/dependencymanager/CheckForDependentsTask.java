package norvora.utility.dependencymanager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 *
 * Ant task that sets the hasNoDependents property when the open precedent
 * change set has no dependents.
 *
 */

public final class CheckForDependentsTask extends Task {

  /**
   * Errors are printed and never rethrown, so the build does not fail; hasNoDependents is just
   * left unset.
   */
  @Override
  public final void execute() {

    try {
      checkForDependents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Counts the dependents of the modified precedents and sets the project
   * property hasNoDependents when there are none.
   * 
   * @throws Exception
   */
  public void checkForDependents() throws Exception {

    Project project = getProject();
    // Check if there are dependents for the modified precedents
    long dependentCount = 0;
    // On a SQL or IO failure the count stays 0 but the property is not set, because the exception
    // skips the check.
    try {
      dependentCount = getDependentCount();
      //If no dependents for modified precedents
      //set the project property hasNoDependents
      if (dependentCount == 0) {
        // Ant properties are immutable, so this has no effect if hasNoDependents was already
        // defined.
        project.setProperty("hasNoDependents", "true");
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Counts the distinct dependents of the items in the open precedent change set.
   *
   * @return int
   * @throws IOException
   * @throws SQLException
   * @throws ClassNotFoundException
   */
  protected int getDependentCount()
    throws Exception {

    Connection con = null;
    ResultSet rs;
    int dependentCount = 0;
    DependentCheckDatabaseConnection dbCon = null;
    try {
      dbCon = DependentCheckDatabaseConnection.getInstance();
      con = dbCon.getConnection();
      // Now retrieve the PrecedentChangeSetIdentifier
      String precedentChangeSetId = getPrecedentChangeSetIdentifier(con);
      //Execute query to get the dependent items count
      String sql =
        "SELECT COUNT (DISTINCT Dependency.dependentID) FROM Dependency INNER JOIN PrecedentChangeItem ON Dependency.precedentType = PrecedentChangeItem. precedentType AND Dependency.precedentID = PrecedentChangeItem.precedentID WHERE  PrecedentChangeItem.precedentChangeSetID = "
          + precedentChangeSetId;

      // Only the first row is read; COUNT with no GROUP BY always returns exactly one row, 0 when
      // nothing matches.
      rs = con.createStatement().executeQuery(sql);
      rs.next();
      dependentCount = rs.getInt(1);
      System.out.println("Number of dependents :" + dependentCount);
    } finally {
      // The connection is shared through the singleton, so closing it here also closes it for any
      // other caller.
      if (dbCon != null) {
        dbCon.closeConnection();
      }
    }
    return dependentCount;

  }

  /**
   * Returns the change set ID of the first OPEN row in precedentchangesetbatchctrl; any other OPEN
   * rows are ignored.
   */
  protected String getPrecedentChangeSetIdentifier(Connection con)
    throws SQLException, IOException {

    ResultSet rs;
    String precedentChangeSetId = "";

    rs =
      con.createStatement()
        .executeQuery(
          "SELECT precedentChangeSetID FROM precedentchangesetbatchctrl WHERE  status='OPEN'");
    // If no row is OPEN, rs.next() returns false and getString throws SQLException.
    rs.next();
    precedentChangeSetId = rs.getString(1);
    System.out.println("PrecedenChangeSetId :" + precedentChangeSetId);
    return precedentChangeSetId;
  }

}
