/*
 * Streams a boolean array to Mosel as one byte per element, 1 for true and 0 for false. The
 * position is kept in index, so a long array can span several transfer calls.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;

public class MoselBoolArrayIn implements MoselStream
{
  final boolean[] arr;
  int index;
  Exception transFailed;

  MoselBoolArrayIn(boolean[] a)
    { arr=a; index=0; }

  public int transfer(ByteBuffer bb, long ref) {
    try {
      int oldIndex=index;
      while(index<arr.length && bb.hasRemaining())
        bb.put(arr[index++] ? (byte)1 : (byte)0);
      // Count of bytes written; it is 0 once every element has been sent.
      return index-oldIndex;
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
