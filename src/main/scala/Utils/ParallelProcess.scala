package Utils

trait ParallelProcess[T, O]
  extends ParallelProcessM[T, Null, O]
{
  self =>   
  type M = Null

// the simplest form, just make the collection of jobs to run in parallel
  def start(q : JobQ, in : Iterable[T], inputIdx : Int) : Unit

// then a way to collect the results
  def collector(q : JobQ, in : Iterable[T], inputIdx : Int) : Vector[Iterable[O]]
  
  /**
   * Only the aggregate entry at inputIdx reaches the collector; an index outside the vector
   * throws.
   */
  final def collect(q : JobQ, aggregate : Vector[Iterable[T]], inputIdx : Int) : Vector[Iterable[O]] = 
      collector(q,aggregate(inputIdx),inputIdx)
  
//but for more advanced purposes, allow for passing additional state
    def startM(q : JobQ, in : Iterable[T], inputIdx : Int, meta : M) : Unit = 
      start(q,in,inputIdx)

// and allow for collector to have a different tag than the enquing function    
  def collectorM(q : JobQ, in : Iterable[T], inputIdx : Int, meta : M) : Vector[(M,Iterable[O])] = null
  
  override def collectM(q : JobQ, aggregate : Vector[(M,Iterable[T])], inputIdx : Int) : Vector[(M,Iterable[O])] = 
    {
      val r = collect(q,aggregate.map(_._2),inputIdx)
      val m = aggregate(inputIdx)._1
      // A null from the collector stays null; otherwise every output is tagged with the metadata
      // of entry inputIdx.
      if(r == null) null else r.map((m, _))
    }
 
}
