/*
 * Feeds Mosel the bytes of a bound ByteBuffer from its current position. It rewinds the buffer
 * first when Mosel.open found a "rewind," prefix.
 */
package com.pelriza.mmjava;

import java.nio.ByteBuffer;

public class MoselInputByteBuffer implements MoselStream
{
  final ByteBuffer stream;
  Exception transFailed;

  MoselInputByteBuffer(ByteBuffer bb, boolean rewindInput)
    {
      stream=bb;
      if (rewindInput)
          stream.rewind();
    }

  public int transfer(ByteBuffer bb, long context) {
    try {
      // When the source holds more than fits, its limit is narrowed for the copy so that put
      // copies exactly bb.remaining() bytes, then restored; for example, 100 bytes left with 64
      // free copies 64.
      if(stream.remaining()>bb.remaining()) {
        int curlen=bb.remaining();
        int save=stream.limit(); stream.limit(bb.remaining()+stream.position());
        bb.put(stream);
        stream.limit(save);
        return curlen;
      }
      else {
        int off=bb.position();
        bb.put(stream);
        // Returns 0 once the source is exhausted.
        return bb.position()-off;
      }
    }
    catch(Exception e) { transFailed=e; return -1; }
  }
  public String errmsg()
    {
      if(transFailed!=null) {
        String s=transFailed.toString();
        transFailed=null; return s;
      } else return null;
    }
}
