/*
 * Drives PipeREPL through an interactive REPL, a -e expression and a script file, and checks that
 * the pipe context (such as liftC) is visible in each.
 */
package Utils

import java.io.{File, BufferedReader, StringReader, StringWriter, PrintWriter, ByteArrayOutputStream, PrintStream}
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._
import scala.tools.nsc.GenericRunnerSettings

class PipeREPLTest {
  /**
   * This lock is relative to the working folder, and the script context creates it.
   */
  val lock = new File(".running.script")

  /** Runs body with standard output captured (scripts run in their own class loader), then
   * removes the context's run lock */
  def run(body: => Boolean): String = {
    assertFalse(lock.exists)
    val (buf, sysOut) = (new ByteArrayOutputStream, System.out)
    // System.out is swapped as well as Console, since scripts run in their own class loader.
    System.setOut(new PrintStream(buf, true))
    // The lock is deleted in finally so the next test's assertFalse holds, even after a failure.
    try assertTrue(Console.withOut(System.out)(body)) finally { System.setOut(sysOut); lock.delete() }
    buf.toString
  }

  def file(text: String) = {
    val f = Files.createTempDirectory("repl").resolve("f.scala")
    Files.write(f, text.getBytes).toString
  }

  @Test def replLoadsDashIThenRunsLinesWithContext(): Unit = {
    val settings = new GenericRunnerSettings(println(_))
    // usejavacp lets the interpreter see the test classpath, where liftC and the context live.
    settings.usejavacp.value = true
    // The pasted file defines g = "b" before any input line, so the line below can use it.
    settings.pastefiles.value = List(file("val g = \"b\""))
    val in = new BufferedReader(new StringReader("liftC((s: String) => s.toUpperCase)(List(\"a\", g))\n:quit\n"))
    val out = new StringWriter
    run(new REPL(Some(in), new PrintWriter(out), PipeREPL.inits).process(settings))
    assertTrue(out.toString, out.toString.contains("List(A, B)"))
  }

  @Test def dashE(): Unit =
    assertTrue(run(PipeREPL.process(Array("-usejavacp", "-nc", "-e", "println(6*7)"))).contains("42"))

  @Test def scriptUsesContext(): Unit = {
    val script = file("println(liftC((s: String) => s * 2)(List(args(0))))")
    // args(0) is "ab", and s * 2 repeats it to "abab".
    assertTrue(run(PipeREPL.process(Array("-usejavacp", "-nc", script, "ab"))).contains("List(abab)"))
  }
}
