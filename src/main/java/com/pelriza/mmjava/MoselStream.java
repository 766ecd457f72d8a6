package com.pelriza.mmjava;

import java.nio.ByteBuffer;

/** {@hidden} */
interface MoselStream {

  /**
   * Mosel callback to transfer data.
   *
   * @param b ByteBuffer data to transfer
   * @param context External id of Mosel context
   * @return Number of bytes processed or -1 on error
   * @hidden
   */
  int transfer(ByteBuffer b, long context);
  /** {@hidden } */
  String errmsg();
}
