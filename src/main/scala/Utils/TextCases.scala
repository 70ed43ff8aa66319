/*
 * Defines string stages that either transform one line in process through doit or run as queued
 * shell jobs. A job stage writes its trimmed input lines to input.txt under the index ii and
 * queues a command that writes test.out. collector then reads test.out back, so it relies on that
 * command having run. Combiners join several collected line streams into one.
 */
package Utils

object TCs {
  /**
   * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
   * reopen), so "it's" becomes 'it'\''s'.
   */
  private def shellQuote(s:String) : String = "'" + s.replace("'", "'\\''") + "'"

  /**
   * Identity job: the queued cat copies the trimmed input unchanged. Subclasses override start and
   * reuse this collector.
   */
  abstract class ident(val log:Log,val tmpdir:Arg[String],val Qfactory:JobQFactory) extends Processor with ParallelProcess[String,String] {
    def start(q:JobQ,in:Iterable[String],ii:Int) : Unit = {
      s2f(dir(ii)).mkdirs
      val (infile,outfile) = ("input.txt","test.out")
      // Each line is trimmed before it is written, so leading and trailing whitespace never
      // reaches the command.
      withPrintStream(ii,infile) { f => in.foreach(t => f.println(t.trim)) }
      q.add(jobName(ii),s"cat ${fn(ii,infile)} > ${fn(ii,outfile)}")
    }
    /**
     * Returns a single stream holding test.out's lines for index ii.
     */
    def collector(q:JobQ, in:Iterable[String],ii:Int) : Vector[Iterable[String]] = {
      Vector(FileLines(fn(ii,"test.out")))
    }

  }
  case class pr(@arg(help="find") var find:String = "S",
                @arg(help="replace") var replace:String = "5"
               )(implicit override val log:Log, override val tmpdir:Arg[String],Qfactory:JobQFactory) extends ident(log,tmpdir,Qfactory) {
    override def start(q: JobQ, in: Iterable[String], ii: Int) : Unit = {
      s2f(dir(ii)).mkdirs
      val (infile, outfile) = ("input.txt", "test.out")
      withPrintStream(ii, infile) { f => in.foreach(t => f.println(t.trim)) }
      // The two quoted arguments are taken off @ARGV in BEGIN, so Perl reads only the input file.
      // Here $$ yields a literal $ in the command, and find is a Perl regex: with S and 5, "SOS"
      // becomes "5O5".
      q.add(jobName(ii), s"perl -npe 'BEGIN{($$f,$$r)=splice(@ARGV,0,2)} s/$$f/$$r/g' ${shellQuote(find)} ${shellQuote(replace)} ${fn(ii, infile)} > ${fn(ii, outfile)}")
    }

  }
  /**
   * Logs the stage name and params, then returns the input unchanged; subclasses call super.doit
   * and transform its result.
   */
  class tester(implicit override val log:Log,override val tmpdir:Arg[String]) extends Processor with Composable[String,String] {
    def doit(in:String) = {
      log(s"processing: ${name} with params = ${params}")
      in
    }
  }

