/*
 * Checks that runProcess gives back the shell command's exit status and prints its output lines
 * through Console.
 */
package Utils

import org.junit.Test
import org.junit.Assert._

class ComposableMioTest {
  @Test def runProcessPrintsLinesGivesExitStatus(): Unit = {
    val p = new Processor with Composable[String, String] {
      val log = new Log
      val tmpdir = Arg("/tmp")
      def doit(s: String) = s
    }
    assertEquals(0, p.runProcess("true"))
    assertEquals(1, p.runProcess("false"))
    val out = new java.io.ByteArrayOutputStream
    // Console.withOut catches the printed lines, so both lines of the printf output can be
    // compared exactly.
    Console.withOut(out)(p.runProcess("printf a\\nb\\n"))
    assertEquals("a\nb\n", out.toString)
  }
}
