package Utils

import java.io.{FileOutputStream, PrintStream}
import scala.reflect.runtime.{universe => ru}

/**
 * What every processor has: a log, a folder for its files, a name and an index that tells
 * processors of one class apart, and its @arg parameters.
 */
trait Processor {
  val log: Log
  val tmpdir: Arg[String]
  val idx = Processor.next()

  def name = getClass.getSimpleName
  def dir: String = tmpdir() / (name + "-" + idx)

  /** The command that runs a program (found on the PATH) and a shell script */
  def exe(bin: String) = bin
  def script(bin: String) = "sh " + bin

  def getStream(name: String, path: String => String): FileOutputStream = new FileOutputStream(path(name))
  def withStream[T](name: String, path: String => String)(block: FileOutputStream => T): T = {
    val s = getStream(name, path)
    try block(s) finally s.close()
  }
  def getPrintStream(name: String, enc: String, path: String => String): PrintStream =
    new PrintStream(getStream(name, path), true, enc)
  def withPrintStream[T](name: String, enc: String, path: String => String)(block: PrintStream => T): T = {
    val s = getPrintStream(name, enc, path)
    try block(s) finally s.close()
  }

  /** The @arg parameters and their values; print writes them as a parameter file */
  object params {
    type ParamMap = collection.Map[String, Any]

    def apply(): ParamMap = collection.immutable.ListMap(Processor.argParams(Processor.this.getClass).map {
      case (n, _) => n -> Processor.this.getClass.getMethod(n).invoke(Processor.this)
    }: _*)

    override def toString = apply().map { case (k, v) => k + "=" + v }.mkString("[", ", ", "]")

    /** Formats: "ini" (name=value), "params" (name value), "cfg" (name: value); returns fn */
    def print(fn: String, map: ParamMap, format: String): String = {
      val sep = format match {
        case "ini" => "="
        case "params" => " "
        case "cfg" => ": "
        case f => throw new Fatal("Unknown parameter file format: " + f)
      }
      withPrint(fn) { p => for ((k, v) <- map) p.println(k + sep + v) }
      fn
    }
  }
}

object Processor {
  private var count = 0
  def next() = synchronized { count += 1; count }

  /** The parameters of the first list of c's primary constructor that carry @arg, with their types */
  def argParams(c: Class[_]): List[(String, ru.Type)] = synchronized {
    val ctor = ru.runtimeMirror(c.getClassLoader).classSymbol(c).primaryConstructor
    if (ctor == ru.NoSymbol) Nil
    else ctor.asMethod.paramLists.headOption.getOrElse(Nil).collect {
      case p if p.annotations.exists(_.tree.tpe =:= ru.typeOf[arg]) => p.name.toString -> p.typeSignature
    }
  }
}
