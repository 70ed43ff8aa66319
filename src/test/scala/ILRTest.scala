/*
 * Writes synthetic train and test folders for two vocabulary levels and runs ILR end to end with
 * model and score files in a temp directory. It then checks that most held-out documents get the
 * level they were written with.
 */
import java.nio.file.{Files, Path}
import org.junit.Test
import org.junit.Assert._

class ILRTest {
  val rnd = new util.Random(7)
  val vocab = Map("1" -> "cat dog sun red run eat go home".split(" "),
    "3" -> "legislative sovereignty negotiation parliamentary jurisdiction constitutional".split(" "))

  /**
   * Each file has its level on the first line, then four sentences joined by "<br>". Level "1"
   * sentences have 16 random words and level "3" sentences have 12, since each sentence has twice
   * the vocabulary size.
   */
  def docs(dir: Path, n: Int) = for ((lvl, words) <- vocab; i <- 1 to n) {
    val sents = Seq.fill(4)(Seq.fill(words.length * 2)(words(rnd.nextInt(words.length))).mkString(" ") + ".")
    Files.write(dir.resolve(lvl + "_" + i + ".txt"), (lvl + "\n" + sents.mkString("<br>")).getBytes)
  }

  /** Trains on two clearly different levels, then scores held-out documents better than chance */
  @Test def trainsAndTestsBetterThanChance() {
    val dir = Files.createTempDirectory("ilr")
    val Seq(train, test) = Seq("train", "test").map(d => Files.createDirectory(dir.resolve(d)))
    docs(train, 10)
    docs(test, 5)
    Files.write(train.resolve("nolevel.txt"), "\nno level here".getBytes)
    val (model, scores) = (dir.resolve("m").toString, dir.resolve("s").toString)
    ILR.run(ILR.parseArgs(Array("-train", train.toString, "-test", test.toString, "-model", model, "-scores", scores)))
    val lines = io.Source.fromFile(scores).getLines.toList
    // Five test files for each of two levels give ten score lines.
    assertEquals(10, lines.length)
    // A line counts as right when the first word before " ::: " equals the label before " -> ".
    val right = lines.count { l => val Array(doc, s) = l.split(" ::: "); doc.split(" ")(0) == s.split(" -> ")(0) }
    assertTrue(lines.mkString("\n"), right > 5)
  }
}
