package Utils

/** A pipe around an aggregator or a parallel process */
class EndPipe[I, Mi, O, Mo] private (proc: AnyRef,
                                     body: (Vector[Mi], Vector[Iterable[I]]) => Vector[(Mo, Iterable[O])])
  extends Pipe[I, Mi, O, Mo] {

  def this(agg: GeneralAggregatorMio[I, Mi, O, Mo]) = this(agg, (metas, ins) => agg.combineM(agg.q, metas zip ins))

  /** Starts every input set, waits for the jobs, then collects each set's outputs in order */
  def this(p: ParallelProcessMio[I, Mi, O, Mo]) = this(p, (metas, ins) => {
    val aggregate = metas zip ins
    for (((meta, in), i) <- aggregate.zipWithIndex) p.startM(p.q, in, i, meta)
    p.run
    aggregate.indices.toVector.flatMap(p.collectM(p.q, aggregate, _))
  })

  def apply(metas: Vector[Mi], ins: Vector[Iterable[I]]): Vector[(Mo, Iterable[O])] = body(metas, ins)

  override def toString: String = proc.toString
  def toListString: List[String] = List(toString)
}
