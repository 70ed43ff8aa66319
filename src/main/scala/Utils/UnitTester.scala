/*
 * Runs named test blocks: subclasses register them through test, which stores them unevaluated in
 * insertion order, and main runs them in that order after parsing arguments. Inside a block,
 * implicit conversions wrap an expression in a Producer, whose shouldBe throws TestFailure on
 * mismatch, or in a Differ. main counts passes, failures and fatals, logging to tlog.
 */
package Utils

import _root_.Utils.Diff._

import Arg._

import scala.collection.mutable
import scala.math._

abstract class UnitTester(val tests: mutable.LinkedHashMap[String, () => Any] = mutable.LinkedHashMap()) extends ArgHandler {
  config = config + ("Test Runner Settings" -> Params("log" -> Arg("", "Log to a file (or STDOUT if log is set to '')")))
  /**
   * Lazy, so the log setting is read only when main first logs, after parseArgs; an empty setting
   * passes null as the file name.
   */
  lazy val tlog: Log = new Log(if (config("Test Runner Settings", "log").s == "") null else config("Test Runner Settings", "log").s, true)

  /**
   * Reusing a name replaces the earlier block but keeps its original place in the run order.
   */
  def test[T](name: String)(block: => T): Unit = this.tests(name) = {
    () => block
  }

  class Producer[T](computation: => T) {
    def clean[X](a: X): String = a.toString.replaceAll("\\s+", " ")

    def shorten[X](a: X, max: Int = 35): String = {
      val s = clean(a)
      // Cuts to at most max characters, so a 50-character value yields its first 35 and shorter
      // values are kept whole.
      s.substring(0, min(max, s.length))
    }

    /**
     * The == default applies only when no implicit ResComparator[T, X] is in scope; two Strings
     * pick stringCompare.
     */
    def shouldBe[X](expected: X)(implicit compare: ResComparator[T, X] = new ResComparator[T, X] {
      def apply(t: T, x: X): Boolean = t == x
    }): Unit = {
      // evaluated at most once, and only when first needed
      lazy val resc: T = computation
      if (compare(resc, expected)) {
        tlog("MATCH", " + output [" + shorten(resc) + "...] matches expected result [" + shorten(expected) + "...]")
      } else {
        throw new TestFailure[Any](" - Mismatched results", expected, resc)
      }
    }
  }

  implicit def toProducer[T](c: => T): Producer[T] = new Producer(c)

  class Differ(source: => Iterable[String]) {
    /**
     * Equal entries are dropped, so an empty list means both sequences matched.
     */
    def compare(expected: Iterable[String]): List[DiffResult] = diff(source.toSeq, expected.toSeq).filter(x => !x.isInstanceOf[Equal]).toList
  }

  implicit def toDiffer(c: => Iterable[String]): Differ = new Differ(c)

  case class TestFailure[T](reason: String, expected: T, got: T) extends Exception {
    override def getMessage: String = "%s expected: %s, got: %s" % (reason, expected, got)
  }

  abstract class ResComparator[T, X] {
    def apply(t: T, x: X): Boolean
  }

  implicit object defaultCompare extends ResComparator[Any, Any] {
    def apply(t: Any, x: Any): Boolean = t == x
  }

  implicit object stringCompare extends ResComparator[String, String] {
    def apply(t: String, x: String): Boolean = t.toString == x
  }

  def main(args: Array[String]): Unit = {
    parseArgs(args) // parse arguments
    // Every fatal also increments failures, so fatals is a subset of failures.
    var (successes, failures, fatals) = (0, 0, 0)
    for ((name, block) <- tests) {
      tlog("BEGIN", "---------------------------------------------------------------------------")
      tlog("BEGIN", "Testing '" + name + "' ...")
      var ok = true
      try {
        block()
      }
      catch {
        // TestFailure must be caught before the Exception case, or assertion mismatches would be
        // logged as fatal.
        case e: TestFailure[_] =>
          tlog("FAIL", e.getMessage)
          failures += 1
          ok = false
        case e: Exception =>
          tlog("FATAL", "test '" + name + "' exited with an fatal exception")
          failures += 1
          fatals += 1
          ok = false
          e.printStackTrace(tlog)
        case e: Throwable =>
          tlog("FATAL", "Unknown (but throwable) error (" + e + ").  Aborting test")
          failures += 1
          fatals += 1
          ok = false
          e.printStackTrace(tlog)
      }
      if (ok) {
        tlog("SUCCESS", "'" + name + "' completed successfully")
        successes += 1
      }
      tlog("END", "")
    }

    tlog("UNIT", "----------------------")
    tlog("UNIT", "Unit testing complete.")
    tlog("UNIT", "----------------------")
    tlog("UNIT", "%4d tests PASSED", successes)
    tlog("UNIT", "%4d tests FAILED (of which %d were FATAL)", failures, fatals)
    // With 3 of 4 tests passing, 3 * 100f / 4 prints 75.00%.
    tlog("UNIT", "%4d total tests. Pass rate: %.2f%%", tests.keys.size, successes * 100f / tests.keys.size)
  }
}
