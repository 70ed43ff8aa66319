/*
 * Gives a job a main method that parses its arguments, calls setupRunLock, then passes the parsed
 * arguments to run.
 */
package Utils

trait InternalPipeRunner[T] extends InternalPipeSupport {
  self =>
  lazy val log = new Log
  def run(args: Array[String]): T

  def ep(args: Array[String]) = {
    val parsedArgs = parseArgs(args, log)
    setupRunLock
    run(parsedArgs)
  }

  def main(args: Array[String]): Unit = {
    ep(args)
  }

}
