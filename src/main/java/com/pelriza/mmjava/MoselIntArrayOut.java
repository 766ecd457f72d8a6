/*
 * Rebuilds an int array from native-order bytes sent by Mosel, where a chunk may end partway
 * through a value.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class MoselIntArrayOut implements MoselStream
{
  static final int recsize=Integer.SIZE/Byte.SIZE;
  final int[] arr;
  int index;
  /**
   * Holds the leading bytes of an int that is split across chunks.
   */
  ByteBuffer rem;
  Exception transFailed;

  MoselIntArrayOut(int[] a) {
    arr=a; index=0;
    // recsize-byte translation buffer
    rem=ByteBuffer.allocate(recsize);
    rem.order(ByteOrder.nativeOrder());
  }

  public int transfer(ByteBuffer bb, long ref) {
    bb.order(ByteOrder.nativeOrder());
    try {
      // A pending split value is finished first: bytes go into rem one at a time, and each time it
      // holds 4 bytes it is decoded into arr and reset.
      if(rem.position()>0) { // process completion
        while(bb.hasRemaining()) {
          rem.put(bb.get());
          if(rem.position()==recsize) {
            rem.position(0);
            arr[index++]=rem.getInt();
            rem.rewind();
          }
        }
      }
      IntBuffer ib=bb.asIntBuffer();
      while(ib.hasRemaining())
        arr[index++]=ib.get();
      // Skips the bytes the view consumed; the fewer than 4 bytes left over go into rem for the
      // next call.
      bb.position(bb.position()+ ib.limit()*recsize);
      while(bb.hasRemaining()) {
        rem.put(bb.get());
      }
      return bb.limit();
    }
    catch(Exception e) { transFailed=e; return -1; }
  }

  public String errmsg() {
    if(transFailed!=null) {
      String s=transFailed.toString();
      transFailed=null; return s;
    }
    else return null;
  }
}
