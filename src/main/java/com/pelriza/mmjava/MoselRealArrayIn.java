/*
 * Fills Mosel's buffer with doubles from a Java array, resuming across calls where the previous
 * one stopped.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

/** Write reals to a Mosel array/list.
 *  @hidden */
public class MoselRealArrayIn implements MoselStream {

  static final int recsize = Double.SIZE/Byte.SIZE;
  final double [] arr;
  int index;

  MoselRealArrayIn(double [] arr) {
    this.arr=arr;
    index=0;
  }

  /** {@hidden 
   * @param b
   * @param context
   * @return} */
  public int transfer(ByteBuffer b, long context) {
    b.order(ByteOrder.nativeOrder());
    
    try {
      DoubleBuffer data = b.asDoubleBuffer();
      int pos = index;
      // Once the array is used up, no double is written and 0 is returned.
      while (index<arr.length && data.hasRemaining()) {
        data.put(arr[index++]);
      }
      // The DoubleBuffer view keeps its own position, so b is moved by hand; writing 3 doubles
      // moves it 24 bytes, which is also the count returned.
      b.position(b.position()+(index-pos)*recsize);
      return (index-pos)*recsize;
    } catch (Exception e) {
      transFailed = e;
    }
    return -1;
  }

  Exception transFailed;
  /** {@hidden 
   * @return} */
  public String errmsg() {
    if (transFailed!=null) {
      String s = transFailed.toString();
      transFailed = null;
      return s;
    }
    return null;
  }
}
