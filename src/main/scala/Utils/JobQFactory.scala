/*
 * Creates JobQ instances that share one checkpoint set and records them for cleanup together. The
 * first JobQ call registers a shutdown hook and marks the factory open. closeQFactory, called
 * directly or from that hook, cleans each queue, closes the checkpoints and marks the factory
 * closed, so a repeated close does nothing.
 */
package Utils

import  scala.collection.mutable.ArrayBuffer

class JobQFactory(val mode : Arg[String], val jobs : Arg[Int], val attr : Arg[String], val checkpoint : Arg[Boolean], val instance : Arg[String], val program : String = "")
{
	lazy val ckpts = new CheckPointSet(instance() + "." + program)
	var factoryIsOpen = false
	val submitQs = ArrayBuffer[JobQ]()
	def JobQ(workdir : String, log : Log, m : String = mode.s, a : String = attr.s, c : Boolean = checkpoint.b, j : Int = jobs.i) : JobQ = {
		if (!factoryIsOpen) setupQFactory()
		val ret = new JobQ(workdir, ckpts, log, m, a, c, j)
		submitQs += ret
		ret
	}
	def setupQFactory(): Unit = {
		Runtime.getRuntime.addShutdownHook(new Thread() {
			override def run(): Unit = {
				closeQFactory()
			}
		})
		factoryIsOpen = true
	}
	def closeQFactory() = {
		if (factoryIsOpen) {
			submitQs.map(q => q.cleanUp(null))
			ckpts.close()
			factoryIsOpen = false
		}
	}
	def this(m : String, j : Int, a : String, c : Boolean, i : String, p : String)
	{
		this(Arg(m,"mode"), Arg(j, "jobs"), Arg(a, "attr"), Arg(c, "checkpoint"), Arg(i, "instance"), p)
	}
}
