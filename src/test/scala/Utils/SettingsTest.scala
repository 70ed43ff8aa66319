/*
 * Checks ArgHandler parameter parsing from the command line and from config files, the run lock of
 * RunLockGenerator, and the list diff of UnitTester. The parameters read and write the mutable
 * fields a, b and n through getter and setter closures.
 */
package Utils

import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class SettingsTest {
  /**
   * JUnit makes a new instance for each test, so these start fresh every time.
   */
  var (a, b, n) = ("x", "y", 1)

  def handler = new ArgHandler {
    val program = "settings-test"
    // "name" is in both sections, so an unqualified -name sets both a and b.
    config += "First Section" -> Params("name" -> new Arg(() => a, (v: String) => a = v, "a name"), "count" -> new Arg(() => n, (v: Int) => n = v, "a count"))
    config += "Second Section" -> Params("name" -> new Arg(() => b, (v: String) => b = v, "another name"))
  }

  @Test def argumentsSetParametersAndLeaveTheRest(): Unit = {
    val h = handler
    // "rest" is not a parameter, so it is returned. The section-qualified name, with spaces as
    // underscores, then sets only b to "second".
    assertArrayEquals(Array[AnyRef]("rest"), h.parseArgs(Array("-name", "both", "rest", "-Second_Section:name", "second")).asInstanceOf[Array[AnyRef]])
    assertEquals(("both", "second"), (a, b))
  }

  @Test def settingsFileWrittenIsReadBack(): Unit = {
    val fn = Files.createTempFile("settings", ".cfg").toString
    n = 7; a = "from file"; b = "other"
    // Writes the current values, 7, "from file" and "other", so that reading them back after the
    // reset proves each one is restored.
    handler.config.write(fn)
    n = 1; a = "x"; b = "y"
    handler.parseArgs(Array("-config", fn))
    assertEquals(("from file", "other", 7), (a, b, n))
  }

  @Test def commentsAndQualifiedNamesInAFile(): Unit = {
    val fn = Files.createTempFile("settings", ".cfg")
    // "\#" keeps a literal "#", while an unescaped "#" starts a comment, so name reads "costs #
    // 5". A lone "#" line is skipped.
    Files.write(fn, "[First Section]\n#\nname: costs \\# 5 # not $5\n".getBytes)
    // The double-colon qualified form is accepted too, and it sets count to 3.
    handler.parseArgs(Array("-config", fn.toString, "-First_Section::count", "3"))
    assertEquals(("costs # 5", 3), (a, n))
  }

  @Test def unknownNameOrWrongTypeStops(): Unit = {
    try { handler.parseArgs(Array("-nosuch", "1")); fail() }
    catch { case e: AssertionError => assertTrue(e.getMessage.contains("Can't find parameter: nosuch")) }
    try { handler.parseArgs(Array("-count", "many")); fail() }
    catch { case e: Fatal => assertTrue(e.getMessage.contains("Can't convert (many) to parameter (count, type: int)")) }
  }

  @Test def secondStartIsRefusedWhileTheLockExists(): Unit = {
    val dir = Files.createTempDirectory("lock").toString
    // Each call builds a new handler on the same tmpdir, so the second one sees the first one's
    // lock file.
    def locker = new RunLockGenerator { val program = "lock-test"; val log = new Log; tmpdir() = dir }
    val first = locker
    first.setupRunLock()
    try { locker.setupRunLock(); fail() }
    catch { case e: Fatal => assertEquals("Run lock: " + dir + "/.running.lock-test already exists!", e.getMessage) }
    first.closeRunLock()
    assertFalse(s2f(first.runLock).existe)
  }

  @Test def differListsOnlyTheChanges(): Unit = {
    val t = new UnitTester { val program = "differ" }
    import t._
    // The result is sorted by text because its order is not otherwise fixed. Dropping "b" and
    // adding "c" give one Delete and one Insert.
    assertEquals(List(Diff.Delete("b"), Diff.Insert("c")), toDiffer(List("a", "b")).compare(List("a", "c")).sortBy(_.toString))
    assertEquals(Nil, toDiffer(List("a")).compare(List("a")))
  }
}
