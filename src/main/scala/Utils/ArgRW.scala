/*
 * Pairs a type name with a String parser and a printer that defaults to toString, and supplies
 * implicit instances for strings, ints, floats, booleans, string sets and lists of string pairs.
 */
package Utils

/**
 * Encapsulation of a method for reading and writing values to/from String
 */
case class ArgRW[T](t:String, r:(String => T), w:(T => String) = {e:T => e.toString}){}

object ArgRW
{
  implicit val readString  = ArgRW[String]("string", a => a, a => if (a == null) "null" else a)
  implicit val readInt     = ArgRW[Int]("int", a => a.toInt)
  implicit val readFloat   = ArgRW[Float]("float", a => a.toFloat)
  implicit val readBoolean = ArgRW[Boolean]("boolean", a => a.toBoolean)

  implicit val readSet     = ArgRW[Set[String]]("set",
    s => {
      // Blank input gives an empty set; otherwise runs of spaces, commas or semicolons split the
      // items, so "a, b;c" yields {a, b, c}.
      if (s.trim()=="") Set[String]() else s.trim().split("(\\s|,|;)+").toSet
    },
    a => a.mkString(" "))

  implicit val readTupleList     = ArgRW[List[(String,String)]]("tuple-list",
    new Function[String,List[(String,String)]] {
      override def apply(s: String): List[(String,String)] = {
        if (s.trim()=="")
          Nil
        else s.trim().split("\\s*,\\s*").map {
          x => {
            // Each comma-separated item must hold exactly one arrow, as in "a -> b".
            val a = x.split("\\s*(->)\\s*")
            assert(a.length == 2, "Unable to parse (" + x + ") as a list of tuples (e.g a -> b, c -> d)")
            a(0) -> a(1)
          }
        }.toList
      }
    },
    a => a.mkString(", "))

  implicit def objconvert[C](a: Any, t: Class[C]): C = a.asInstanceOf[C]
}
