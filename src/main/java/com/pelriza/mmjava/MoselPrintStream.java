package com.pelriza.mmjava;

import java.io.PrintStream;
import java.nio.ByteBuffer;

/** Forward Mosel output to a Java print stream (basically stdout or stderr).
 *  @hidden */
public class MoselPrintStream implements MoselStream {

  final PrintStream stream;

  MoselPrintStream(PrintStream stream)
  {
    this.stream=stream;
  }

  /** {@hidden 
   * @param b
   * @param context
   * @return} */
  public int transfer(ByteBuffer b, long context) {
    byte data[];
    // A heap buffer is used through its backing array; otherwise the first limit bytes are copied.
    if (b.hasArray()) {
      data = b.array();
    } else {
      data = new byte[b.limit()];
      b.get(data);
    }
    try {
      // Bytes are decoded as UTF-8, then re-encoded by the PrintStream's own charset.
      stream.print(new String(data, "UTF-8"));
      // Flush so stdout or stderr shows output immediately.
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
