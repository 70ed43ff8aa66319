package Utils

import  scala.collection.JavaConverters._

/**
 * One shell command line. The token #d# stands for a $: "$" in a shell script, "$$" in a
 * Makefile recipe, where every other $ is doubled too, so that make passes it on to the shell.
 */
case class Command(cmd : String)
{
	/** The line as the shell reads it */
	def line = cmd.replace("#d#", "$")
	def toSH = line + "\n"
	def toMake = "\t" + line.replace("$", "$$") + "\n"

	/**
	 * Runs the line through sh -c here, with its output copied to the log, and returns its exit
	 * status. An interrupt kills the command and what it started, and is thrown on.
	 */
	def run(log : Log) : Int = {
		log("INFO", "Running: %s", line)
		val p = new ProcessBuilder("sh", "-c", line).redirectErrorStream(true).start()
		p.getOutputStream.close()
		val pump = new Thread() {
			override def run(): Unit = {
				val (in, buf) = (p.getInputStream, new Array[Byte](8192))
				Iterator.continually(in.read(buf)).takeWhile(_ >= 0).foreach(n => log.write(buf, 0, n))
			}
		}
		pump.setDaemon(true)
		pump.start()
		val ret = try p.waitFor() catch {
			case e : InterruptedException =>
				p.descendants().iterator().asScala.foreach(_.destroy())
				p.destroy()
				throw e
		}
		pump.join()
		if (ret != 0) log("ERROR", "Exit status %d: %s", ret, line)
		ret
	}
}
