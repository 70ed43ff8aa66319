/*
 * Checks the pipeline descriptor language by running descriptor strings through runPipeDescriptor
 * on a fixed input and comparing the returned map from stage number to output records. Stage 0
 * always holds the input unchanged. Each "N = M" line builds stage N from stage M, and ";"
 * separates such definitions. "|>" chains processors with "*", ":>" chains them with "->", and
 * "combine(a + b)" gathers the results of several processors into one list.
 */
package Utils

import scala.collection.mutable.Map

object ExternalPipeTest extends UnitTester with ExternalPipeSupport with ProcessorRegistry {
  val program = "external-pipe-test"
  val log = tlog
  setupRunLock()
  register(Seq(classOf[TCs.uc],
               classOf[TCs.l33t],
               classOf[TCs.pr],
               classOf[TCs.puclc]))

  test ("Simple Composable") {
      val input = Vector(List("test"))
      // The "*" chain applies left to right: l33t turns "test" into "t3st", uc gives "T3ST", and
      // replacing "S" with "5" gives "T35T".
      runPipeDescriptor ("1 = 0 |> Utils.TCs$l33t * Utils.TCs$uc * Utils.TCs$replacer[find=\"S\", replace=\"5\"]", input) shouldBe(Map(0->Vector(List("test")),1->Vector(List("T35T"))))
      // The match is case-sensitive: lowercase "s" finds nothing in "T3ST", so the word is
      // unchanged.
      runPipeDescriptor ("1 = 0 |> Utils.TCs$l33t * Utils.TCs$uc * Utils.TCs$replacer[find=\"s\", replace=\"5\"]", input) shouldBe(Map(0->Vector(List("test")),1->Vector(List("T3ST"))))
      // Order matters: after uc there are no lowercase letters for l33t to change, so the result
      // stays "TEST".
      runPipeDescriptor ("1 = 0 |> Utils.TCs$uc * Utils.TCs$l33t", input) shouldBe(Map(0->Vector(List("test")),1->Vector(List("TEST"))))
      runPipeDescriptor ("1 = 0 |> Utils.TCs$uc * Utils.TCs$l33t * Utils.TCs$uc", input) shouldBe(Map(0->Vector(List("test")),1->Vector(List("TEST"))))
  }

  test ("Simple Composable with Multiple Inputs") {
      val input = Vector(List("test", "tester"), List("leet", "feet"))
      // Every word in every record is transformed, and the records keep the same grouping as stage
      // 0.
      runPipeDescriptor ("1 = 0 |> Utils.TCs$l33t * Utils.TCs$uc", input) shouldBe(Map(1->Vector(List("T3ST", "T3ST3R"), List("L33T", "F33T")),0->Vector(List("test", "tester"),List("leet", "feet"))))
      runPipeDescriptor ("1 = 0 |> Utils.TCs$uc * Utils.TCs$l33t", input) shouldBe(Map(1->Vector(List("TEST", "TESTER"), List("LEET", "FEET")),0->Vector(List("test", "tester"),List("leet", "feet"))))
  }

  test ("Combiner test") {
    val input = Vector(List("test"))
    // combine runs pr and puclc on the same word and puts both results in one list: "t3st" then
    // "TEST".
    runPipeDescriptor ("1 = 0 :> Utils.TCs$combine(Utils.TCs$pr[find=\"e\", replace=\"3\"] + Utils.TCs$puclc)", input).map{
      // Each record is converted to a List so it compares equal to the expected List values.
      case (k,v) => k -> v.map(_.toList) } shouldBe(Map(0->Vector(List("test")),1->Vector(List("t3st","TEST"))))
  }

  test ("Combiner pre/post test") {
    val input = Vector(List("leet"),List("bleet"))
    runPipeDescriptor ("1 = 0 :> Utils.TCs$pr[find=\"l\", replace=\"1\"] -> Utils.TCs$combine(Utils.TCs$pr[find=\"e\", replace=\"3\"] + Utils.TCs$puclc) -> Utils.TCs$printer", input).map{
      // The expected stage 1 is a single list holding the four strings from both input records, in
      // input order.
      case (k,v) => k -> v.map(_.toList) } shouldBe(Map(0->input, 1 -> Vector(List("133t","1EET","b133t","B1EET"))))
  }

  test ("Mulistage test") {
    val input = Vector(List("leet"),List("bleet"))
    runPipeDescriptor (
      """1 = 0 :> Utils.TCs$pr[find="l", replace="1"];
      |2 = 1 :> Utils.TCs$combine(Utils.TCs$pr[find="e", replace="3"] + Utils.TCs$puclc) -> Utils.TCs$printer""".stripMargin, input).map { 
      // Stage 1 keeps one list per record, while stage 2, built from it with combine, holds all
      // four strings in one list.
      case (k,v) => k -> v.map(_.toList)
    } shouldBe(Map(0->input, 1 -> Vector(List("1eet"), List("b1eet")), 2 -> Vector(List("133t","1EET","b133t","B1EET"))))
  }

  test ("Split stages test") {
    val input = Vector(List("leet"),List("bleet"))
    runPipeDescriptor (
      """1 = 0 :> Utils.TCs$pr[find="l", replace="1"];
      |2 = 1 :> Utils.TCs$combine(Utils.TCs$pr[find="e", replace="3"] + Utils.TCs$puclc);
      |3 = 1 :> Utils.TCs$puclc""".stripMargin, input).map {
      // Stage 3 reads stage 1 separately from stage 2 and keeps one list per record: "1EET" and
      // "B1EET".
      case (k,v) => k -> v.map(_.toList)
    } shouldBe(Map(0->input, 1 -> Vector(List("1eet"), List("b1eet")), 2 -> Vector(List("133t","1EET","b133t","B1EET")), 3 -> Vector(List("1EET"), List("B1EET"))))
  }

  test ("Split/join stages test") {
    val input = Vector(List("leet"),List("bleet"))
    runPipeDescriptor (
      """1 = 0 :> Utils.TCs$pr[find="l", replace="1"];
      |2 = 1 :> Utils.TCs$combine(Utils.TCs$pr[find="e", replace="3"] + Utils.TCs$puclc);
      |3 = 1 :> Utils.TCs$puclc;
      |4 = 2 + 3 :> Utils.TCs$printer""".stripMargin, input).map {
      // Stage 4 joins stages 2 and 3 with "+": stage 2's four strings come first, then both of
      // stage 3's strings.
      case (k,v) => k -> v.map(_.toList)
    } shouldBe(Map(0->input, 1 -> Vector(List("1eet"), List("b1eet")), 2 -> Vector(List("133t","1EET","b133t","B1EET")), 3 -> Vector(List("1EET"), List("B1EET")), 4 -> Vector(List("133t","1EET","b133t","B1EET","1EET","B1EET"))))
  }

}
