/*
 * Exception type whose message is its reason string.
 */
package Utils

case class IllegalValue(reason:String) extends Exception{
  override def getMessage = reason
}
