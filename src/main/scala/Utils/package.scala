import java.io._
import scala.io.Source

package object Utils {
  class Path(path:String) {
    /**
     * An empty base yields the bare segment, with no leading separator.
     */
    def /(o: String) = if(path == "") o else path + File.separator + o
    def /(o: Any): String = this / o.toString
    def %(o:Any*) = path.format(o:_*)
  }

  /** A File with `existe`, since a plain `exists` on a String would reach StringOps.exists */
  class RichFile(path: String) extends File(path) {
    def existe = exists
  }
  implicit def s2f(s: String): RichFile = new RichFile(s)
  implicit def s2path(s: String): Path = new Path(s)
  implicit def arg2path(a: Arg[String]): Path = new Path(a.value)
  implicit def arg2value[T](a: Arg[T]): T = a.value

  def sprintf(fmt: String, args: Any*) = fmt.format(args: _*)

  /** Header of the shell scripts that jobs are written to: a failing command fails the job */
  def scpHeader() = "#!/bin/sh\nset -e\n"

  def withPrint[T](fn: String)(block: PrintStream => T): T = {
    val p = new PrintStream(new FileOutputStream(fn), true, "UTF8")
    try block(p) finally p.close()
  }
  def withObjectInput[T](fn: String)(block: ObjectInputStream => T): T = {
    val in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fn)))
    try block(in) finally in.close()
  }
  def withObjectOutput[T](fn: String)(block: ObjectOutputStream => T): T = {
    val out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fn)))
    try block(out) finally out.close()
  }

  /** The lines of a file, mapped by f; the file is read again on each pass and closed at its end */
  class FileLines(fn: String, f: String => String = identity) extends Iterable[String] {
    def iterator = new Iterator[String] {
      private val src = Source.fromFile(fn, "UTF-8")
      private val lines = src.getLines()
      def hasNext = lines.hasNext || { src.close(); false }
      def next() = f(lines.next())
    }
  }
  object FileLines {
    def apply(fn: String, f: String => String = identity) = new FileLines(fn, f)
  }


}
