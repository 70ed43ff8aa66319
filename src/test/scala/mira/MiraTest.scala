/*
 * Covers mira feature helpers: n-grams, the background dictionary, log normalisation and vector
 * merging. It also checks confusion-matrix scoring and the per-label train split of
 * TrainerTemplate.
 */
package mira

import Utils.Log
import org.junit.Test
import org.junit.Assert._

class MiraTest {
  val log = new Log

  @Test def ngramsOfEachOrderStayInTheirLine() {
    // Bigrams are taken within each inner line only, so there is no "c d".
    assertEquals(Seq('a, 'b, 'c, Symbol("a b"), Symbol("b c"), 'd), text.ngrams2(2)(Seq(Seq("a", "b", "c"), Seq("d"))))
  }

  /** a:4 b:2 c:1 of 7: c is under the min count, b (2/7) under a prune of 0.3 */
  @Test def bkgKeepsFrequentFeatures() {
    val docs = Seq(Seq('a, 'a, 'b, 'c), Seq('a, 'a, 'b))
    // Dictionary indexes follow the kept order, and bkg holds each kept feature's count over 7.
    val ((dict, index, bkg), _) = bkgS(2, 0.2f, false, log)(docs)
    assertEquals(Seq('a, 'b), index.toSeq)
    assertEquals(Map('a -> 0, 'b -> 1), dict.toMap)
    assertEquals(Seq(0 -> 4 / 7.0, 1 -> 2 / 7.0), bkg.data.toSeq)
    assertEquals(Seq('a), bkgS(2, 0.3f, false, log)(docs)._1._2.toSeq)
  }

  @Test def lognormIsCappedByCutoff() {
    val v = lognorm(new FV(Seq(0 -> 0.5, 1 -> 0.25)), 1f)(new FV(Seq(0 -> 1.0, 1 -> 1.0)))
    // Feature 0 gives log(1/0.5) = log 2. Feature 1 gives log(1/0.25) ≈ 1.39, which the cutoff of
    // 1 caps to 1.0.
    assertEquals(Seq(0 -> math.log(2), 1 -> 1.0), v.data.toSeq)
  }

  @Test def mergePlacesSecondAfterN() {
    val v = mergeVectors(5)((new FV(Seq(0 -> 1.0)), new FV(Seq(1 -> 3.0, 0 -> 2.0))))
    // Indexes of the second vector are shifted by 5 and come out in sorted order.
    assertEquals(Seq(0 -> 1.0, 5 -> 2.0, 6 -> 3.0), v.data.toSeq)
  }

  val tt = new TrainerTemplate { def program = "t"; val log = MiraTest.this.log }

  @Test def confusionMatrixCountsGoldByPredicted() {
    // Only the top prediction counts, so items 1 and 3 are right and item 2 (a for gold b) is
    // wrong, giving 2/3.
    val (acc, lines) = tt.scoreClassification(Seq(Seq(0.9 -> 'a, 0.1 -> 'b) -> 'a, Seq(0.8 -> 'a) -> 'b, Seq(0.7 -> 'b) -> 'b))
    assertEquals(2 / 3.0, acc, 1e-9)
    assertEquals(Seq("gold\\pred a b", "a 1 0", "b 1 1"), lines.map(_.trim.split(" +").mkString(" ")))
  }

  @Test def splitIsPerLevel() {
    // Each label keeps its own first 60%: a keeps 3 of 5 and b keeps 1 of 2 (1.2 rounded down).
    // The rest go to the second list.
    assertEquals((Seq(1, 2, 3, 6), Seq(4, 5, 7)), tt.splitLabelledData(Map('a -> Seq(1, 2, 3, 4, 5), 'b -> Seq(6, 7)), 0.6f))
  }
}
