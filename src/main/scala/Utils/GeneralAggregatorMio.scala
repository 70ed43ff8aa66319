package Utils

/** Turns every input set, with its metadata, into the output sets at once (in this process) */
abstract class GeneralAggregatorMio[I, Mi, O, Mo] extends Processor {
  def Qfactory: JobQFactory
  lazy val q: JobQ = Qfactory.JobQ(dir / "cjob", log)

  def combineM(q: JobQ, aggregate: Vector[(Mi, Iterable[I])]): Vector[(Mo, Iterable[O])]
}
