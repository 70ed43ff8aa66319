package Utils

/**
  * Trait which provides a framework for running pipe jobs
  * with minimal boilerplate.
  */ 
trait PipeEntryPoint[R]
  extends ExternalPipeSupport 
  with JobQEntryPoint[R]
  with ProcessorRegistry
