import java.io.File

package object Utils {
  class Path(path:String) {
    /**
     * An empty base yields the bare segment, with no leading separator.
     */
    def /(o: String) = if(path == "") o else path + File.separator + o
    def /(o: Any): String = this / o.toString
    def %(o:Any*) = path.format(o:_*)
  }



}
