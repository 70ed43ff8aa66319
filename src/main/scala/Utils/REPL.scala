package Utils

// ===================
// REPL with preexisting
// values defined
// ===================

import scala.tools.nsc.interpreter.{ILoop, SimpleReader}

/** A Repl.  Has an input stream, output stream, and an
  *  initial list of commands to execute.
  */
class REPL(in0: Option[java.io.BufferedReader] = None, 
           out: java.io.PrintWriter = new java.io.PrintWriter(Console.out, true), inits: Array[String] = Array()) extends ILoop(in0, out)
{
  override val prompt = "pipes> "

  var runEval: (String => Unit) = tgt => {}

  import scala.tools.nsc.Properties.{ versionString, javaVmName, javaVersion }

  override def printWelcome() {
    val welcomeMsg = ("|Welcome to Example Labs Pipes Interpreter (Scala %s, %s, Java %s).\r\n" +
        "        |Type in expressions to have them evaluated.\r\n" +
        "        |Type :help for more information.").stripMargin.format(versionString, javaVmName, javaVersion)
    // Flushed so the welcome shows before the loop waits for input.
    echo(welcomeMsg)
  }

  // The base version awaits a startup future that only ILoop.process sets; intp is ready here.
  override def processLine(line: String): Boolean = command(line) match {
    case Result(false, _)    => false
    case Result(_, Some(ln)) => addReplay(ln) ; true
    case _                   => true
  }

  import scala.tools.nsc._

  override def process(settings: Settings): Boolean = {
    this.settings = settings
    // Synchronous startup, so the interpreter is ready before the init commands below are
    // interpreted.
    settings.Yreplsync.value = true
    createInterpreter()

    // sets in to some kind of reader depending on environmental cues
    in = in0 match {
      case Some(reader) => new SimpleReader(reader, out, true)
      case None         => chooseReader(settings)
    }

    // -I files load line by line, -i files are pasted whole
    settings match {
      case s: GenericRunnerSettings =>
        s.loadfiles.value foreach (f => command(":load " + f))
        s.pastefiles.value foreach (f => command(":paste " + f))
      case _ =>
    }

    try {
      // it is broken on startup; go ahead and exit
      if (intp.reporter.hasErrors) return false

      // Must run before the init commands, which are interpreted in array order.
      intp.initializeSynchronous()

      // This is about the only place we have differing behavior
      inits.foreach(i => intp.interpret(i))

      // Printed after the inits, so their output appears above the welcome text.
      printWelcome()

      // this call is key to enabling power mode 
      // which is enabled on the premise that the
      // incoming resources have already been bound
      // otherwise, the call should be made after
      // process() has terminated, typically in the
      // endOfFile callback
      enablePowerMode(false)

      loop() // xxx - should quit/end functionality occur differently with this in place

      // Runs on every exit, including the early false return on reporter errors.
      true
    } finally closeInterpreter()
  }
}
