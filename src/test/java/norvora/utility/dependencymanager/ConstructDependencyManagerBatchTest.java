/*
 * Writes the batch script with ConstructDependencyManagerBatch.main, using the properties file
 * named by the CONFIG system property, and parses the result. Each parallel block is flattened
 * into a short string of called target suffixes, parameters and sleeps. A missing config file must
 * raise IOException.
 */
package norvora.utility.dependencymanager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writing DependencyManagerBatch.xml from the settings file and the dependent type code table.
 */
public class ConstructDependencyManagerBatchTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void clearConfig() {

    // Clearing CONFIG keeps this setting from reaching other tests that call main.
    System.clearProperty("CONFIG");
  }

  @Test
  public void writesStreamsAndChunkerForEveryDependentType() throws Exception {

    File conf = folder.newFile("batch.properties");
    // With threads=3, DPT1 gets streams 1 and 2 plus a chunker. The DPT2 override of 4 gives it
    // three streams plus a chunker.
    Files.writeString(conf.toPath(), "batch.default.threads=3\nbatch.DPT2.threads=4\n");
    System.setProperty("CONFIG", conf.getPath());

    ConstructDependencyManagerBatch.main(new String[0]);

    NodeList blocks = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new File("DependencyManagerBatch.xml")).getElementsByTagName("parallel");
    // The TABLENAME field is not a dependent type, so only DPT1 and DPT2 have a block.
    assertEquals(2, blocks.getLength());
    // A numbered sleep falls only between consecutive streams, so n streams give sleeps 1 to n-1.
    assertEquals("Stream DPT1 1 sleep 1 Stream DPT1 2 Chunker DPT1", describe(blocks.item(0)));
    assertEquals("Stream DPT2 1 sleep 1 Stream DPT2 2 sleep 2 Stream DPT2 3 Chunker DPT2",
      describe(blocks.item(1)));
  }

  @Test(expected = IOException.class)
  public void missingConfigFileFails() throws IOException {

    // The path points inside the temporary folder but the file is never created.
    System.setProperty("CONFIG", new File(folder.getRoot(), "missing.properties").getPath());
    ConstructDependencyManagerBatch.main(new String[0]);
  }

  /**
   * Lists the calls, their parameters and the sleeps of a parallel block in document order.
   */
  private static String describe(Object block) {

    StringBuilder calls = new StringBuilder();
    // "*" returns every descendant element in document order, so nested params follow their
    // antcall.
    NodeList elements = ((Element) block).getElementsByTagName("*");
    for (int i = 0; i < elements.getLength(); i++) {
      Element e = (Element) elements.item(i);
      if (e.getTagName().equals("antcall")) {
        // Stripping the common prefix leaves "Stream" or "Chunker". For example, a
        // runRecalculateStream call with params DPT1 and 1 becomes " Stream DPT1 1".
        calls.append(' ').append(
          e.getAttribute("target").replace("DependencyManagerBatchBase.runRecalculate", ""));
      } else if (e.getTagName().equals("param")) {
        calls.append(' ').append(e.getAttribute("value"));
      } else if (e.getTagName().equals("sleep")) {
        calls.append(" sleep ").append(e.getAttribute("seconds"));
      }
    }
    // Trimming drops the leading space added before the first entry.
    return calls.toString().trim();
  }
}
