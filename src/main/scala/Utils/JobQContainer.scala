package Utils

trait JobQContainer extends ArgHandler
{
	def log : Log
	/** Parallel job dispatch mode [sge, lsf, pmake, or local] */
	val mode = Arg("sge-all.q", desc="Parallel job dispatch mode [sge, lsf, pmake, or local]")
	/** Number of jobs to dispatch simultaneously */
	val jobs = Arg(1, desc="Number of jobs to dispatch simultaneously")
	/** Job submission attributes */
	val attr = Arg("", desc="Job submission attributes")
	/** Checkpoint jobs */
	val checkpoint = Arg(true, desc="Checkpoint jobs")
	/**
	 * Joined with the program name to name the CheckPointSet, e.g. ".ckpts" and "prog" give
	 * ".ckpts.prog".
	 */
	val instance = Arg(".ckpts", desc="Parallel job dispatch mode [sge, lsf, pmake, or local]")

	/** The Queue constructor, built from the configured arguments */
	def JobQMaker() = new JobQFactory(mode, jobs, attr, checkpoint, instance, program)

	/** The Queue constructor, built from explicit values */
	def localJobQMaker(mode : String = mode.s, jobs : Int = jobs.i, attr : String = attr.s, checkpoint : Boolean = checkpoint.b, instance : String = instance.s, program : String = program) =
		new JobQFactory(mode, jobs, attr, checkpoint, instance, program)

}
