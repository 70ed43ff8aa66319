/*
 * Converts a small org file to textile through convert.main, and checks that a missing input stops
 * with an error.
 */
package org

import java.nio.file.{Files, Path}
import org.junit.Test
import org.junit.Assert._
import scala.collection.JavaConverters._

class ConvertTest {
  def write(dir: Path, name: String, lines: String*) = {
    val f = dir.resolve(name)
    Files.write(f, lines.asJava)
    f.toString
  }

  @Test def orgFileBecomesTextile(): Unit = {
    val dir = Files.createTempDirectory("org")
    val in = write(dir, "notes.org", "* Notes", "Intro.", "** Steps", "1. one", "   1. nested", "2. two",
      "- item", "  - sub", "$ ls -la", "$ echo done", "After.", "| a | b |", "|---+---|", "| 1 | 2 |",
      "#+BEGIN_EXAMPLE", "ex", "#+END_EXAMPLE", "#+BEGIN_SRC", "val x = 1", "#+END_SRC")
    val out = dir.resolve("notes.textile")
    convert.main(Array("-in", in, "-out", out.toString))
    // Headings become hN with a blank line after, lists become # or *, with depth shown by
    // repeating them, and "$" lines are grouped in one pre block. The table separator row is
    // dropped, example blocks become pre, and src blocks become pre with code.
    assertEquals(List("{{>toc}}", "", "h1. Notes", "", "Intro.", "h2. Steps", "", "# one", "## nested", "# two",
      "* item", "** sub", "", "<pre>", "$ ls -la", "$ echo done", "</pre>", "After.", "| a | b |", "| 1 | 2 |",
      "<pre>", "ex", "</pre>", "<pre><code>", "val x = 1", "</code></pre>"), Files.readAllLines(out).asScala.toList)
  }

  @Test def missingInputStops(): Unit = {
    // An input that can't be opened is reported as an AssertionError naming the path.
    try { convert.main(Array("-in", "/nonexistent/x.org")); fail() }
    catch { case e: AssertionError => assertTrue(e.getMessage.contains("ERROR: Unable to open /nonexistent/x.org for reading")) }
  }
}
