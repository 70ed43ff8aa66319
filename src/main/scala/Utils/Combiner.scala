/*
 * Abstract GeneralAggregator with both of its type parameters fixed to T.
 */
package Utils

abstract class Combiner[T] extends GeneralAggregator[T,T]
