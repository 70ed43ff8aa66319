/*
 * Builds chains of processors and lifted functions with an InternalPipeSupport context, and checks
 * the order of steps and how parallel branches fan out.
 */
package Utils

import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._
import TCs._

class InternalPipeSupportTest {
  object pipes extends InternalPipeSupport {
    val program = "internal-pipes-test"
    implicit lazy val log = new Log
    tmpdir() = Files.createTempDirectory("pipes").toString
  }
  import pipes._
  val input = List("test")
  val (uc, l33t, t7) = ((s: String) => s.toUpperCase, (s: String) => s.replaceAll("e", "3"), (s: String) => s.replaceAll("[tT]", "7"))

  @Test def composableChainsRunLeftToRight(): Unit = {
    // Steps run left to right: "test" becomes "t3st", then "T3ST", then "73S7".
    assertEquals(List("73S7"), (new TCs.l33t * new TCs.uc * new TCs.t7)(input))
    assertEquals(List("TE5T"), (input |>: new TCs.uc * new replacer().copy(replace = "5")).toList)
  }

  @Test def liftedFunctionsCompose(): Unit =
    assertEquals(List("T3ST"), (liftC(l33t) * liftC(uc)).on(input))

  @Test def parallelFanOutAndJoins(): Unit = {
    val in = Vector(input)
    // "t3st" goes to both uc and l33t, and each branch then goes through t7, giving "73S7" and
    // "73s7".
    assertEquals(Vector(List("73S7"), List("73s7")), (l33t ->: ((uc + l33t) ->: t7)).apply(in))
    assertEquals(Vector(List("7ES7"), List("TEST"), List("TEST")), (uc ->: (t7 + l33t + uc)).apply(in))
    // Each left branch output ("TEST", "t3st") goes through every right branch in turn, which
    // gives four sets.
    assertEquals(Vector(List("7ES7"), List("TEST"), List("73s7"), List("T3ST")), ((uc + l33t) ->: (t7 + uc)).apply(in))
  }

}
