package Utils

trait Composable
  extends ComposableM 
  {
      self : Processor => 
  
          // Metadata is fixed to Null, so doitM always receives null and drops it.
          type M = Null
        
        // simpler "doit", the ,M, just gets in the way here
        def doitM(input : T,meta : M): O = doit(input)
        def doit(input : T) : O
  }
