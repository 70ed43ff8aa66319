package Utils

trait Pipe[I,Mi,O,Mo] {
      self =>
      
        var defaultMi : Mi = _ // operate on different types of metadata
 
        // Right-associative: a ->: b calls b.->:(a), and the left pipe's output and metadata types
        // must match this pipe's input.
        def ->: [X,Mx] (left : Pipe[X,Mx,I,Mi]) = new PipeLine(left,this)
        
        //
        // Dispatcher versions:
        // Vector(
        //    Metadata for each queue,
        //    Collection of items for each queue
        // ) =>  
        // Vector(
        //    Metadata for each queue
        //    Collection of items for each queue
        // )
        //
        
        // [IN]    Vector[ Iterable[I] ]
        // [IN,M]  (Vector[M],Vector[Iterable[I]])
        
        // [OUT]   Vector[Iterable[O]]
        // [OUT,M]  Vector[(M,Iterable[O])]
        
        // overload operator for composition
        def ->: (left : Vector[Iterable[I]]) : Vector[Iterable[O]] = apply(left)
        // The pair holds one metadata value and one item collection per queue.
        def ->: (left : (Vector[Mi],Vector[Iterable[I]])) : Vector[(Mo,Iterable[O])] = apply(left._1,left._2)
        
        // operate on single iterable
        def =>: (left : Iterable[I]) : Iterable[O] = apply1(left)
        // Uses defaultMi as the metadata and keeps the resulting metadata.
        def =+>: (left : Iterable[I]) : (Mo,Iterable[O]) = apply1(defaultMi,left)
        def =>: (left : (Mi,Iterable[I])) : (Mo,Iterable[O]) = apply1(left._1,left._2)
        
        
        // Wraps the input as a single queue and takes the first result; head throws if apply
        // returns an empty vector.
        def apply1(meta : Mi,in : Iterable[I]) = apply(Vector(meta),Vector(in)).head
        def on1(meta : Mi,in : Iterable[I]) = apply1(meta,in)
        final def on(metas : Vector[Mi],ins : Vector[Iterable[I]]) = apply(metas,ins)
        def apply(metas : Vector[Mi],ins : Vector[Iterable[I]]) : Vector[(Mo,Iterable[O])] 
                  
        
        // no-metadata versions
        def apply1(in : Iterable[I]) : Iterable[O] = apply(Vector(in)).head
        def on1(in : Iterable[I]) : Iterable[O] = apply(Vector(in)).head
        // Every queue is paired with defaultMi, and the resulting metadata is dropped.
        def apply(ins : Vector[Iterable[I]]) : Vector[Iterable[O]] = apply(ins.map(x => defaultMi),ins).map(_._2)
        final def on(ins : Vector[Iterable[I]]) : Vector[Iterable[O]] = apply(ins)
        
      override def toString : String
      def toListString : List[String]

}
