package mira

/**
 * Text normalisers, each a String => String that replaces one kind of token by a plain form
 * (<url>, <money>, <date>, <num>), and the steps from a document's lines to counted n-grams.
 */
object text {
  /** The regex rules (pattern -> replacement), applied in order */
  private def rules(rs: (String, String)*) = (s: String) => rs.foldLeft(s) { case (t, (r, x)) => t.replaceAll(r, x) }

  /** Every run of spaces becomes one space; the ends are trimmed */
  def cleanSpace() = (s: String) => s.replaceAll("""[\s\p{Zs}]+""", " ").trim
  def normalizeURLs() = rules("""\b(https?://|www\.)\S+""" -> "<url>")
  def normalizeCurrency() = rules("""[$€£¥]\s?\d+([.,]\d+)*""" -> "<money>",
    """(?i)\b\d+([.,]\d+)*\s?(dollars?|euros?|pounds?|usd|eur)\b""" -> "<money>")
  def normalizeDate() = rules("""\b\d{1,2}/\d{1,2}/\d{2,4}\b""" -> "<date>", """\b\d{4}-\d{1,2}-\d{1,2}\b""" -> "<date>",
    """\b(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\.?\s\d{1,2}(st|nd|rd|th)?(,?\s\d{4})?\b""" -> "<date>")
  def normalizeNumbers() = rules("""\d+([.,]\d+)*""" -> "<num>")
  /** Initialisms lose their dots (U.S.A. -> USA), titles their final dot (Dr. -> Dr) */
  val normalizeAbbrs = (s: String) => """\b([A-Za-z]\.){2,}""".r.replaceAllIn(s, _.matched.replace(".", "")).
    replaceAll("""\b(Mr|Mrs|Ms|Dr|Prof|St|Jr|Sr|vs|etc)\.""", "$1")
  /** Typographic quotes, dashes and ellipses become their ASCII forms */
  val normalizePunct = rules("[“”„‟]" -> "\"", "[‘’‚‛]" -> "'", "[‐‑‒–—―]" -> "-", "…" -> "...")
  def decontract() = rules("""(?i)\bwon't\b""" -> "will not", """(?i)\bcan't\b""" -> "can not", """(?i)n't\b""" -> " not",
    """(?i)'re\b""" -> " are", """(?i)'ll\b""" -> " will", """(?i)'ve\b""" -> " have", """(?i)'m\b""" -> " am", """(?i)'d\b""" -> " would")
  val lowerCase = (s: String) => s.toLowerCase

  /** The tokens of each line of a document, by f; empty tokens are dropped */
  def tokensFromLines(f: String => Seq[String]) = (lines: Seq[String]) => lines.map(f(_).filter(_.nonEmpty))

  /** Every n-gram of orders 1 to order within each line, its tokens joined by a space */
  def ngrams2(order: Int) = (lines: Seq[Seq[String]]) =>
    for (toks <- lines; n <- 1 to order; g <- toks.sliding(n) if g.length == n) yield Symbol(g.mkString(" "))

  def countTokens2(tokens: Seq[Symbol]): Map[Symbol, Int] = tokens.groupBy(identity).map { case (t, ts) => t -> ts.length }
}
