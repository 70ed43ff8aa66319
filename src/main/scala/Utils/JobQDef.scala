package Utils

/**
 * What a pipe that is its own program (a PipeRunner) defines its jobs on: a queue from the
 * program's queue factory, the one its processors take, in a folder named after the program.
 */
trait JobQDef {
  this: IPSLowPriority =>
  lazy val q: JobQ = implicitQfactory.JobQ(tmpdir / program, log)
}
