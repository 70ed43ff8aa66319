/*
 * Runs a processor's work as numbered input sets, each with its own metadata, on a job queue, then
 * gathers results set by set. Callers start each set with startM, wait with run, and read outputs
 * with collectM using the same set index. The + operator joins two processors so that both start,
 * run and collect together. The other helpers place files, commands, streams and parameter files
 * in a directory for each set.
 */
package Utils

import java.io.{FileOutputStream, PrintStream}

trait ParallelProcessMio[I, Mi, O, Mo] {
  // The self-type supplies log, tmpdir, name, idx and exe from Processor, and names this instance
  // outer for use inside +.
  outer: Processor =>
  type Inputs = I
  type Outputs = O
  type MetaData = Mi

  /// 1. Break up inputs
  /// 2. Set up and call jobs (with startM)
  // Start processing one input set
  def startM(q:JobQ, in:Iterable[Inputs], inputIdx:Int, meta:MetaData)
  
  /// 3. Wait for jobs to finish
  def run = q.run

  /// 4. Aggregate/collect output. Create one Output from each input set (with collectorM). The Int is the input set idx
  /// we are collecting
  def collectorM(q:JobQ, in:Iterable[Inputs], inputIdx:Int, meta:MetaData):Vector[(Mo,Iterable[Outputs])]
  /**
   * Picks the set at inputIdx: aggregate(1) = (m, ins) becomes collectorM(q, ins, 1, m), and an
   * index outside the vector throws.
   */
  def collectM(q:JobQ, aggregate:Vector[(MetaData,Iterable[Inputs])], inputIdx:Int) = collectorM(q, aggregate(inputIdx)._2, inputIdx, aggregate(inputIdx)._1)

  // TODO get duplicate names.  Perhaps make into map
  def +(other:ParallelProcessMio[I, Mi, O, Mo]):ParallelProcessMio[I, Mi, O, Mo] = new Processor with ParallelProcessMio[I, Mi, O, Mo] {
    override val Qfactory = outer.Qfactory
    override val log = outer.log
    override val tmpdir = outer.tmpdir
    override def toString = outer.toString + " + " + other.toString
    // The q argument is ignored, so each side queues its jobs on its own queue and its own run
    // waits for them.
    def startM(q:JobQ, in:Iterable[Inputs], inputIdx:Int, meta:MetaData) {
      outer.startM(outer.q, in, inputIdx, meta)
      other.startM(other.q, in, inputIdx, meta)
    }

    // Nothing reaches this, because collectM below is overridden to merge the results of both
    // sides.
    def collectorM(q:JobQ, in:Iterable[Inputs], inputIdx:Int, meta:MetaData) = throw new Fatal("Don't call this!")
    override def collectM(q:JobQ, aggregate:Vector[(MetaData,Iterable[Inputs])], inputIdx:Int) = {
      val a = outer.collectM(outer.q, aggregate, inputIdx)
      val b = other.collectM(other.q, aggregate, inputIdx)
      a ++ b
    }
    override def run {
      // Run them both in parallel
      Seq(outer,other).par.map { _.run }
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////
  
  def Qfactory:JobQFactory
  /**
   * Lazy, so the queue is only built from Qfactory and log on first use, under the cjob folder of
   * the String-valued dir.
   */
  lazy val q = Qfactory.JobQ((dir:String) / "cjob", log)

  def dir(inputIdx:Int):String = (dir:String) / inputIdx
  def fn(inputIdx:Int, base:String) = dir(inputIdx) / base
  def forwardFn(inputIdx:Int, base:String) = dir(inputIdx)+"/"+base

  /**
   * For example, name "align", idx 2 and inputIdx 0 give "align-2-set-0".
   */
  def jobName(inputIdx:Int) = name + "-" + idx + "-set-" + inputIdx

  /**
   * Puts the executable path first, then each file resolved inside that set's directory, all
   * joined by single spaces.
   */
  def command(inputIdx:Int, bin:String, files:String*) = (exe(bin) :: files.map{fn(inputIdx,_)}.toList).mkString(" ")
  def forwardSlashCommand(inputIdx:Int, bin:String, files:String*) = (exe(bin) :: files.map{forwardFn(inputIdx,_)}.toList).mkString(" ")
  def scriptCmd(inputIdx:Int, bin:String, files:String*) = (script(bin) :: files.map{fn(inputIdx,_)}.toList).mkString(" ")
  // I/O
  def getStream(inputIdx:Int, name:String):FileOutputStream = getStream(name, fn(inputIdx, _))
  def withStream[T](inputIdx:Int, name:String)(block:(FileOutputStream => T)):T = withStream(name, fn(inputIdx, _))(block)
  
  def getPrintStream(inputIdx:Int, name:String, enc:String):PrintStream = getPrintStream(name, enc, fn(inputIdx, _))
  def getPrintStream(inputIdx:Int, name:String):PrintStream = getPrintStream(name, "UTF8", fn(inputIdx, _))
  def withPrintStream[T](inputIdx:Int, name:String, enc:String)(block:(PrintStream => T)):T = withPrintStream(name, enc, fn(inputIdx, _))(block)
  def withPrintStream[T](inputIdx:Int, name:String)(block:(PrintStream => T)):T = withPrintStream(name, "UTF8", fn(inputIdx, _))(block)
  // Make parameter files
  def makeINI(inputIdx:Int, name:String,map:params.ParamMap):String = params.print(fn(inputIdx,name), map, "ini")
  def makeParams(inputIdx:Int, name:String,map:params.ParamMap):String = params.print(fn(inputIdx,name), map, "params")
  def makeCFG(inputIdx:Int, name:String,map:params.ParamMap):String = params.print(fn(inputIdx,name), map, "cfg")
}
