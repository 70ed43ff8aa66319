package mira

import Utils._
import mira.classifier._

/** The "Training" settings of a program that trains and tests models on labelled data, and how its tests are scored */
trait TrainerTemplate extends ArgHandler {
  def log: Log

  var all = ""
  var split = 0.9f
  var trainSet = ""
  var testSet = ""
  var modelfn = ""
  var scorefn = ""
  var iter = 10
  var average = true
  var trainer = "mira"

  config += ("Training" -> Params(
    ("all", new Arg(all _, all_= _, "Labelled data to split into training and test data, per level")),
    ("split", new Arg(split _, split_= _, "Fraction of each level of -all to train on")),
    ("train", new Arg(trainSet _, trainSet_= _, "Labelled training data")),
    ("test", new Arg(testSet _, testSet_= _, "Labelled test data")),
    ("model", new Arg(modelfn _, modelfn_= _, "Model file to write when training, else to read")),
    ("scores", new Arg(scorefn _, scorefn_= _, "File for the scores of the test data")),
    ("iter", new Arg(iter _, iter_= _, "Passes over the training data")),
    ("average", new Arg(average _, average_= _, "Average the weights over all training steps")),
    ("trainer", new Arg(trainer _, trainer_= _, "Training algorithm [mira]"))))

  /** The trainer named by the "trainer" setting */
  def modelTrainer: Trainer = trainer match {
    case "mira" => MIRA
    case t => throw new Fatal("Unknown trainer: " + t)
  }

  def datasetBreakdown(set: collection.Map[Symbol, Seq[_]]) =
    for ((l, docs) <- set.toSeq.sortBy(_._1.name)) log("INFO", "Level %s: %d documents", l.name, docs.length)

  /** Each level's first split part for training, the rest for testing */
  def splitLabelledData[T](set: collection.Map[Symbol, Seq[T]], split: Float): (Seq[T], Seq[T]) = {
    val parts = set.toSeq.sortBy(_._1.name).map { case (_, docs) => docs.splitAt(math.round(docs.length * split)) }
    (parts.flatMap(_._1), parts.flatMap(_._2))
  }

  /** The mean squared error of the predicted levels (first scores), and per level the mean prediction */
  def scoreRegression(results: Seq[(Seq[(Double, Symbol)], Symbol)]): (Double, Seq[String]) = {
    val pairs = results.map { case (s, l) => (s.head._1, l.name.toDouble) }
    val lines = pairs.groupBy(_._2).toSeq.sortBy(_._1).map { case (g, ps) =>
      "Level %s: %d documents, mean prediction %.3f".format(g, ps.length, ps.map(_._1).sum / ps.length)
    }
    (pairs.map { case (p, g) => (p - g) * (p - g) }.sum / pairs.length, lines)
  }

  /** The accuracy of the best labels, and the confusion matrix (gold rows, predicted columns) */
  def scoreClassification(results: Seq[(Seq[(Double, Symbol)], Symbol)]): (Double, Seq[String]) = {
    val pairs = results.map { case (s, l) => (l, s.head._2) }
    val labels = pairs.flatMap(p => Seq(p._1, p._2)).distinct.sortBy(_.name)
    def row(cells: Seq[Any]) = cells.map("%10s".format(_)).mkString
    val matrix = labels.map(g => row(g.name +: labels.map(p => pairs.count(_ == (g, p)))))
    (pairs.count(p => p._1 == p._2).toDouble / pairs.length, row("gold\\pred" +: labels.map(_.name)) +: matrix)
  }
}
