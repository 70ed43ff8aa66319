/*
 * Holds one named section and a mutable map of its keys to string values.
 */
package Utils

import collection.mutable

case class Settings(section:String, settings:mutable.Map[String,String])
