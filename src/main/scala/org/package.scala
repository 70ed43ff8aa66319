/**
 * Converts Org-mode text to Textile one line at a time, using regexes and shared mutable state.
 * o2t dispatches on mode: in TEXT it classifies each line, in BLOCK it copies lines until the end
 * marker, and in COMMANDS it gathers consecutive "$" lines into one pre block. List nesting lives
 * in curIn and depth, which listHandler sets and listReset clears. Because this state is global,
 * one conversion must finish before another starts.
 */
package object org {
  val Headline = """^(\*+)\s*(.*)$""".r
  val Orderedlist = """^(\s*)(\d+)\.\s*(.*)$""".r
  val Unorderedlist = """^(\s*)([+-]+)\s*(.*)$""".r
  val Commandline = """^(\$\s+.*)$""".r
  val Table = """^\s*(\|.*\|)\s*$""".r
  val Tableline = """^\s*(\|[+-]+\|)\s*$""".r
  val BlockStart = """^\s*#\+BEGIN_(EXAMPLE|SRC|VERSE|CENTER|QUOTE)\s*$""".r
  val BlockEnd = """^\s*#\+END_(EXAMPLE|SRC|VERSE|CENTER|QUOTE)\s*$""".r

  final val TEXT = 0
  final val BLOCK = 1
  final val COMMANDS = 2

  var mode : Int = TEXT

  def k2tag (kind : String, end : Boolean = false) : String =
    kind match {
      case "SRC" if end => "</code></pre>"
      case "SRC"        => "<pre><code>"
      case "CENTER" if end => ""
      case "CENTER"     => "p=."
      case s if end     => "</pre>"
      case s            => "<pre>"
    }

  var curIn : Int = -1
  var depth : Int = -1

  /**
   * Depth moves by one for each indent change, whatever its size: indents 0, 2, 4, 0 give depths
   * 1, 2, 3, 2, so "- a" at indent 0 becomes "* a".
   */
  def listHandler (indent : Int, pre : String, text : String) = {
    if (curIn == -1) {
      depth = 1
    } else if (curIn < indent) {
      depth += 1
    } else if (curIn > indent) {
      depth -= 1
    }
    curIn = indent
    val prefix = if (pre.matches("""\d+""")) "#" else "*"
    s"${prefix * depth} $text"
  }

  def listReset () = {
    // Returns a newline only when a list was open, so the list ends before the next element.
    val ret = if (depth > -1) "\n" else ""
    curIn = -1
    depth = -1
    ret
  }

  def o2t (l : String) : String = mode match {
    case TEXT =>
      l match {
        case Headline(stars,title) => s"${listReset}h${stars.length}. $title\n"
        case Orderedlist(indent,num,text) => listHandler(indent.length,num,text)
        case Unorderedlist(indent,num,text) => listHandler(indent.length,num,text)
        case Commandline(cmd) =>
          mode = COMMANDS
          s"${listReset}<pre>\n$cmd"
        // table separator lines are dropped (null is filtered out later)
        case Tableline(_) =>
          listReset match {
            case "" => null
            case reset => reset
          }
        // Checked after Tableline, because separator rows also match Table.
        case Table(row) => s"${listReset}$row"
        case BlockStart(kind) =>
          mode = BLOCK
          s"${listReset}${k2tag(kind)}"
        case _ => s"${listReset}$l"
      }
    case BLOCK =>
      l match {
        case BlockEnd(kind) =>
          mode = TEXT
          s"${k2tag(kind,true)}"
        case _ => l
      }
    case COMMANDS =>
      l match {
        case Commandline(x) => x
        case _ =>
          // The line ending a command run is converted as text, after the closing tag.
          mode = TEXT
          o2t(l) match {
            case null => "</pre>"
            case t => s"</pre>\n$t"
          }
      }
  }

  def org2textile (fn : String) : Iterable[String] = {
    // Lazy view: each line is converted only when the caller iterates; a command run left open at
    // the end is closed.
    (Utils.FileLines(fn, f = { l : String => o2t(l)}).view ++ Seq(0).view.map { _ =>
      if (mode == COMMANDS) { mode = TEXT; "</pre>" } else null }).filter(_ != null)
  }
}
