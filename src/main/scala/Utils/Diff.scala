package Utils

/** A line diff from the longest common subsequence of two sequences */
object Diff {
  sealed abstract class DiffResult(val line: String)
  case class Equal(l: String) extends DiffResult(l)
  case class Insert(l: String) extends DiffResult(l)
  case class Delete(l: String) extends DiffResult(l)

  /** Equal for the lines both share, Delete for those only in a, Insert for those only in b */
  def diff(a: Seq[String], b: Seq[String]): Seq[DiffResult] = {
    val lcs = Array.ofDim[Int](a.length + 1, b.length + 1)
    for (i <- a.indices.reverse; j <- b.indices.reverse)
      lcs(i)(j) = if (a(i) == b(j)) lcs(i + 1)(j + 1) + 1 else math.max(lcs(i + 1)(j), lcs(i)(j + 1))
    val out = Vector.newBuilder[DiffResult]
    var (i, j) = (0, 0)
    while (i < a.length || j < b.length) {
      if (i < a.length && j < b.length && a(i) == b(j)) { out += Equal(a(i)); i += 1; j += 1 }
      else if (j < b.length && (i == a.length || lcs(i)(j + 1) >= lcs(i + 1)(j))) { out += Insert(b(j)); j += 1 }
      else { out += Delete(a(i)); i += 1 }
    }
    out.result()
  }
}
