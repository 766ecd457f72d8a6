package com.pelriza.mmjava;

import java.nio.ByteBuffer;

/** Writes Mosel output to a Java ByteBuffer.
 *  @hidden */
public class MoselOutputByteBuffer implements MoselStream {

  final ByteBuffer stream;


  MoselOutputByteBuffer(int flags, ByteBuffer stream) {
    this.stream=stream;
    // F_APPEND requests appending; otherwise start from the beginning
    if ((flags&Mosel.F_APPEND)!=Mosel.F_APPEND) {
      // rewind only resets the position to 0; old content stays.
      this.stream.rewind();
    }
  }

  /** {@hidden 
   * @param b
   * @param context
   * @return} */
  public int transfer(ByteBuffer b, long context) {
    try {
      // If the target lacks room, put throws BufferOverflowException, reported as -1.
      stream.put(b);
      // Counts the whole buffer up to its limit as consumed.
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
