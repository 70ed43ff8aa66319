package Utils

trait ComposableM 
  extends ComposableMio
  {
      self : Processor => 
          type T = I 
          type O = I 
  
           // simple passthrough for metadata (override optionally)
        def doM(input : M) = input
  }
