package Utils

import scala.collection.mutable
import scala.reflect.runtime.{universe => ru}
import scala.util.parsing.combinator.RegexParsers

/**
 * Runs pipe descriptors: statements "N = SOURCES |> A * B" (a Composable chain on every item)
 * or "N = SOURCES :> EXPR" (a pipe: "A -> B" in sequence, "A + B" side by side, "C(EXPR)" a
 * combiner fed by EXPR), separated by ";" or new lines. SOURCES are stage numbers joined by "+"
 * (stage 0 is the input); processors are named by class, with settings as [name="value", ...].
 */
trait ExternalPipeSupport extends InternalPipeSupport with ProcessorRegistry {
  type AnyPipe = Pipe[Any, Any, Any, Any]
  type AnyP = ParallelProcessMio[Any, Any, Any, Any]
  type Sets = Vector[Iterable[Any]]

  /** Runs the statements in order and gives every stage's output */
  def runPipeDescriptor(text: String, input: Vector[Iterable[String]]): mutable.Map[Int, Vector[Iterable[String]]] = {
    val stages = mutable.Map[Int, Sets](0 -> input)
    for ((n, sources, stage) <- Descriptor(text)) stages(n) = stage(sources.toVector.flatMap(stages))
    stages.asInstanceOf[mutable.Map[Int, Vector[Iterable[String]]]]
  }

  private val readers = Seq[(ru.Type, ArgRW[_])](ru.typeOf[String] -> ArgRW.readString,
    ru.typeOf[Int] -> ArgRW.readInt, ru.typeOf[Float] -> ArgRW.readFloat, ru.typeOf[Boolean] -> ArgRW.readBoolean,
    ru.typeOf[Set[String]] -> ArgRW.readSet, ru.typeOf[List[(String, String)]] -> ArgRW.readTupleList)

  /** A new processor of the named class: its @arg parameters from settings or their defaults, its implicits from here */
  def newProcessor(name: String, settings: Map[String, String]): AnyRef = {
    val cls = processorClass(name)
    val params = Processor.argParams(cls)
    for (k <- settings.keys if !params.exists(_._1 == k)) throw new Fatal("Unknown parameter " + k + " of " + name)
    lazy val companion = Class.forName(cls.getName + "$").getField("MODULE$").get(null)
    val args = for (((k, t), i) <- params.zipWithIndex) yield settings.get(k) match {
      case Some(v) => readers.collectFirst { case (rt, rw) if rt =:= t => rw.r(v) }
        .getOrElse(throw new Fatal("No reader for parameter " + k + " of type " + t))
      case None => companion.getClass.getMethod("$lessinit$greater$default$" + (i + 1)).invoke(companion)
    }
    // The primary constructor: the @arg parameters come first, then the implicit ones.
    val ctor = cls.getConstructors.maxBy(_.getParameterCount)
    val implicits = ctor.getParameterTypes.drop(params.length).map(c => Seq(log, implicitTmpdir, implicitQfactory).find(c.isInstance).get)
    ctor.newInstance(args.map(_.asInstanceOf[AnyRef]) ++ implicits: _*).asInstanceOf[AnyRef]
  }

  /** An aggregator, parallel process or Composable as a pipe; an aggregator wins */
  def toPipe(x: AnyRef): AnyPipe = x match {
    case p: Pipe[_, _, _, _] => p.asInstanceOf[AnyPipe]
    case a: GeneralAggregatorMio[_, _, _, _] => new EndPipe(a.asInstanceOf[GeneralAggregatorMio[Any, Any, Any, Any]])
    case p => new EndPipe(toP(p))
  }

  def toP(x: AnyRef): AnyP = x match {
    case p: ParallelProcessMio[_, _, _, _] => p.asInstanceOf[AnyP]
    case c: Composable[_, _] => C2P(c).asInstanceOf[AnyP]
  }

  private object Descriptor extends RegexParsers {
    override val whiteSpace = """[ \t\r]+""".r
    val sep = """[;\n][;\s]*""".r
    val num = """\d+""".r ^^ (_.toInt)
    val value = "\"[^\"]*\"".r ^^ (s => s.substring(1, s.length - 1))
    val setting = ("""\w+""".r <~ "=") ~ value ^^ { case k ~ v => k -> v }
    val proc = """[\w.$]+""".r ~ opt("[" ~> repsep(setting, ",") <~ "]") ^^ {
      case n ~ s => newProcessor(n, s.getOrElse(Nil).toMap)
    }
    val chain = rep1sep(proc, "*") ^^ (_.map(_.asInstanceOf[ComposableMio[Any, Any, Any]]).reduceLeft[ComposableMio[Any, Any, Any]](_ * _))
    lazy val term: Parser[AnyRef] = proc ~ opt("(" ~> pipe <~ ")") ^^ {
      case c ~ Some(e) => new PipeLine(e, toPipe(c))
      case p ~ None => p
    }
    lazy val pipe: Parser[AnyPipe] = rep1sep(rep1sep(term, "+") ^^ {
      case List(t) => toPipe(t)
      case ts => new EndPipe(ts.map(toP).reduceLeft(_ + _))
    }, "->") ^^ (_.reduceLeft[AnyPipe](new PipeLine(_, _)))
    val stmt = (num <~ "=") ~ rep1sep(num, "+") ~ ("|>" ~> chain ^^ { c => (in: Sets) => in.map(c.on(_)) }
      | ":>" ~> pipe ^^ { p => (in: Sets) => p(in) }) ^^ { case n ~ s ~ f => (n, s, f) }

    def apply(text: String) = parseAll(opt(sep) ~> rep1sep(stmt, sep) <~ opt(sep), text) match {
      case Success(r, _) => r
      case f: NoSuccess => throw new Fatal("Bad pipe descriptor: " + f)
    }
  }
}
