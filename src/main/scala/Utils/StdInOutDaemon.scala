package Utils

class StdInOutDaemon(args : Array[String], encoding : String = "UTF8") {
	val process = new java.lang.ProcessBuilder(args :_*).start();
	// read and discard everything the process writes to stderr
	spawn{
	    // Draining stderr keeps a full pipe buffer from stalling the child process.
	    val errorStream = new java.io.BufferedReader(new java.io.InputStreamReader(process.getErrorStream)); 
	    var line = "[stderr output follows:]";    
	    do {
	        line = errorStream.readLine();
	    } while(line != null)
	}
	/**
	 * Autoflush sends each println to the process at once.
	 */
	val streamToProcess = new java.io.PrintStream(process.getOutputStream(),true, encoding);
	val sourceFromProcess = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream(),encoding));
	
	// scala.concurrent.ops.spawn is gone in Scala 2.11: a daemon thread runs the block instead.
	private def spawn(body : => Unit) = { val t = new Thread(new Runnable { def run() = body }); t.setDaemon(true); t.start() }

    def shutdown():Boolean = {
	    process.destroy()
	    return true;
	}
}
