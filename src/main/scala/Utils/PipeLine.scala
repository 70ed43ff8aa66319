package Utils

case class PipeLine[I,Mi,X,Mx,O,Mo](proc : Pipe[I,Mi,X,Mx],rest : Pipe[X,Mx,O,Mo]) extends Pipe[I,Mi,O,Mo]{
  /**
    * Runs proc, then feeds its metadata and outputs into rest.
    */
   def apply(metas : Vector[Mi], ins : Vector[Iterable[I]]) : Vector[(Mo, Iterable[O])] = {
    val intermediate = proc(metas, ins)
    // Splitting keeps metadata and outputs index-aligned, so rest sees element i's metadata beside
    // element i's outputs.
    rest(intermediate.map{_._1},intermediate.map{_._2})
  }

  override def toString: String = proc.toString+" -> "+rest.toString
  override def toListString: List[String] = proc.toListString ++ rest.toListString
}
