/*
 * Reads from a Java InputStream into Mosel's buffer with one read call per transfer.
 */
package com.pelriza.mmjava;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class MoselInputStream implements MoselStream
{
  final InputStream stream;
  Exception transFailed;

  MoselInputStream(InputStream str)
    { stream=str; }

  public int transfer(ByteBuffer bb, long context) {
    // Sized by the buffer's limit, not by its remaining space.
    byte[] arr=new byte[bb.limit()];
    try {
      int len=stream.read(arr);
      // End of stream (-1) and empty reads both report 0.
      if(len<=0) return 0;
      bb.put(arr,0,len); return len;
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
