/*
 * Reads doubles that Mosel streams out into a Java array, which must have room for every value.
 * Whole doubles are read through a DoubleBuffer view, and the trailing bytes of a split value are
 * kept in rem and completed on the next call.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

/** Read reals from a Mosel array/list.
 *  @hidden */
public class MoselRealArrayOut implements MoselStream {

  static final int recsize = Double.SIZE/Byte.SIZE;
  final double [] arr;
  int index;
  ByteBuffer rem;


  MoselRealArrayOut(double [] arr) {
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
      if (rem.position()>0) {
	while (b.hasRemaining()) {
	  rem.put(b.get());
	  if (rem.position()==recsize) {
	    rem.position(0);
            arr[index++] = rem.getDouble();
            rem.rewind();
	  }
	}
      }
      DoubleBuffer data = b.asDoubleBuffer();
      while (data.hasRemaining()) {
	arr[index++] = data.get();
      }
      // asDoubleBuffer covers only whole doubles: with 20 bytes remaining, 2 are read, b moves 16
      // bytes and the other 4 go into rem.
      b.position(b.position()+data.limit()*recsize);
      while (b.hasRemaining()) {
        //ensure forming complete logical records
        rem.put(b.get());
      }
      // b is drained by this point, so its limit is reported as the bytes processed.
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
