/*
 * Reads the command-line arguments, checks that the input is readable and that the output is
 * stdout or writable, then writes a table-of-contents marker and a blank line followed by each
 * converted line of the input.
 */
package org

import java.io.{File, FileOutputStream, PrintStream}

object convert extends Utils.ArgHandler {
  import Utils._
  val program = "org.convert"

  val input = Arg[String]("",
                          "Input Org-mode file to convert")
  val output = Arg[String]("-",
                          "Output file (- = stdout)")

  config = config + ("Org Converter" ->
                     Params( "in" -> input,
                             "out" -> output))

  def main(args : Array[String]) {
    parseArgs(args)

    val f = new File(input)
    val o = new File(output)
    assert(f.exists && f.canRead,
           s"ERROR: Unable to open $input for reading")
    // A missing output file is accepted, since FileOutputStream creates it when opened.
    assert((output == "-") || !(o.exists) || o.canWrite,
           s"ERROR: Unable to open $output for writing")

    val outf = if (output == "-") {
      System.out
    } else {
      new PrintStream(new FileOutputStream(output),true,"UTF8")
    }

    outf.println("{{>toc}}")
    outf.println()

    org2textile(input).foreach{ l =>
      outf.println(l)
    }
  }
}
