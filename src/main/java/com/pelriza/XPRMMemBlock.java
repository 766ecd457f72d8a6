package com.pelriza;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class XPRMMemBlock extends XPRMDicoIdent {
  XPRMMemBlock(XPRMModel modd,String name,int typee,ByteBuffer value) {
    super(modd,name,typee);
    this.value=value;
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
