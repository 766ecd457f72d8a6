/*
 * Describes a parameter owned by a module rather than a model. It stores the module and a
 * description, and reads the value from native code for whichever model the caller passes in.
 */
package com.pelriza;

class XPRMDParameter extends XPRMParameter{
  XPRMDParameter(XPRMModule m, String name, String desc,int type){
    super(null, name, type);
    module=m;
    this.desc=desc;
  }

  private final XPRMModule module;
  private final String desc;

  public final String getDescription() {
    return desc;
  }

  /**
   * The superclass is given a null model, so the value can only be read through
   * getValue(XPRMModel).
   */
  public final XPRMValue getValue() {
    throw new UnsupportedOperationException();
  }

  public final XPRMValue getValue(XPRMModel m) {
    XPRMValue result=mmgetdsoparam(module.dsoRef,m.modRef,name);
    // A null from the native lookup means that model has no value for this name.
    if (result==null) throw new UnsupportedOperationException();
    return result;
  }

  private static native XPRMValue mmgetdsoparam(long dsoRef,long modRef,String name);
}
