package Utils

import scala.collection.mutable.ArrayBuffer

/**
 * Reads a program's settings from its arguments: "-name value" sets a parameter by its short
 * name or as Section_Name:name, "-config FILE" reads a settings file and "-help" prints every
 * parameter. The arguments that are no setting are returned.
 */
trait ArgHandler {
  var config = new Configuration

  def program: String

  def parseArgs(args: Array[String]): Array[String] = parseArgs(args, new Log)

  def parseArgs(args: Array[String], log: Log): Array[String] = {
    val rest = ArrayBuffer[String]()
    var i = 0
    while (i < args.length) {
      args(i) match {
        case "-help" | "--help" =>
          usage(log)
          sys.exit(0)
        case "-config" if i + 1 < args.length =>
          config.readSettings(args(i + 1))
          i += 1
        case name if name.startsWith("-") && name.length > 1 && i + 1 < args.length =>
          config(name.substring(1)) = args(i + 1)
          i += 1
        case a => rest += a
      }
      i += 1
    }
    rest.toArray
  }

  def usage(log: Log): Unit = {
    log.println("Usage: " + program + " [-config FILE] [-name value ...]")
    for ((section, params) <- config) {
      log.println()
      log.println("[" + section + "]")
      for ((k, arg) <- params) log.println("  -" + k + " : " + arg.usage)
    }
  }
}
