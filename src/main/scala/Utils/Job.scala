/*
 * A named sequence of commands that can be rendered as shell or make text, written to a script, or
 * run in order.
 */
package Utils

class Job(val name : String, commands : Array[Command])
{
	def length = commands.length
	def apply(idx : Int) = commands(idx)
	def toSH = commands.map(_.toSH)
	def toMake = commands.map(_.toMake)

	def toShellScript (fn:String) ={
		withPrint(fn)(f => {
			f.print(scpHeader())
			commands.foreach(cmd => f.print(cmd.toSH))
		})
	}

	/**
	 * Every command runs; the result is the bitwise OR of their codes, so any nonzero code
	 * survives.
	 */
	def run(log : Log) = commands.foldLeft(0)( (i,command) => i | command.run(log) )

	def filter(f: (String, Int) => Boolean) = commands.zipWithIndex.filter(t => f(name, t._2))
}
