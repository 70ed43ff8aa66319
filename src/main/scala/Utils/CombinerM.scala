/*
 * GeneralAggregatorMio with T first and third, M second and fourth.
 */
package Utils

abstract class CombinerM[T,M] extends GeneralAggregatorMio[T,M,T,M]
