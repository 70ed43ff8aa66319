package Utils

trait Composable[T, O]
  extends ComposableM[T, Null, O]
  {
      self : Processor => 
  
          // Metadata is fixed to Null, so doitM always receives null and drops it.
        // simpler "doit", the ,M, just gets in the way here
        def doitM(input : T,meta : Null): O = doit(input)
        def doit(input : T) : O
  }
