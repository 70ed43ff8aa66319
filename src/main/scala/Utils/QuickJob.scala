/*
 * Same construction as LongJob, wrapping each string in a Command.
 */
package Utils

case class QuickJob(n : String, cmds : String*) extends Job(n, cmds.map(new Command(_)).toArray)
