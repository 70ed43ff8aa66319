/*
 * Parses INI-like text into sections of key-value strings: a bracketed name, then lines of key,
 * colon or equals, and value. Braced values span several lines, joined by newlines; an unescaped #
 * starts a comment, and \# yields a literal #.
 */
package Utils

import java.io.Reader
import collection.mutable.HashMap
import util.parsing.combinator._

trait SettingsReader extends RegexParsers {
  override val whiteSpace = """([\t ]*(?<!\\)#[^\n\r]*|[\t ]+)""".r
  def EOL = rep("""[\n\r]+""".r)

  def sectName  = "[" ~> "[^\\]]+".r <~ "]" <~ opt(EOL)
  /**
   * When a key appears twice in a section, the later pair overwrites the earlier one in the map.
   */
  def sect = opt(EOL) ~> sectName ~ settings <~ opt(EOL)^^ {case name~ss => Settings(name, HashMap(ss:_* ))}
  def sects = rep(sect)

  def vl = "(?m)([^\\n\\r#]|(?<=\\\\)#)*".r <~ opt(EOL) ^^ (x=>x.replaceAll("\\\\#","#").trim())
  def vlcont = "(?m)([^\\n\\r#}]|(?<=\\\\)#)+".r  <~ opt(EOL) ^^ (x=>x.replaceAll("\\\\#","#").trim())
  def value = ( "{" ~ opt(EOL) ~> rep1(vlcont) <~ "}" <~ opt(EOL) ^^ ((x)=>x.mkString("\n"))
              | vl)

  def setting = opt(EOL) ~> ("""([^:=\s#]|(?<=\\)#)+""".r <~ """(:|=)""".r) ~ value ^^  {case k~v=>(k->v)}
  def settings = rep(setting)

  def read(stream:Reader):List[Settings] = {
    parseAll(sects, stream) match {
      case Success(result,_)=>result
      case e => assert(false, "Parse error: "+e); null
    }
  }
}
