package Utils

import scala.tools.nsc
import nsc.GenericRunnerCommand
import nsc.io.{AbstractFile, File}

/**
  * Utility object which serves as an entry point to a REPL
  * with resource values pre-defined.
  */
object PipeREPL {

  // Imports to make on REPL bootstrap
  val inits = Array(
    "import Utils._",
    "import annotation.meta.field",
    "val context = new InternalPipeSupport " +
    "with RunLockGenerator { val log = new Log; val program = \"script\"; tmpdir() = \".\";" +
    " setupRunLock }",
    "import context._")

  /**
   * Both overloads print and always return false, so a branch can return them as its failure
   * result.
   */
  def errorFn(ex: Throwable): Boolean = { ex.printStackTrace() ; false}
  def errorFn(str: String): Boolean = { Console println str ; false }
  
  /** Runs the entry point and exits the JVM with status 1 on failure */
  def main(args: Array[String]): Unit = if (!process(args)) sys.exit(1)

  /** Main entry point */
  def process(args: Array[String]): Boolean = {    
    val command = new GenericRunnerCommand(args.toList, (x: String) =>
      errorFn(x))

    import command.settings
    import GenericRunnerCommand._
   
    /** A sample compiler instance */
    def sampleCompiler = new nsc.Global(settings)

    /** Used only to check for -e option */
    def isE = !settings.execute.isDefault
    def dashe = settings.execute.value
    
    /** Used only to check for -i option */
    def isI = !settings.pastefiles.isDefault
    def dashi = settings.pastefiles.value
    
    /** Combine any -e and -i options */
    def combinedCode = {
      val files = if (isI) dashi map (file => File(file).slurp()) else Nil
      val str = if (isE) List(dashe) else Nil
      
      // Files first, then -e code, joined by blank lines: files a and b with -e x give
      // "a\n\nb\n\nx".
      files ++ str mkString "\n\n"
    }

    // Usage, version and info branches all return false, so main exits with status 1 even for
    // -version.
    if (!command.ok) errorFn("\n" + command.shortUsageMsg)
    else if (settings.version.value) {
      errorFn("Scala code runner %s -- %s".format(nsc.Properties.versionString, nsc.Properties.copyrightString))
    }
    else if (command.shouldStopWithInfo)
      errorFn(command.getInfoMessage(sampleCompiler))
    else if (isE) {
      // -e wins over any target, and the inits are not prepended here.
      nsc.ScriptRunner.runCommand(settings, combinedCode, command.thingToRun +: command.arguments)
    }
    else {
      def runTarget(): Either[Throwable, Boolean] = command.howToRun match {
        case AsObject =>
          nsc.ObjectRunner.runAndCatch(settings.classpathURLs, command.thingToRun, command.arguments)
        case AsScript =>
          val script = AbstractFile.getFile(command.thingToRun)
          val sourceFile = scala.reflect.internal.util.ScriptSourceFile(script, script.toCharArray)
          // Inits are prepended so the script can use context and its imports.
          Right(nsc.ScriptRunner.runCommand(settings,
            inits.mkString("\n\n") + "\n\n" + sourceFile.content.mkString,
            command.arguments))
        case AsJar    =>
          import java.net.URL
          val url: URL = File(command.thingToRun).toURL
          nsc.ObjectRunner.runAndCatch(url +: settings.classpathURLs,
            new nsc.io.Jar(command.thingToRun).mainClass getOrElse sys.error("Cannot find main class for jar: " + command.thingToRun),
            command.arguments)
        case _        =>
          // Any other run mode opens the interactive REPL with the inits preloaded.
          Right(new REPL(inits = inits).process(settings))
      }

      runTarget() match {
        case Left(ex) => errorFn(ex)
        case Right(b) => b
      }
    }
  }
}
