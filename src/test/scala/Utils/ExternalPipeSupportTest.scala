/*
 * Runs pipe descriptors through an ExternalPipeSupport context in local mode with checkpoints off,
 * using the processors in TCs. Each result maps a stage number to its vector of line sets, with
 * stage 0 as the input. RunOnce covers the PipeRunner.main path: it queues one shell job and
 * returns its metas paired with the first input.
 */
package Utils

import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test

case object RunOnce extends PipeRunner with Pipe[Unit, SimpMeta[Unit], Unit, SimpMeta[Unit]] with JobQDef {
  val program = "run-once"
  def apply(metas: Vector[SimpMeta[Unit]], ins: Vector[Iterable[Unit]]) = {
    q.add("ran", "echo ran > " + (tmpdir / "ran.txt"))
    q.run
    metas.map((_, ins.head))
  }
  def toListString = List(toString)
}

class ExternalPipeSupportTest {
  val dir = Files.createTempDirectory("ext").toString
  val ctx = new ExternalPipeSupport {
    val program = "ext-test"
    val log = new Log(dir / "log")
    // These assignments set the context's Arg values before any descriptor is run.
    tmpdir() = dir; checkpoint() = false; mode() = "local"
  }
  // Registering TCs.uc lets descriptors name it as plain "uc" without the Utils.TCs$ prefix.
  ctx.register(Seq(classOf[TCs.uc]))
  val in = Vector(List("leet"), List("bleet"))
  def run(text: String) = ctx.runPipeDescriptor(text, in).mapValues(_.map(_.toList))

  /**
   * Stage 1 turns "leet" into "l33t", then "L33T", and repeat with copies 1 doubles it to
   * "L33TL33T". Stage 2 feeds set 1 then set 0 to uclc, giving four lowercased sets in that order.
   */
  @Test def composableChains(): Unit = assertEquals(Map(0 -> in,
      1 -> Vector(List("L33TL33T"), List("BL33TBL33T")),
      2 -> Vector(List("l33tl33t"), List("bl33tbl33t"), List("leet"), List("bleet"))),
    run("1 = 0 |> Utils.TCs$l33t * uc * Utils.TCs$repeat[copies=\"1\"]\n2 = 1 + 0 |> Utils.TCs$uclc"))

  // Stage 1: l33t runs as a parallel process, combine takes both branches of + for each set, and
  // puclc lowercases; stage 2: printer is a Combiner first, so the three sets become one.
  @Test def pipes(): Unit = assertEquals(Map(0 -> in,
      1 -> Vector(List("leet", "l33t", "bleet", "bl33t")),
      2 -> Vector(List("leet", "l33t", "bleet", "bl33t", "leet", "bleet"))),
    run("""1 = 0 :> Utils.TCs$l33t -> Utils.TCs$combine(Utils.TCs$pr[find="3", replace="E"] + uc) -> Utils.TCs$puclc[uc="false"];
          |2 = 1 + 0 :> Utils.TCs$printer""".stripMargin))

  @Test def unknownNames(): Unit =
    // An unknown class and an unknown parameter name must each raise Fatal, with the bad name in
    // the message.
    for ((d, name) <- Seq("1 = 0 |> Utils.Nope" -> "Utils.Nope", "1 = 0 :> Utils.TCs$pr[fnd=\"e\"]" -> "fnd"))
      try { run(d); fail(d) } catch { case f: Fatal => assertTrue(f.getMessage, f.getMessage.contains(name)) }

  @Test def parameterFile(): Unit = {
    val p = ctx.newProcessor("Utils.TCs$pr", Map("find" -> "e")).asInstanceOf[TCs.pr]
    // makeCFG writes into dir(0), so that folder is created first. The file lists both parameters,
    // with replace keeping its value of 5.
    s2f(p.dir(0)).mkdirs
    assertEquals(List("find: e", "replace: 5"), FileLines(p.makeCFG(0, "p.cfg", p.params())).toList)
  }

  @Test def pipeRunner(): Unit = {
    RunOnce.main(Array("-tmpdir", dir, "-checkpoint", "false", "-mode", "local", "-log", dir / "runlog"))
    assertEquals(List("ran"), FileLines(dir / "ran.txt").toList)
    // After main returns, its run lock file must be gone.
    assertFalse(s2f(dir / ".running.run-once").existe)
  }
}
