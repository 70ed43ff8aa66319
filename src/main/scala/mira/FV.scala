package mira

import java.io.{ObjectInputStream, ObjectOutputStream}

/** A sparse feature vector: its (index, value) entries, sorted by index */
class FV(entries: Seq[(Int, Double)]) extends Serializable {
  val data: Array[(Int, Double)] = entries.sortBy(_._1).toArray
  private val keys = data.map(_._1)

  /** The value at index i, 0 where the vector has no entry */
  def apply(i: Int): Double = {
    val k = java.util.Arrays.binarySearch(keys, i)
    if (k >= 0) data(k)._2 else 0.0
  }

  /** The dot product with the dense weights w */
  def dot(w: Array[Double]) = data.map { case (i, v) => w(i) * v }.sum
  def sqnorm = data.map { case (_, v) => v * v }.sum

  def writeObj(out: ObjectOutputStream) = out.writeObject(data)
}

object FV {
  /** Reads back a vector written by writeObj */
  def obj(in: ObjectInputStream) = new FV(in.readObject.asInstanceOf[Array[(Int, Double)]])
}
