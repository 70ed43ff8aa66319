package Utils

import scala.collection.mutable

/** The parameters of one settings section, kept in the order they were added */
class Params[T] extends mutable.LinkedHashMap[String, T]

object Params {
  def apply(pairs: (String, Arg[_])*): Params[Arg[_]] = {
    val p = new Params[Arg[_]]
    p ++= pairs
    p
  }
}
