/*
 * Exception whose message is the reason string it was given.
 */
package Utils

case class Fatal(reason:String) extends Exception{
  override def getMessage = reason
}
