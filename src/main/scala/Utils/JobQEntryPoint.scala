package Utils

trait JobQEntryPoint[T] extends JobQContainer with RunLockGenerator
{
	var log = new Log
	config += "Job Control Options" -> Params(
		"log"        -> new Arg(log.name)((fn: String) => log = new Log(fn), desc = "Optional log file name (\"\" == STDERR)"),
		"tmpdir"     -> tmpdir,
		"mode"       -> mode,
		"jobs"       -> jobs,
		"attr"       -> attr,
		"checkpoint" -> checkpoint,
		"instance"   -> instance
	)

	/** Implement the run method in your trait, with your actual programs behavior */
	def run(args: Array[String]) : T

	/** This is the entry point for your program, this will setup the environment then call run */
	def ep(args: Array[String]) : T =
	{
		try {
			// Arguments are parsed first, so a given tmpdir or log file is in force before the
			// lock is taken.
			val parsedArgs = parseArgs(args, log)
			setupRunLock()
			run(parsedArgs)
		} finally {
			JobQMaker().closeQFactory()
			closeRunLock()
		}
	}
}
