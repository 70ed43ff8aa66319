/*
 * Declares a processor trait that also mixes in ParallelProcessMio.
 */
package Utils

/**
 * M is passed as both the third and fourth type argument of ParallelProcessMio.
 */
trait ParallelProcessM[I,M,O] extends Processor with ParallelProcessMio[I,M,O,M]
