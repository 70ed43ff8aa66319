package mira

import java.io.ObjectOutputStream

/**
 * One weight vector per label, or, to regress, one for the level (labels are then levels such as
 * '2.5); the last weight of each is its bias.
 */
class LinearModel(val labels: Array[Symbol], val weights: Array[Array[Double]], val regress: Boolean) extends Serializable {
  def score(j: Int, x: FV) = x.dot(weights(j)) + weights(j).last

  /** The labels by score, best first; to regress, the predicted level with the nearest label */
  def csortScores(x: FV): Seq[(Double, Symbol)] = if (regress) {
    val y = score(0, x)
    Seq(y -> labels.minBy(l => math.abs(l.name.toDouble - y)))
  } else labels.indices.map(j => score(j, x) -> labels(j)).sortBy(-_._1)

  def save(out: ObjectOutputStream) = out.writeObject(this)
}
