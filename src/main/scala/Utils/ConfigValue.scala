/*
 * Pairs a name with a string value that is recomputed on every read.
 */
package Utils

class ConfigValue(val name:String, _value: => String) {
  def value = _value;
}
object ConfigValue{
  /**
   * The by-name value is only stringified when value is read.
   */
  def apply(name:String, value: => Any) = {
    new ConfigValue(name, value.toString)
  }
}
