package Utils

import java.io.{FileOutputStream, PrintStream}

/**
 * A log is a PrintStream on a file, or, when the file name is "" or null, on stderr (or stdout
 * when toStdout is set).
 */
class Log(fn: String = "", toStdout: Boolean = false) extends PrintStream(
  if (fn == null || fn == "") (if (toStdout) System.out else System.err) else new FileOutputStream(fn),
  true, "UTF8") {

  def name = if (fn == null) "" else fn

  /** Prints "[LEVEL] message"; the message is formatted only when arguments are given */
  def apply(level: String, fmt: String, args: Any*): Unit =
    println("[" + level + "] " + (if (args.isEmpty) fmt else fmt.format(args: _*)))

  def apply(msg: String): Unit = apply("INFO", msg)
}
