package Utils

import scala.collection.mutable

/** Processor classes by their simple and full names; a name not registered is loaded by Class.forName */
trait ProcessorRegistry {
  val processors = mutable.Map[String, Class[_]]()

  def register(classes: Seq[Class[_]]): Unit =
    for (c <- classes) processors ++= Seq(c.getSimpleName -> c, c.getName -> c)

  def processorClass(name: String): Class[_] = processors.getOrElse(name,
    try Class.forName(name) catch { case _: ClassNotFoundException => throw new Fatal("Unknown processor class: " + name) })
}
