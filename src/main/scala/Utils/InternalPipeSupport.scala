/*
 * Implicit conversions that turn functions over (metadata, Iterable) groups, and Composable
 * values, into pipeline stages; the aggregators take log and tmpdir from the enclosing instance,
 * and the EndPipe conversions wrap those aggregators.
 */
package Utils

import scala.collection._

trait InternalPipeSupport extends IPSLowPriority {
	this: JobQContainer with RunLockGenerator =>
	implicit def liftIterable2P[I, Mi, O, Mo](f: (Mi, Iterable[I]) => (Mo, Iterable[O])): GeneralAggregatorMio[I, Mi, O, Mo] = new GeneralAggregatorMio[I, Mi, O, Mo] {
		override val log = InternalPipeSupport.this.log
		override val tmpdir = InternalPipeSupport.this.tmpdir
		val Qfactory = JobQMaker
		override lazy val q = null

		// Applies f to each pair in turn and ignores q, so three input groups give three output
		// groups in the same order.
		override def combineM(q: JobQ, aggregate: Vector[(Mi, Iterable[I])]): Vector[(Mo, Iterable[O])] =
			aggregate map { case (a, b) => f(a, b) }
	}

	implicit def lift1Iterable2P[I, O, Mo](f: (Iterable[I]) => (Mo, Iterable[O])): GeneralAggregatorMio[I, Null, O, Mo] = new GeneralAggregatorMio[I, Null, O, Mo] {
		override val log = InternalPipeSupport.this.log
		override val tmpdir = InternalPipeSupport.this.tmpdir
		val Qfactory = JobQMaker
		override lazy val q = null

		override def combineM(q: JobQ, aggregate: Vector[(Null, Iterable[I])]): Vector[(Mo, Iterable[O])] =
			// The Null metadata is dropped, so f sees only the items.
			aggregate map { case (a, b) => f(b) }
	}


	/**
	 * doit is lifted with Null metadata on both the input and output side.
	 */
	implicit def C2P[I, O](comp: Composable[I, O]): ParallelProcessMio[I, Null, O, Null] = liftP(comp.doit)

	implicit def F1MtoPipeLine[I, O, Mo](f: (Iterable[I]) => (Mo, Iterable[O])): EndPipe[I, Null, O, Mo] = new EndPipe(lift1Iterable2P(f))

	implicit def F2toPipeLine[I, Mi, O, Mo](f: (Mi, Iterable[I]) => (Mo, Iterable[O])): EndPipe[I, Mi, O, Mo] = new EndPipe(liftIterable2P(f))

}
