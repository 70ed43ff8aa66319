package Utils

trait ComposableM[T, M, O]
  extends ComposableMio[T, M, O]
  {
      self : Processor => 
           // simple passthrough for metadata (override optionally)
        def doM(input : M) = input
  }
