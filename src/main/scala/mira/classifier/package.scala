package mira

import Utils.Log

/** Learning linear models */
package object classifier {
  /** The size of an update from the loss and the squared norm of its direction */
  type Trainer = (Double, Double) => Double

  /** MIRA: the smallest update that removes the loss */
  val MIRA: Trainer = (loss, sqnorm) => loss / sqnorm

  /**
   * Trains a LinearModel on vectors of dims dimensions for iter passes, each update sized by
   * trainer: for classes, when the gold label does not beat the best other by a margin of 1,
   * both move; to regress, the weights move towards the level (the label's name as a number).
   * With average, the model keeps the mean of the weights over all steps.
   */
  def train(dims: Int, trainer: Trainer, average: Boolean, iter: Int, regress: Boolean, log: Log) = (data: Iterable[(FV, Symbol)]) => {
    val ex = data.toVector
    val labels = ex.map(_._2).distinct.sortBy(_.name).toArray
    val k = if (regress) 1 else labels.length
    val w = Array.ofDim[Double](k, dims + 1)
    val u = Array.ofDim[Double](k, dims + 1) // updates weighted by their step, for the average
    var c = 1
    def add(j: Int, x: FV, t: Double) = for ((i, v) <- x.data :+ (dims -> 1.0)) {
      w(j)(i) += t * v
      u(j)(i) += c * t * v
    }
    val model = new LinearModel(labels, w, regress)
    for (it <- 1 to iter) {
      var updates = 0
      for ((x, y) <- ex) {
        if (regress) {
          val err = y.name.toDouble - model.score(0, x)
          if (err != 0) { add(0, x, math.signum(err) * trainer(math.abs(err), x.sqnorm + 1)); updates += 1 }
        } else {
          val s = labels.indices.map(model.score(_, x))
          val g = labels.indexOf(y)
          val r = labels.indices.filter(_ != g).maxBy(s)
          val loss = 1 - (s(g) - s(r))
          if (loss > 0) {
            val t = trainer(loss, 2 * (x.sqnorm + 1))
            add(g, x, t)
            add(r, x, -t)
            updates += 1
          }
        }
        c += 1
      }
      log("INFO", "Iteration %d: %d updates", it, updates)
    }
    if (average) for (j <- 0 until k; i <- 0 to dims) w(j)(i) -= u(j)(i) / c
    (model, data)
  }
}
