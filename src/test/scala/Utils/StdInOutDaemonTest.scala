/*
 * Runs cat under StdInOutDaemon, checking that each line sent is echoed back in spite of stderr
 * output and that shutdown succeeds.
 */
package Utils

import org.junit.Test
import org.junit.Assert._

class StdInOutDaemonTest {
  @Test def answersEachLine(): Unit = {
    val d = new StdInOutDaemon(Array("sh", "-c", "echo noise >&2; cat"))
    for (w <- Seq("one", "two")) {
      d.streamToProcess.println(w)
      assertEquals(w, d.sourceFromProcess.readLine)
    }
    assertTrue(d.shutdown())
  }
}
