package mira.classifier

/** A trained model on inputs of type T */
trait Classifier[T] {
  /** The scores of the labels, best first */
  def classify(input: T): Seq[(Double, Symbol)]
  def regress(input: T): Double
}

/** Loads classifiers from model files */
trait ClassifierFactory[T] {
  def getClassifier(fn: String): Classifier[T]
}
