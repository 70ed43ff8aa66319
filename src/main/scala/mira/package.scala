import Utils.Log
import scala.collection.mutable

/** Feature extraction: dictionaries and background models, and the normalisation of vectors */
package object mira {
  /** Stands for the features left out of a dictionary */
  val unkToken = Symbol("<unk>")

  /**
   * The dictionary (feature -> index), its index (index -> feature) and background model (the
   * probability of each indexed feature among all the features seen) of the features seen at
   * least minCount times whose probability is not under prune; with unk, unkToken takes the
   * rest. The documents pass through unchanged.
   */
  def bkgS(minCount: Int, prune: Float, unk: Boolean, log: Log) = (docs: Iterable[Seq[Symbol]]) => {
    val counts = mutable.HashMap[Symbol, Int]()
    for (d <- docs; t <- d) counts(t) = counts.getOrElse(t, 0) + 1
    val total = counts.values.sum.toDouble
    val kept = counts.toSeq.filter { case (_, c) => c >= minCount && c / total >= prune }.sortBy { case (t, c) => (-c, t.name) }
    val feats = if (unk) kept :+ (unkToken -> (total.toInt - kept.map(_._2).sum)) else kept
    val index = feats.map(_._1).toArray
    val dict: mutable.Map[Symbol, Int] = mutable.HashMap(index.zipWithIndex: _*)
    log("INFO", "Background model: %d of %d features kept", index.length, counts.size)
    ((dict, index, new FV(feats.indices.map(i => i -> feats(i)._2 / total))), docs)
  }

  /** The counts of the features in dict, by index; with unk, the others count as unkToken */
  def counts2fv(dict: mutable.Map[Symbol, Int], unk: Boolean) = (counts: Map[Symbol, Int]) => {
    val indexed = counts.toSeq.flatMap { case (t, c) => dict.get(t).orElse(if (unk) dict.get(unkToken) else None).map(_ -> c.toDouble) }
    new FV(indexed.groupBy(_._1).map { case (i, cs) => i -> cs.map(_._2).sum }.toSeq)
  }

  /**
   * Each count c, against the background probability p of its feature in a document of n counted
   * features: log(1 + (c / n) / p), at most cutoff.
   */
  def lognorm(bkg: FV, cutoff: Float) = (fv: FV) => {
    val n = fv.data.map(_._2).sum
    new FV(fv.data.map { case (i, c) => i -> math.min(cutoff, math.log(1 + c / n / bkg(i))) })
  }

  /** The mean and standard deviation of each dimension of the vectors, which pass through */
  def zbkg(log: Log) = (in: Iterable[FV]) => {
    val vs = in.toVector
    val dims = vs.map(v => if (v.data.isEmpty) 0 else v.data.last._1 + 1).max
    val mean = Array.tabulate(dims)(i => vs.map(_(i)).sum / vs.length)
    val std = Array.tabulate(dims)(i => math.sqrt(vs.map(v => math.pow(v(i) - mean(i), 2)).sum / vs.length))
    log("INFO", "Means %s, deviations %s", mean.mkString(" "), std.mkString(" "))
    ((new FV(mean.indices zip mean), new FV(std.indices zip std)), vs)
  }

  /** Each dimension of mean, z-normalised; 0 where the deviation is 0 */
  def znorm(mean: FV, std: FV) = (v: FV) =>
    new FV(mean.data.map { case (i, m) => i -> (if (std(i) > 0) (v(i) - m) / std(i) else 0.0) })

  /** The first vector, then the second's features placed after the first n */
  def mergeVectors(n: Int) = (p: (FV, FV)) => new FV(p._1.data ++ p._2.data.map { case (i, v) => (i + n, v) })
}
