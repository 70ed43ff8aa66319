/*
 * GeneralAggregatorMio with the same metadata type M as its second and fourth parameters.
 */
package Utils

abstract class GeneralAggregatorM[T,M,W] extends GeneralAggregatorMio[T,M,W,M]
