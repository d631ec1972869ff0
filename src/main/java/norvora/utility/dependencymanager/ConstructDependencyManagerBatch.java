package norvora.utility.dependencymanager;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 *
 * Utility to construct the ant file for running the DependencyManagerBatch Recalculate process.
 * 
 *
 */
public class ConstructDependencyManagerBatch {

  protected String configFile = System.getProperty("CONFIG",
      "./conf/DependencyManagerBatch.properties");

  /**
   * main method to execute the utility to generate the ant target. This method
   * generates the Ant Target based on the configuration parameters provided.
   * If a  batch.DEPENDENT_TYPE.threads is configured for any of the Dependent Type, then that parameter is used to get the
   * number of threads for executing the corresponding process. Otherwise, the default number of threads is used.
   *
   * @param args Command line Parameters
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {

    ConstructDependencyManagerBatch batchConstructor =
      new ConstructDependencyManagerBatch();
    Properties prop = batchConstructor.getConfProperties();
    batchConstructor.createAntScript(prop);
  }

  /**
   * This method loads the DependencyManagerBatch Config file.
   *
   * If a type has no thread count configured, batch.default.threads is used, which defaults to 3.
   *
   * This properties files acts as an input to get the required number of threads per type.
   *
   * @return Properties
   * @throws IOException
   */
  protected Properties getConfProperties() throws IOException {

    Properties prop = new Properties();
    try (FileInputStream in = new FileInputStream(configFile)) {
      prop.load(in);
    }
    return prop;
  }

  /**
   * This method generates the Ant Script based on the properties and the dependent type codetable class.
   *
   * The class norvora.dependency.codetable.DEPENDENT_TYPE is used to get all the dependency types and then each dependency type is processed and added to Ant File.
   *
   * Based on the type and the config file properties, it calculates the threads per dependency and prepares the Ant Call statements.
   *
   * @param prop
   * @throws IOException
   */
  protected void createAntScript(Properties prop) throws IOException {

    log("Creating Ant Script : DependencyManagerBatch.xml");
    BufferedWriter bw =
      new BufferedWriter(new FileWriter("DependencyManagerBatch.xml"));
    StringBuffer data = new StringBuffer();

    String threads = prop.getProperty("batch.default.threads", "3");

    // First Line of the file declares Xml Header
    data.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n"); //$NON-NLS-1$
    data.append(
      "<project default=\"DependencyManagerBatchBase.main\"  name=\"DependencyManagerBatch\">") //$NON-NLS-1$
      .append("\n\n"); //$NON-NLS-1$
    data.append("\t<import file=\"DependencyManagerBatchBase.xml\"/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

    try {

      Field[] fields =
        Class.forName("norvora.dependency.codetable.DEPENDENT_TYPE").getDeclaredFields(); //$NON-NLS-1$

      data.append("\t<target name=\"runRecalculate\">").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      String process = null;
      // Starts at 1, so the first declared field is never processed.
      for (int i = 1; i < fields.length; i++) {

        // get(null) reads a static value; an instance field or a non-String value throws, and that
        // exception ends the loop through the generic catch.
        process = (String) fields[i].get(null);

        // The TABLENAME field names the code table and is not a dependent type.
        if (process != null && !process.equalsIgnoreCase("TABLENAME")) { //$NON-NLS-1$

          // A per-type setting overrides the default, e.g. batch.X.threads=4 produces streams 1 to
          // 3 plus the chunker.
          int totalThreads =
            Integer.parseInt(prop.getProperty("batch." + process + ".threads", //$NON-NLS-1$ //$NON-NLS-2$
              threads));
          data.append("\t\t<echo message=\"Processing Dependency : " + process//$NON-NLS-1$
            + "\"/>").append("\n");//$NON-NLS-1$//$NON-NLS-2$

          // Process distribution
          data.append("\t\t<parallel failonany=\"false\" timeout=\"3600000\">")//$NON-NLS-1$
            .append("\n"); //$NON-NLS-1$

          // The count starts at 1, so totalThreads N gives N-1 stream calls; the chunker takes the
          // last slot. With N of 1 or less, only the chunker runs.
          for (int streamNo = 1; streamNo < totalThreads; streamNo++) {

            // Stream 1 starts at once. Stream k waits k-1 seconds inside a sequential block, so
            // the streams do not all start together.
            if (streamNo != 1) {

              // Stagger the start of later streams
              data.append("\t\t\t<sequential>").append("\n");//$NON-NLS-2$ //$NON-NLS-1$
              data.append(
                "\t\t\t<sleep seconds=\"" + (streamNo - 1) + "\"/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            data.append(
              "\t\t\t<antcall target=\"DependencyManagerBatchBase.runRecalculateStream\">") //$NON-NLS-1$
              .append("\n");//$NON-NLS-1$

            data.append(
              "\t\t\t\t<param name=\"dependentType\" value=\"" + process + "\"/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

            data.append("\t\t\t\t<param name=\"streamNo\" value=\"" + streamNo + //$NON-NLS-1$
              "\"/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

            data.append("\t\t\t</antcall>").append("\n");//$NON-NLS-1$//$NON-NLS-2$

            if (streamNo != 1) {
              data.append("\t\t\t</sequential>").append("\n");//$NON-NLS-1$//$NON-NLS-2$
            }
          }

          // The chunker runs in the same parallel block as the streams, so all of them start
          // together.
          data.append(
            "\t\t\t<antcall target=\"DependencyManagerBatchBase.runRecalculateChunker\">") //$NON-NLS-1$
            .append("\n");//$NON-NLS-1$
          data.append(
            "\t\t\t\t<param name=\"dependentType\" value=\"" + process + "\"/>").append("\n");//$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$
          data.append("\t\t\t</antcall>").append("\n");//$NON-NLS-1$//$NON-NLS-2$
          // Timeout is in milliseconds, here one hour; failonany=false lets the other tasks go on
          // when one of them fails.
          data.append("\t\t</parallel>").append("\n");//$NON-NLS-1$//$NON-NLS-2$

        } // End Of IF
      } // End Of For

    } catch (ClassNotFoundException e) {

      // Even after an error the closing tags are still written, so the file is well-formed XML but
      // may have an empty or partial target.
      System.out.println("Unable to locate codetable classfile"); //$NON-NLS-1$
      e.printStackTrace();

    } catch (Exception e) {

      System.out.println("Error while writing batch file"); //$NON-NLS-1$
      e.printStackTrace();
    }

    data.append("\t</target>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

    // Append the end
    data.append("</project>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

    // The writer is not closed if write throws.
    bw.write(data.toString());
    bw.flush();
    bw.close();
    log("Ant Script Written");
  }

  protected void log(String message) {

    System.out.println(message);
  }
}
