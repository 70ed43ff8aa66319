package Utils

import  java.util.concurrent.{Callable, ExecutorService, Executors, TimeUnit}
import  scala.collection.mutable.{ArrayBuffer, HashSet}

/**
 * Jobs queued by add and run together by run, at most jobs at a time, in the given mode: local
 * (here), pmake (make -j), sge or sge-QUEUE (qsub, queue all.q by default), lsf or lsf-QUEUE
 * (bsub). Scripts, Makefile and job output go to workdir, made only when there are jobs to run.
 */
class JobQ(workdir : String, ckpts : CheckPointSet, log : Log, mode : String, attr : String, checkpoint : Boolean, jobs : Int)
{
	private val (kind, queue) = mode.split("-", 2) match {
		case Array(k @ ("local" | "pmake")) => (k, "")
		case Array("sge") => ("sge", "all.q")
		case Array("lsf") => ("lsf", "")
		case Array(k @ ("sge" | "lsf"), q) if q != "" => (k, q)
		case _ => throw new Fatal("Unknown job dispatch mode: " + mode)
	}
	private val queued = ArrayBuffer[Job]()
	private val pools = HashSet[ExecutorService]()

	def add(name : String, cmds : String*) : Unit = synchronized { queued += QuickJob(name, cmds : _*) }

	/** Runs the queued jobs and empties the queue; failed jobs are logged and not checkpointed */
	def run() : Unit = {
		val todo = synchronized { val t = queued.toList; queued.clear(); t }
		val (skip, torun) = todo.partition(checkpoint && ckpts.contains(_))
		skip.foreach(j => log("SKIP", "Job %s already completed (checkpoint)", j.name))
		if (torun.nonEmpty) {
			s2f(workdir).mkdirs
			val names = torun.zipWithIndex.map { case (j, i) => i + "-" + j.name.replaceAll("[^A-Za-z0-9._-]", "_") }
			val status = kind match {
				case "local" => parallel(torun.map(j => (j.name, () => j.run(log))))
				case "pmake" => make(torun, names)
				case _ => parallel(torun.zip(names).map { case (j, n) => (j.name, () => submit(j, workdir / n)) })
			}
			torun.zip(status).foreach {
				case (j, 0) => if (checkpoint) ckpts.add(j)
				case (j, r) => log("FAIL", "Job %s failed (status %d)", j.name, r)
			}
		}
	}

	/** Ends the jobs still running; cause, if not null, is logged */
	def cleanUp(cause : Throwable) : Unit = {
		if (cause != null) log("ERROR", "Cleaning up the queue in %s after: %s", workdir, cause)
		val live = pools.synchronized { pools.toList }
		live.foreach(_.shutdownNow())
		live.foreach(_.awaitTermination(10, TimeUnit.SECONDS))
	}

	/** Runs the named tasks, at most jobs at a time; a task that throws counts as status 1 */
	private def parallel(tasks : Seq[(String, () => Int)]) : Seq[Int] = {
		val pool = Executors.newFixedThreadPool(math.max(1, math.min(jobs, tasks.size)))
		pools.synchronized { pools += pool }
		try {
			tasks.map { case (name, t) => pool.submit(new Callable[Int] {
				def call = try t() catch { case e : Exception => log("ERROR", "Job %s: %s", name, e); 1 }
			}) }.map(_.get)
		} finally {
			pool.shutdownNow()
			pools.synchronized { pools -= pool }
		}
	}

	/** One target per job, which touches its marker when all its commands succeed */
	private def make(todo : Seq[Job], names : Seq[String]) : Seq[Int] = {
		val markers = names.map(n => workdir / (n + ".done"))
		markers.foreach(s2f(_).delete())
		val mk = workdir / "Makefile"
		withPrint(mk)(f => {
			f.print("all: " + names.mkString(" ") + "\n.PHONY: all " + names.mkString(" ") + "\n")
			for (((j, n), m) <- todo.zip(names).zip(markers)) {
				f.print(n + ":\n")
				j.toMake.foreach(f.print)
				f.print("\ttouch " + quote(m).replace("$", "$$") + "\n")
			}
		})
		val cmd = new Command(Seq("make", "-k", "-j", math.max(1, jobs), "-f", mk).map(quote).mkString(" "))
		parallel(Seq(("make", () => cmd.run(log))))
		markers.map(m => if (m.existe) 0 else 1)
	}

	/** Writes the job to base.sh and submits it, waiting for its end; output in base.out and .err */
	private def submit(job : Job, base : String) : Int = {
		job.toShellScript(base + ".sh")
		val q = if (queue == "") Nil else Seq("-q", queue)
		val (cmd, script) = if (kind == "sge") (Seq("qsub", "-sync", "y", "-cwd", "-S", "/bin/sh"), Seq(base + ".sh"))
			else (Seq("bsub", "-K"), Seq("sh", base + ".sh"))
		val args = cmd ++ q ++ attr.split("\\s+").filter(_ != "") ++ Seq("-o", base + ".out", "-e", base + ".err") ++ script
		new Command(args.map(quote).mkString(" ")).run(log)
	}

	private def quote(s : Any) = {
		val t = s.toString
		if (t.matches("[A-Za-z0-9_./=:@%+,-]+")) t else "'" + t.replace("'", "'\\''") + "'"
	}
}
