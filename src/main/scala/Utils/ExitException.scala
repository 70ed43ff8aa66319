/*
 * Exception type whose only field is a reason string.
 */
package Utils

case class ExitException(reason:String) extends Exception
