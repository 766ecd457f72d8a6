/*
 * Wraps a native value of a module-defined type, held as a handle and a type code rt. Both its
 * text form and its type name are produced by native calls that use the owning model's handle.
 */
package com.pelriza;

public class XPRMExternal extends XPRMReference {
  final long ref;
  final int rt;
  final XPRMModel model;

  private static native String dsotyptostr(long modRef, long ref, int rt);


  final long getRef() {return ref;}

  XPRMExternal(XPRMModel m, long ref, int rt){
    model=m; this.ref=ref; this.rt=rt;}

  public final XPRMExternal asExternal() {return this;}
  public final String toString(){
    return dsotyptostr(model.modRef,ref,rt);
  }

  public int getTypeCode() {return rt;}
  public String getTypeName() {
    return XPRMModel.mmgettypename(model.modRef,rt);
  }
}
