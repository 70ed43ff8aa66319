/*
 * A per-item step maps T to O through doitM while doM transforms metadata of type M, and any class
 * mixing it in must be a Processor. The * operator chains steps by passing this step's output and
 * its doM-transformed metadata into f. Every collection and single-item entry point ends in on or
 * doitM. The variants without metadata use defaultMi, which holds the type's default until it is
 * set.
 */
package Utils

import scala.io.Source

trait ComposableMio[T, M, O] {
    self : Processor =>
  
    /**
     * Runs an external command and echoes its merged stdout and stderr line by line, then returns
     * the exit code once the stream is drained.
     */
    def runProcess(command: String) = {
          // the command is split on whitespace; quoting is not supported
          val a = command.split("""\s+""")
          val p = new java.lang.ProcessBuilder(a: _*)
          p.redirectErrorStream(true)
          val proc = p.start()
          val bufferedSource = Source.fromInputStream(proc.getInputStream)
          for (line <- bufferedSource.getLines) println(line)
          proc.waitFor
          bufferedSource.close()
          proc.exitValue()
        }  
  
        def startup(): Boolean = true
        def shutdown(): Boolean = true
  
        def doM(meta : M) : M
        def doitM(input : T,meta : M) : O
        
        var defaultMi : M = _
    
        def * [O2] (f : ComposableMio[O, M, O2]) =
        {
          new Processor with ComposableMio[T, M, O2]
          {
            override val log = self.log
            override val tmpdir = self.tmpdir
            override def toString = self + " * " + f
            
            // NOTE: override these instead of 'on' for composable classes
            def doitM(input: T,meta : M): O2 = f.doitM(self.doitM(input,meta),self.doM(meta))
            def doM(meta : M) = f.doM(self.doM(meta))
          }
        }    
          
        
        // Each item is processed with the incoming meta, while the returned metadata is doM(meta);
        // if doM adds one, meta 5 yields 6 alongside items processed with 5.
        def on(inputs : Iterable[T],meta : M) : (M,Iterable[O]) = doM(meta) -> inputs.map(doitM(_,meta))
        
        // overload the "on" with meta variable... this maybe preferred to maintain uniformity... not sure
        final def apply(inputs : Iterable[T],meta : M) : (M,Iterable[O]) = on(inputs,meta)
        final def |>: (inputM : (Iterable[T],M)) : (M,Iterable[O]) = on(inputM._1,inputM._2)
        
        // operate on collections:
        final def on(inputs : Iterable[T]) : Iterable[O] = on(inputs,defaultMi)._2
        final def apply(inputs : Iterable[T]) : Iterable[O] = on(inputs,defaultMi)._2
        final def |>: (inputs : Iterable[T]) : Iterable[O] = on(inputs,defaultMi)._2
        
        
        // operate on individuals/ convenience only
        final def apply(input: T,meta : M) : O = doitM(input,meta)
        
        final def on1(input : T) : O = doitM(input,defaultMi)
        final def apply1(input : T) : O = doitM(input,defaultMi)
}
