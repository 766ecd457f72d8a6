/*
 * Streams an int array to Mosel as native-order 4-byte values through an IntBuffer view of the
 * target buffer.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class MoselIntArrayIn implements MoselStream
{
  static final int recsize=Integer.SIZE/Byte.SIZE;
  final int[] arr;
  int index;
  Exception transFailed;

  MoselIntArrayIn(int[] a)
    { arr=a; index=0; }

  public int transfer(ByteBuffer bb, long ref) {
    bb.order(ByteOrder.nativeOrder());
    try {
      IntBuffer ib=bb.asIntBuffer();
      int oldIndex=index;
      while(index<arr.length && ib.hasRemaining())
        ib.put(arr[index++]);
      // The view does not move bb, so its position is advanced by hand.
      bb.position(bb.position() + recsize*(index-oldIndex));
      // Byte count: for example, 3 ints into 10 free bytes writes 2 ints and returns 8, leaving
      // the third for the next call.
      return (index-oldIndex) * recsize;
    }
    catch(Exception e) { transFailed=e; return -1; }
  }
  public String errmsg()
    {
      if(transFailed!=null) {
        String s=transFailed.toString();
        transFailed=null; return s;
      }
      else return null;
    }
}