  case class l33t()(implicit override val  log:Log,
                    override val tmpdir:Arg[String])  extends tester {
    override def doit(in:String) : String = {
      // The match is case-sensitive, so "see" becomes "s33" but "E" stays.
      super.doit(in).replaceAll("e","3")
    }
  }
  case class t7()(implicit override val  log:Log,
                  override val tmpdir:Arg[String])  extends tester {
    override def doit(in:String) : String = {
      // Both cases match: "Tot" becomes "7o7".
      super.doit(in).replaceAll("[tT]","7")
    }
  }
  case class uc()(implicit override val  log:Log,
                  override val tmpdir:Arg[String])  extends tester {
    override def doit(in:String) : String = {
      super.doit(in).toUpperCase
    }
  }
  class combine(implicit override val log:Log,
                override val tmpdir:Arg[String],
                val Qfactory:JobQFactory) extends Combiner[String] {

    override def combine(q: JobQ,aggregate: Vector[Iterable[String]]): Vector[Iterable[String]] = {
      // reduceLeft concatenates the streams in order and throws UnsupportedOperationException on
      // an empty vector.
      Vector(aggregate.reduceLeft[Iterable[String]]((a,b) => a ++ b))
    }
  }
  class printer(implicit override val log:Log,
                override val tmpdir:Arg[String],
                val Qfactory:JobQFactory) extends  Combiner[String] with Composable[String,String] {
    def doit(in:String) : String = {
      log("INFO",s"output: ${in.trim}")
      in
    }

    override def combine(q: JobQ, aggregate: Vector[Iterable[String]]): Vector[Iterable[String]] = {
      // Joins the streams the same way, then logs each line through doit, which returns it
      // unchanged.
      Vector(aggregate.reduceLeft[Iterable[String]]((a,b) => a ++ b).map(doit))
    }
  }
  case class replacer(@arg(help="find") var find:String = "S",
                      @arg(help="replace") var replace:String = "5",
                      @arg(help="to run the typewriter") var monkey:Int = 1
                     )(implicit override val log:Log,
                       override val tmpdir:Arg[String]) extends Processor with Composable[String,String] {
    def doit(in:String) : String = {
      // find is a Java regex, so replace may refer to groups such as $1.
      in.replaceAll(find,replace)
    }
  }
  case class repeat(@arg(help="number of copies to append") var copies:Int = 0
                   )(implicit override val log:Log,
                     override val tmpdir:Arg[String]) extends Processor with Composable[String,String] {
    /**
     * 0 to copies is inclusive, giving copies+1 repeats: with 2, "ab" becomes "ababab". A negative
     * count yields "".
     */
    def doit(in:String) : String = {
      (0 to copies).map(i => in).mkString("")
    }
  }
  case class puclc(@arg(help="if true, uppercase, else lowercase") var uc:Boolean = true
                  )(implicit override val log:Log,
                 override val tmpdir:Arg[String],
                    Qfactory:JobQFactory) extends ident(log,tmpdir,Qfactory) {
    override def start(q:JobQ,in:Iterable[String],ii:Int) : Unit = {
      s2f(dir(ii)).mkdirs
      val (infile,outfile) = ("input.txt","test.out")
      withPrintStream(ii,infile) { f => in.foreach(t => f.println(t.trim)) }
      // The Perl expression uses uc or lc as the flag picks, and % fills in it and both file
      // names.
      q.add(jobName(ii), s2path("perl -npe '%s' %s > %s") % (s"#d#_ = ${if (uc) "uc(#d#_)" else "lc(#d#_)"}",
        fn(ii,infile),fn(ii,outfile))  )
    }
  }
  case class prep(@arg(help="find") var find:String = "S",
                  @arg(help="replace") var replace:String = "5"
                 )(implicit override val log:Log,
                   override val tmpdir:Arg[String],
                   Qfactory:JobQFactory) extends ident(log,tmpdir,Qfactory) with Composable[String,String] {
    /**
     * In process, this uses Java regex semantics, while start runs the same find and replace
     * through Perl.
     */
    def doit(in:String) : String = {
      in.replaceAll(find,replace)
    }
    override def start(q: JobQ, in: Iterable[String], ii: Int) : Unit = {
      s2f(dir(ii)).mkdirs
      val (infile, outfile) = ("input.txt", "test.out")
      withPrintStream(ii, infile) { f => in.foreach(t => f.println(t.trim)) }
      q.add(jobName(ii), s"perl -npe 'BEGIN{($$f,$$r)=splice(@ARGV,0,2)} s/$$f/$$r/g' ${shellQuote(find)} ${shellQuote(replace)} ${fn(ii, infile)} > ${fn(ii, outfile)}")
    }
  }
  case class uclc(@arg(help="if true, uppercase, else lowercase") var uc:Boolean = false
                 )(implicit override val log:Log,
             override val tmpdir:Arg[String]) extends Processor with Composable[String,String] {

    def doit(in:String) : String = {
      // The default false lowercases, unlike puclc, whose default uppercases.
      if (uc) in.toUpperCase else in.toLowerCase
    }
  }
}
