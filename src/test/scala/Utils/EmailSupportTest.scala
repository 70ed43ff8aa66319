/*
 * Starts a local GreenMail SMTP server and checks that sendResults mails nothing until -notify is
 * set. Once it is set, each listed address gets one message with a job subject and the file
 * attached.
 */
package Utils

import org.junit.Test
import org.junit.Assert._
import com.icegreen.greenmail.util.{GreenMail, ServerSetup}
import java.nio.file.Files
import javax.mail.Multipart

class EmailSupportTest {
  @Test def mailsEachAddressWithAttachment(): Unit = {
    val gm = new GreenMail(new ServerSetup(25, null, "smtp"))
    gm.start()
    try {
      val m = new EmailSupport { def program = "t" }
      m.sendResults("pipes", "job", "done")
      // With no -notify addresses parsed yet, the first call must send nothing.
      assertEquals(0, gm.getReceivedMessages.length)
      val att = Files.createTempDirectory("mail").resolve("r.txt").toString
      withPrint(att)(_.println("result"))
      // One space-separated -notify value yields two recipients, so two messages are expected.
      m.parseArgs(Array("-notify", "a@x b@y"))
      m.sendResults("pipes", "job", "done", att)
      assertEquals(2, gm.getReceivedMessages.length)
      for (to <- Seq("a@x", "b@y")) {
        val inbox = gm.getManagers.getImapHostManager.getInbox(gm.getUserManager.getUserByEmail(to))
        val msg = inbox.getMessages.get(0).getMimeMessage
        assertTrue(msg.getSubject.startsWith("[job] completed on "))
        // Body part 1 is the attachment, and its file name is the full path that was passed in.
        assertEquals(att, msg.getContent.asInstanceOf[Multipart].getBodyPart(1).getFileName)
      }
    } finally gm.stop()
  }
}
