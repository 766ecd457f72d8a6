/*
 * Sends each block of Mosel output to a Java OutputStream, flushing after every write so the data
 * reaches the stream at once. Write errors are caught and kept for errmsg, which hands back their
 * text a single time.
 */
package com.pelriza.mmjava;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/** Writes Mosel output to a Java {@link java.io.OutputStream}.
 *  @hidden */
public class MoselOutputStream implements MoselStream {

  final OutputStream stream;


  MoselOutputStream(OutputStream stream) {
    this.stream=stream;
  }

  /** {@hidden 
   * @param b
   * @param context
   * @return} */
  public int transfer(ByteBuffer b, long context) {
    byte data[];
    if (b.hasArray()) {
      data = b.array();
    } else {
      // Direct buffers have no array, so the bytes up to the limit are copied out.
      data = new byte[b.limit()];
      b.get(data);
    }
    try {
      stream.write(data);
      stream.flush();
      return data.length;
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
