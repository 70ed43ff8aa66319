/*
 * Unit tests for the pipe DSL from InternalPipeSupport, run on the input "test". They check that
 * `*` chains List-to-List processors left to right, that `copy` derives new processors from a
 * prototype, and that `liftC` wraps plain String functions. For Vector-of-List input, they check
 * that `->:` feeds every left branch into every right branch and that `+` adds branches.
 */
package Utils

import TCs._

object InternalPipeTest extends UnitTester with InternalPipeSupport {

  val program = "internal-pipe-test"

  implicit lazy val log = tlog

  setupRunLock()

  test("Simple Composable") {

    val input = List("test")

    val (l, u, t) = (new l33t, new uc, new t7)
    // `*` runs left to right: l33t gives "t3st", then uc gives "T3ST".
    val composed1 = new l33t * new uc
    val composed2 = new uc * new l33t * new uc

    l.apply(input) shouldBe List("t3st")
    u.apply(input) shouldBe List("TEST")
    t.apply(input) shouldBe List("7es7")

    composed1.apply(input) shouldBe List("T3ST")
    composed2.apply(input) shouldBe List("TEST")

    (composed1 * t).apply(input) shouldBe List("73S7")
  }

  test("Composable Paramter Setting and copy") {

    val input = List("test")

    // The replacer defaults turn "T3ST" into "T35T", so they replace an uppercase S with 5.
    val composed1 = new l33t * new uc * new replacer()
    val s5 = new replacer(find = "s", replace = "5")
    val composed2 = new l33t * s5

    composed1.apply(input) shouldBe List("T35T")
    composed2.apply(input) shouldBe List("t35t")

    //test copying and setting
    (s5 * new uclc(false)).on(input) shouldBe List("te5t")
    (new uclc(true) * s5).on(input) shouldBe List("TEST")

    (new uclc(true) * s5.copy( find = "S")).on(input) shouldBe List("TE5T")

    (new uclc(true) * s5.copy(find = "S") * new repeat(2)).on(input) shouldBe List("TE5TTE5TTE5T")
  }

  test("Processor prototype copy and set") {

    val input = List("test")

    val proto = new replacer()

    val r = proto.copy(find = "test", replace = "ffff")
    r.apply(input) shouldBe List("ffff")
    // `|>:` ends in a colon, so it binds to its right operand: this is r.|>:(input) and gives the
    // same result as apply.
    val a = input |>: r
    a shouldBe List("ffff")

    proto.copy(find = "test", replace = "fffx").apply(input) shouldBe List("fffx")
    proto.copy(find = "test", replace = "yyyy").apply(input) shouldBe List("yyyy")
    proto.copy(find = "test", replace = "zzzz").on(input) shouldBe List("zzzz")
    val b = input |>: proto.copy(find = "test", replace = "wwww")
    b shouldBe List("wwww")

    // Chained copies: "test" becomes "ffff", then each f becomes u.
    val c = proto.copy(find = "test", replace = "ffff") * proto.copy(find = "f", replace = "u")
    println("c = " + c)
    c.apply(input) shouldBe List("uuuu")
  }

  test("Lift: Simple Composable") {

    val input = List("test")

    val uc = (s: String) => s.toUpperCase()
    val l33t = (s: String) => s.replaceAll("e", "3")
    val t7 = (s: String) => s.replaceAll("[tT]", "7")

    val composed1 = liftC(l33t) * liftC(uc)
    val composed2 = liftC(uc) * liftC(l33t) * liftC(uc)

    liftC(l33t).apply(input) shouldBe List("t3st")
    liftC(uc).apply(input) shouldBe List("TEST")
    liftC(t7).apply(input) shouldBe List("7es7")

    composed1.apply(input) shouldBe List("T3ST")
    composed2.apply(input) shouldBe List("TEST")

    (composed1 * liftC(t7)).apply(input) shouldBe List("73S7")
  }

  test("Simple Parallels") {

    val input = Vector(List("test"))

    val uc = (s: String) => s.toUpperCase()
    val l33t = (s: String) => s.replaceAll("e", "3")
    val t7 = (s: String) => s.replaceAll("[tT]", "7")

    // The plain String functions are applied to Vector input, so the support trait converts them
    // implicitly; `->:` is right-associative, hence the parentheses.
    val pipe1 = l33t ->: uc
    val pipe2 = uc ->: (l33t ->: uc)
    val pipe3 = (l33t ->: uc) ->: t7

    l33t.apply(input) shouldBe Vector(List("t3st"))
    uc.apply(input) shouldBe Vector(List("TEST"))
    t7.apply(input) shouldBe Vector(List("7es7"))

    pipe1.apply(input) shouldBe Vector(List("T3ST"))
    pipe2.apply(input) shouldBe Vector(List("TEST"))
    pipe3.apply(input) shouldBe Vector(List("73S7"))
  }

  test("Complex parallels") {

    val input = Vector(List("test"))

    val uc = (s: String) => s.toUpperCase()
    val l33t = (s: String) => s.replaceAll("e", "3")
    val t7 = (s: String) => s.replaceAll("[tT]", "7")

    // Branches fan out in left-branch order: T3ST and t3st each go to t7.
    val pipe1 = l33t ->: ((uc + l33t) ->: t7)
    val pipe2 = uc ->: (t7 + l33t + uc)
    val pipe3 = (uc + l33t) ->: (t7 + uc)

    pipe1.apply(input) shouldBe Vector(List("73S7"), List("73s7"))
    pipe2.apply(input) shouldBe Vector(List("7ES7"), List("TEST"), List("TEST"))
    // Order is (uc,t7), (uc,uc), (l33t,t7), (l33t,uc).
    pipe3.apply(input) shouldBe Vector(List("7ES7"), List("TEST"), List("73s7"), List("T3ST"))
  }

  test("Complex parallels") {
    val x = new puclc()

    val input = Vector(List("test"))
  }

}
