/*
 * Adds e-mail notification to a program's argument handling. It registers the notify, expserver
 * and mailserver parameters under an "E-mail Configuration" group. When either recipient setting
 * is non-empty, it sends one multipart message with optional file attachments.
 */
package Utils

import  java.text.SimpleDateFormat
import  java.util.Date
import  org.apache.commons.mail._

trait EmailSupport extends ArgHandler
{
	val mailparams = Params(
		"notify"     -> Arg("", desc="Send e-mail to this address upon completion"),
		"expserver"  -> Arg("", desc="Send e-mail to the supplied experiment server"),
		"mailserver" -> Arg("localhost", desc="Mail server (SMTP) to be used for sending e-mail")
	)
	config += "E-mail Configuration" -> mailparams
	def mailps(s : String) = config("E-mail Configuration", s).s
	val df = new SimpleDateFormat("yyyy-MM-dd--HH.mm.ss.SSS")

	def sendResults(from : String, name : String, body : String, attachments : String*): Unit =
	{
		// Nothing is sent when both notify and expserver are empty; each may list several
		// addresses separated by whitespace.
		if (!(mailps("notify") == "" && mailps("expserver") == "")) {
			val host = java.net.InetAddress.getLocalHost.getHostName
			val email = new MultiPartEmail()
			email.setHostName(mailps("mailserver"))
			if (mailps("notify") != "") for (to <- mailps("notify").split("""\s+""")) email.addTo(to, to)
			if (mailps("expserver") != "") for (to <- mailps("expserver").split("""\s+""")) email.addTo(to, to)
			// The JVM runtime name is appended to the sender address.
			email.setFrom(from + "-pid=" + java.lang.management.ManagementFactory.getRuntimeMXBean().getName(), from)
			email.setSubject(sprintf("[%s] completed on %s @ %s", name, host, df.format(new Date())))
			email.setMsg(body)
			// Null or empty file names are skipped; each file's path also serves as its attachment
			// name and description.
			for (fn <- attachments if fn != null && fn != "") {
				val a = new EmailAttachment()
				a.setPath(fn)
				a.setDisposition(EmailAttachment.ATTACHMENT)
				a.setDescription(fn)
				a.setName(fn)
				email.attach(a)
			}
			email.send()
		}
	}
}
