package Utils

/**
 * Functions as processors and pipes, and the implicit tmpdir and queue factory that processors
 * take; InternalPipeSupport's own conversions win over these.
 */
trait IPSLowPriority extends JobQContainer with RunLockGenerator {
  implicit def implicitTmpdir: Arg[String] = tmpdir
  implicit def implicitQfactory: JobQFactory = JobQMaker()

  /** f as a Composable */
  def liftC[I, O](f: I => O): Processor with Composable[I, O] = new Processor with Composable[I, O] {
    val log = IPSLowPriority.this.log
    val tmpdir = IPSLowPriority.this.tmpdir
    def doit(input: I): O = f(input)
  }

  /** f as a parallel process that runs in this process, with no jobs */
  def liftP[I, O](f: I => O): Processor with ParallelProcessM[I, Null, O] = new Processor with ParallelProcessM[I, Null, O] {
    val log = IPSLowPriority.this.log
    val tmpdir = IPSLowPriority.this.tmpdir
    val Qfactory = implicitQfactory
    override lazy val q = null
    override def run = ()
    def startM(q: JobQ, in: Iterable[I], inputIdx: Int, meta: Null) = ()
    def collectorM(q: JobQ, in: Iterable[I], inputIdx: Int, meta: Null) = Vector((meta, in.map(f)))
  }

  implicit def f2P[I, O](f: I => O): ParallelProcessMio[I, Null, O, Null] = liftP(f)
  implicit def f2Pipe[I, O](f: I => O): EndPipe[I, Null, O, Null] = new EndPipe(liftP(f))
  implicit def P2Pipe[I, Mi, O, Mo](p: ParallelProcessMio[I, Mi, O, Mo]): EndPipe[I, Mi, O, Mo] = new EndPipe(p)
}
