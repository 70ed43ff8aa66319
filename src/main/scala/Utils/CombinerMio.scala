/*
 * GeneralAggregatorMio with T first and third, leaving separate Mi and Mo.
 */
package Utils

abstract class CombinerMio[T,Mi,Mo] extends GeneralAggregatorMio[T,Mi,T,Mo]
