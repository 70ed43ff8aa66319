/*
 * Builds a Job from a name and shell command strings, one Command each.
 */
package Utils

case class LongJob(n : String, cmds : String*) extends Job(n, cmds.map(new Command(_)).toArray)
