/*
 * Hands strings from a Java array to Mosel, each as a long handle from Mosel.storeString for the
 * given context, written in native order.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Write strings to a Mosel array/list.
 *  @hidden */
public class MoselStringArrayIn implements MoselStream {

  static final int recsize = Long.SIZE/Byte.SIZE;
  final String [] arr;
  int index;


  MoselStringArrayIn(String [] arr) {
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
      int pos = index;
      // Only whole 8-byte slots are filled; with 20 bytes free, 2 strings go in and 16 is
      // returned, and the rest wait for the next call.
      while (index<arr.length && b.remaining()>=recsize) {
	b.putLong(Mosel.storeString(context,arr[index++]));
      }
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
