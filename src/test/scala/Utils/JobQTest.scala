/*
 * Runs JobQ in each execution mode and checks three things. An empty queue creates no work folder.
 * Queued jobs run their commands in order. A later run() does not rerun finished jobs. Checkpoints
 * kept in a folder let a new queue skip jobs that succeeded and rerun ones that failed.
 */
package Utils

import  java.io.File
import  java.nio.file.Files
import  org.junit.Test
import  org.junit.Assert._

class JobQTest
{
	def tmp() = Files.createTempDirectory("jobq").toString
	def read(fn : String) = FileLines(fn).mkString("\n")

	/** Three jobs that write files; an empty queue makes no workdir; a second run runs nothing again */
	def runMode(mode : String) : Unit = {
		val dir = tmp()
		val q = new JobQ(dir / "work", new CheckPointSet(dir / "ckpts"), new Log(dir / "log"), mode, "", false, 2)
		q.run()
		assertFalse(new File(dir / "work").exists)
		// Each job has two commands. The "#d#" token becomes "$", so the first writes "job" plus
		// i, and the second appends "more".
		for (i <- 0 until 3) q.add("job " + i, s"v=$i; echo job#d#v > $dir/out$i", s"echo more >> $dir/out$i")
		q.run()
		for (i <- 0 until 3) assertEquals("job" + i + "\nmore", read(dir / ("out" + i)))
		new File(dir / "out0").delete()
		// Since out0 is not recreated, the jobs that already ran are not run again.
		q.run()
		assertFalse(new File(dir / "out0").exists)
	}

	@Test def local() : Unit = runMode("local")
	@Test def pmake() : Unit = runMode("pmake")
	@Test def sgeNeedsStubsOnPath() : Unit = runMode("sge")
	@Test def lsfNeedsStubsOnPath() : Unit = runMode("lsf-normal")

	@Test def checkpointsSkipDoneJobsAndRerunFailedOnes() : Unit = {
		val dir = tmp()
		def once(mode : String) = {
			val ckpts = new CheckPointSet(dir / "ckpts")
			// The sixth argument turns checkpointing on.
			val q = new JobQ(dir / "work", ckpts, new Log(dir / "log"), mode, "", true, 2)
			q.add("good", s"echo ok > $dir/good")
			q.add("bad", s"echo x >> $dir/bad", "exit 3")
			q.run()
			ckpts.close()
			// The second close must not throw.
			ckpts.close()
		}
		once("local")
		assertTrue(read(dir / "log").contains("[FAIL] Job bad"))
		new File(dir / "good").delete()
		// A new CheckPointSet on the same folder skips "good", so its deleted file stays gone.
		// "bad" runs again, appending a second "x".
		once("pmake")
		assertFalse(new File(dir / "good").exists)
		assertEquals("x\nx", read(dir / "bad"))
		assertTrue(read(dir / "log").contains("[SKIP] Job good"))
	}

	@Test def dollarToken() : Unit = {
		assertEquals("echo $HOME\n", new Command("echo #d#HOME").toSH)
		// Make output starts with a tab and doubles the dollar sign, while shell output keeps one.
		assertEquals("\techo $$HOME\n", new Command("echo #d#HOME").toMake)
	}
}
