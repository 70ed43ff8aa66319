package Utils

/** Marks a processor's constructor parameter as a setting that a pipe descriptor may set */
class arg(help: String = "") extends scala.annotation.StaticAnnotation
