package Utils

/** A simple metadata holder */
case class SimpMeta[T](value: T)
