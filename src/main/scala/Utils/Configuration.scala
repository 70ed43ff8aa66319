package Utils

import java.io.PrintStream
import java.io.FileReader
import org.apache.commons.lang.WordUtils._

/**
 * The Configuration class contains a set of parameter instances and
 * assignments. This can be used to read a set of parameter assignments from
 * a file and assign the values to the parameters in the configuration.<br>
 */
class Configuration extends Iterable[(String, Params[Arg[_]])] with SettingsReader {
  val SharedSection = "Shared Parameters"
  import scala.collection.mutable.{ LinkedHashMap, ListBuffer, Map }

  val sections = LinkedHashMap[String, Params[Arg[_]]]()

  /**
   * This is built once, on first use. Sections added or replaced afterwards do not appear in the
   * short-name index.
   */
  lazy val shortnames: Map[String, List[(String, String)]] = {
    shortindex
  }

  protected def shortindex = {
    val ret = new LinkedHashMap[String, ListBuffer[(String, String)]]()
    for ((section, params) <- sections; (k, v) <- params) {
      // This maps each key to every (section, key) pair that defines it. Keys shared by several
      // sections get several entries, in section order.
      ret.getOrElseUpdate(k, ListBuffer()) += (section -> k)
    }
    ret map { case (k, v) => (k, v.toList) }
  }

  def cmd2section(cmd: String) = cmd.replaceAll("_", " ")
  def section2cmd(section: String) = section.replaceAll(" ", "_")

  /** normalize the name of a parameter to be unique: $section:$sname
     * or to be a set of ($section:$sname):*
     */
  def normalize(shortorlong: String): List[(String, String)] = {
    shortorlong match {
      case Long(section, k) => List(cmd2section(section) -> k)
      case k => shortnames(k)
    }
  }
  /**
   * A qualified name is a section with no '.', one or more ':', then the key. For example
   * "Foo_Bar::x" gives section "Foo Bar" and key "x".
   */
  val Long = "^([^.:]+):+(.*)".r

  // ------------------------------------------------------------
  // The Configuration itself
  // ------------------------------------------------------------
  def keys = sections.keys

  // ------------------------------------------------------------
  // Helper methods
  // ------------------------------------------------------------
  def iterator = sections.iterator

  def +(sp: (String, Params[Arg[_]])) = {
    sections += (sp._1 -> sp._2)
    this
  }

  // ------------------------------------------------------------
  // Access to the parameters
  // ------------------------------------------------------------

  /** Check if this configuration includes the fully-qualified parameter
   *  name
   */
  def isDefinedAt(section: String, k: String): Boolean = sections.isDefinedAt(section) && sections(section).isDefinedAt(k)

  /** Check if this configuration includes the parameter name
   */
  def isDefinedAt(shortorlong: String): Boolean = shortorlong match {
    case Long(section, k) => isDefinedAt(cmd2section(section), k)
    case k => shortnames.isDefinedAt(k)
  }

  /** Look up an parameter argument by fully qualified name */
  def apply(section: String, k: String): Arg[_] = sections(section)(k)

  /** Look up an parameter argument by unqualified name. If the
   *  name isn't unique, several arguments may be returned. If none
   *  is found, an exception is thrown
   */
  def apply(shortorlong: String): List[Arg[_]] =
    {
      // Without this check, an unknown short name would fail inside the index lookup with a less
      // helpful error.
      assert(isDefinedAt(shortorlong), "Can't find parameter: " + shortorlong)
      val possibles = normalize(shortorlong)
      possibles.map({ case (section, k) => apply(section, k) })
    }

  /** Update or add an argument to the configuration */
  def update(section: String, params: Params[Arg[_]]) = {
    // Section names are printed with spaces turned into '_' and read back with '_' turned into
    // spaces, and the qualified-name pattern rejects '.'. So either character would break the
    // round trip.
    assert(!(section matches ".*[_.].*"), "section name cannot have '_' or '.' characters: " + section)
    sections(section) = params
  }

  /** Parse the string and assign the value to the parameter argument */
  def update(section: String, param: String, value: String): Unit = {
    assert(isDefinedAt(section, param), "Cannot find Section (" + section + ") or parameter (" + param + ")")
    // Parse failures are rethrown as Fatal, naming the parameter and its type.
    try {
      sections(section)(param) << value
    } catch {
      case e: IllegalValue => throw new Fatal("Can't set parameter (" + param + ", type: " + sections(section)(param).rw.t + ") to (" + value + ") because the this value is invalid!")
      case e: NumberFormatException => throw new Fatal("Can't convert (" + value + ") to parameter (" + param + ", type: " + sections(section)(param).rw.t + ")")
    }
  }

