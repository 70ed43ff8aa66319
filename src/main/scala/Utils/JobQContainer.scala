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

	/** The Queue constructor, built once from the configured arguments, so closing it closes the queues in use */
	lazy val jobQFactory = new JobQFactory(mode, jobs, attr, checkpoint, instance, program)
	def JobQMaker() = jobQFactory

	/** The Queue constructor, built from explicit values */
	def localJobQMaker(mode : String = this.mode.s, jobs : Int = this.jobs.i, attr : String = this.attr.s, checkpoint : Boolean = this.checkpoint.b, instance : String = this.instance.s, program : String = this.program) =
		new JobQFactory(mode, jobs, attr, checkpoint, instance, program)

}
