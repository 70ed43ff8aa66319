package Utils

/**
 * A setting is basically a pointer to a value (in reality, it's a pair of getters and setters)
 * In order to make the code a bit more readable, we use this class to hide the fact that you're
 * actually calling a function to set the value.
 */
case class Arg[T](getter: () => T, setter: (T) => Unit, help:String="")(implicit val rw:ArgRW[T]) {

  /** A setting whose value is read through the given expression on every use */
  def this(value: => T)(setter: (T) => Unit, desc: String)(implicit rw: ArgRW[T], d: DummyImplicit) =
    this(() => value, setter, desc)(rw)

  /**
   * If rw.r throws, the setter is never called and the value stays unchanged.
   */
  def <<(s:String) = {
    val x:T = rw.r(s)
    value = x
  }

  /**
   * Compares the current value with other, so an Arg equals a plain value it holds.
   */
  override def equals(other:Any) = { value == other }

  override def toString = {
    rw.w(value)
  }

  /**
   * Shows the current value, so after a change this is no longer the initial default.
   */
  def usage:String = help + " [default: "+rw.w(value)+"]"
  def get = value
  /**
   * These casts throw ClassCastException when T is another type.
   */
  def b = value.asInstanceOf[Boolean]
  def i = value.asInstanceOf[Int]
  def f = value.asInstanceOf[Float]
  def s = value.toString
  def apply() = value

  /**
   * Every read calls the getter, so changes made through any reference show up.
   */
  def value = getter()
  def value_=(set: T) = setter(set)

  /**
   * update lets callers write arg() = x.
   */
  def update(newval: T) = value = newval
  def :=(newval: T) = update(newval)
}

/**
 * stores a value or reference to a value.
 */
object Arg {
  /**
   * Used to create a pointer to a value (sometimes we don't have something to point to)
   */
  class blob[T](var holder: T) {
  }
  /**
   * Use apply to create a settings instance as well as the underlying settings to hold the value
   * @param value initial value of the setting
   * @tparam T type of the settings
   * @return initialized settings object
   */
  def apply[T](value:T)(implicit converter:ArgRW[T]) : Arg[T] = apply(value, "[no help information defined]")

  def apply[T](value: T, desc:String)(implicit converter:ArgRW[T]):Arg[T] = {
    // The blob is the storage when there is no outside variable; each Arg built here has its own.
    val r = new Arg.blob[T](value)
    Arg(() => r.holder, (o: T) => r.holder = o, desc)(converter)
  }
}
