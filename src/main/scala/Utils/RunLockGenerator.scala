/*
 * Prevents overlapping runs with a lock file in tmpdir named after the program. setupRunLock
 * requires tmpdir to exist. If a lock is already present, it logs that lock's contents and throws
 * Fatal. Otherwise it writes the process name and start time, and removes the lock at exit.
 */
package Utils

import  java.util.Date

trait RunLockGenerator extends ArgHandler
{
	def log : Log
	/** Directory for storing temporary files */
	val tmpdir = Arg("./tmp", desc = "Directory for storing temporary files")
	def runLock = tmpdir / ".running."+ program

	def setupRunLock(): Unit = {
		assert(tmpdir().existe && tmpdir().isDirectory, sprintf("tmpdir(%s) doesn't exist!", tmpdir))
		if (runLock.existe) {
			log("FATAL", "A cjob or JobQueue script/program may be running")
			log("FATAL", "or may have died unexpectedly, last run:")
			FileLines(runLock).foreach(l => log("FATAL", " + " + l))
			throw new Fatal("Run lock: " + runLock + " already exists!")
		} else {
			withPrint(runLock)(
				_.printf("Process %s started at %s\n",
					java.lang.management.ManagementFactory.getRuntimeMXBean().getName(),
					new Date())
			)
			runLock.deleteOnExit()
			Runtime.getRuntime.addShutdownHook(new Thread() {
				override def run(): Unit = closeRunLock()
			})
		}
	}

	def closeRunLock() = if (runLock.existe) runLock.delete()

}
