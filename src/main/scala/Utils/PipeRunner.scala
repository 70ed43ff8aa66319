package Utils

import scala.concurrent.ExecutionContext.Implicits.global

/**
  * Builds an executable from a preprocessing task.
  */
trait PipeRunner extends PipeEntryPoint[Unit] { self: Pipe[Unit, SimpMeta[Unit], Unit, SimpMeta[Unit]] with Product with JobQDef =>
  /**
   * The self-type limits this to Unit pipes that are also Product and JobQDef.
   */
  def main(args: Array[String]) = ep(args)

  /** Applies the pipe once, to a single Unit item */
  def run(args: Array[String]): Unit = apply(Vector(SimpMeta(())), Vector(List(())))
}
