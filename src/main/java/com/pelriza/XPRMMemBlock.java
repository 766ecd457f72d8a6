/*
 * A named memory block of a model, backed by a ByteBuffer that may be null. A null buffer prints
 * as an empty string; otherwise the buffer's own toString is used.
 */
package com.pelriza;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class XPRMMemBlock extends XPRMDicoIdent {
  XPRMMemBlock(XPRMModel model,String name,int type,ByteBuffer value) {
    super(model,name,type);
    this.value=value;
    // The buffer passed in is switched to the platform's native byte order, so multi-byte reads
    // match the host layout.
    if (value!=null) this.value.order(ByteOrder.nativeOrder());
  }

  ByteBuffer value;
   
  public ByteBuffer getValue(){return value;}

  public final int getStructCode(){return STR_MEM;}
  public final String getStructName(){return "memory block";}

  public String toString(){
    return value!=null? value.toString(): "";
  } 
}
