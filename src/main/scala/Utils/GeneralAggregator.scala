/*
 * Lets an aggregator ignore metadata: combineM strips it from inputs and returns null metadata.
 */
package Utils

/** An aggregator without metadata */
abstract class GeneralAggregator[I, O] extends GeneralAggregatorMio[I, Null, O, Null] {
  def combine(q: JobQ, aggregate: Vector[Iterable[I]]): Vector[Iterable[O]]

  def combineM(q: JobQ, aggregate: Vector[(Null, Iterable[I])]): Vector[(Null, Iterable[O])] =
    // Outputs keep combine's order and count, each paired with null.
    combine(q, aggregate.map(_._2)).map((null, _))
}