  /** Parse the string and assign the value to each parameter argument. If
   *  the name is not unique, each argument matching it will receive
   *  this assignment
   */
  def update(shortorlong: String, value: String): Unit = {
    assert(isDefinedAt(shortorlong), "Can't find parameter: " + shortorlong)
    val possibles = normalize(shortorlong)
    for ((section, param) <- possibles) update(section, param, value)
  }

  /** Read a set of parameter assignments from a file */
  def readSettings(fn: String) {
    assert(fn.existe, "The config file (" + fn + ") doesn't exist")
    assert(fn.canRead, "The config file (" + fn + ") isn't readable")
    val f = new FileReader(fn)
    val config = try { read(f) } finally { f.close() }
    // Section-specific assignments are applied first and the shared ones after, so a shared
    // setting overwrites the same key in every section that has it. This matches the note printed
    // beside the shared header.
    for (
      settings <- config;
      if (settings != null && settings.section != SharedSection)
    ) {
      val section = settings.section
      for ((k, v) <- settings.settings) {
        update(section, k, v)
      }
    }
    for (
      settings <- config;
      if (settings != null && settings.section == SharedSection);
      (k, v) <- settings.settings
    ) {
      update(k, v)
    }
  }

  /** Print this configuration */
  def print(p: PrintStream, comment: Set[String] = Set(), overrides: Configuration = new Configuration) {
    p.println("# Begin Configuration")
    def sectioner(sname: String, comment: String = "", pre: String = "") {
      p.println()
      p.println(pre + "[" + sname + "]" + comment)
    }

    // The padding is 20 spaces plus the longest short name, and never shorter than the shared
    // header. With a 17-character header, the pad is at least 37 spaces.
    val longest = ((" " * 20) + shortnames.keys.foldLeft(SharedSection)((a, b) => if (a.length > b.length) a else b))
    val pad = longest.replaceAll(".", " ")

    sectioner(SharedSection, pad.substring(SharedSection.length + 2) + "# These settings take precidence over the section-specific settings below")
    // Only keys defined in more than one section are listed here. If all their values agree, the
    // line is an active assignment. Otherwise it is printed commented out.
    for ((s, sps) <- shortnames; if sps.length > 1) {
      val values = sps map { case (section, key) => apply(section, key).toString }
      val valset = values.distinct
      val pre = valset match {
        // The min keeps substring in range when a long value exceeds the pad.
        case List(v) => s + ": " + v + pad.substring(math.min(s.length + 2 + v.length, pad.length))
        case _ => "# " + s + ": " + (pad.substring(math.min(s.length + 4, pad.length)))
      }
      val sets = wrap(
        sps map {
          case (section, key) =>
            section2cmd(section) + ":" + key + " (" + apply(section, key) + ")"
        }
          mkString (", "),
        80).split("""\n+""")
      val (spacer1, spacer2) = (" " * pre.length, " " * 7)
      p.println(pre + "# sets: " + sets(0))
      for (i <- 1 until sets.length) {
        p.println(spacer1 + "#" + spacer2 + sets(i))
      }
    }
    for ((section, params) <- sections) {
      // Sections named in comment have every printed line prefixed with "# ".
      val pre = if (comment(section)) "# " else ""
      sectioner(section, pre = pre)

      for ((k, arg) <- params) {
        // Overrides change only the output, not this configuration.
        val v2 = if (overrides.isDefinedAt(section, k)) overrides(section, k) else arg
        // Values spanning lines are wrapped in braces.
        val value = if (v2.toString.matches("(?s).*\\n.*")) {
          "{\n" + pre + v2.toString + "\n" + pre + "}\n"
        } else {
          pre + v2.toString
        }
        p.println(pre + k + ": " + value)
      }
    }
    p.println()
    p.println("# End Configuration")
  }

  /** Write this configuration to a file */
  def write(fn: String, comment: Set[String] = Set(), overrides: Configuration = new Configuration) = {
    withPrint(fn) {
      print(_, comment, overrides)
    }
    fn
  }

}
