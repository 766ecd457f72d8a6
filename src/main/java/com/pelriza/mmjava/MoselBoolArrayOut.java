/*
 * Fills a boolean array from bytes sent by Mosel, treating any nonzero byte as true, with index
 * carried across calls.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;

public class MoselBoolArrayOut implements MoselStream
{
  final boolean[] arr;
  int index;
  Exception transFailed;

  MoselBoolArrayOut(boolean[] a)
    { arr=a; index=0; }

  public int transfer(ByteBuffer bb, long ref) {
    try {
      while(bb.hasRemaining()) {
        // Writing past the array end throws, so transfer returns -1 and errmsg reports the
        // failure.
        arr[index++]= bb.get() != 0;
      }
      return bb.limit();
    }
    catch(Exception e) { transFailed=e; return -1; }
  }

  /**
   * Returns the stored failure text once, then clears it.
   */
  public String errmsg()
    {
      if(transFailed!=null) {
        String s=transFailed.toString();
        transFailed=null; return s;
      }
      else return null;
    }
}
