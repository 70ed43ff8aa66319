package Utils

import  scala.collection.mutable.HashSet

/**
 * The jobs completed so far, one key a line in file fn: loaded when built, written by close().
 */
class CheckPointSet(fn : String)
{
	private val done = HashSet[String]()
	private var changed = false
	if (fn.existe) done ++= FileLines(fn).filter(_ != "")

	/** A job's name and commands, on one line */
	private def key(job : Job) = (job.name +: job.toSH.map(_.stripLineEnd)).mkString("\t").replace("\\", "\\\\").replace("\n", "\\n")

	def contains(job : Job) = synchronized { done(key(job)) }
	def add(job : Job) = synchronized { changed = done.add(key(job)) || changed }

	/** Writes the set if it changed; safe to call again, and from a shutdown hook. */
	def close() : Unit = synchronized {
		if (changed) withPrint(fn)(f => done.foreach(f.println))
		changed = false
	}
}
