/*
 * Reads the long handles Mosel streams out and turns each into a Java String with
 * Mosel.makeString, filling the array in order. Whole handles come through a LongBuffer view, and
 * a handle split across calls is rebuilt in rem.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

/** Read strings from a Mosel array/list.
 *  @hidden */
public class MoselStringArrayOut implements MoselStream {

  static final int recsize = Long.SIZE/Byte.SIZE;
  final String [] arr;
  int index;
  ByteBuffer rem;


  MoselStringArrayOut(String [] arr) {
    this.arr=arr;
    index=0;

    rem = ByteBuffer.allocate(recsize);
    rem.order(ByteOrder.nativeOrder());
  }

  /** {@hidden 
   * @param b
   * @param context
   * @return} */
  public int transfer(ByteBuffer b, long context) {
    b.order(ByteOrder.nativeOrder());
    
    try {
      // When bytes from the last call wait in rem, this loop feeds b into rem byte by byte and
      // decodes a handle each time eight are gathered.
      if (rem.position()>0) {
	while (b.hasRemaining()) {
	  rem.put(b.get());
	  if (rem.position()==recsize) {
	    rem.position(0);
            arr[index++] = Mosel.makeString(rem.getLong());
            rem.rewind();
	  }
	}
      }
      LongBuffer data = b.asLongBuffer();
      while (data.hasRemaining()) {
	arr[index++] = Mosel.makeString(data.get());
      }
      // The view does not move b, so b is advanced past the whole handles read.
      b.position(b.position()+data.limit()*recsize);
      while (b.hasRemaining()) {
        //ensure forming complete logical records
        rem.put(b.get());
      }
      return b.limit();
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
