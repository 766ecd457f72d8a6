/*
 * Wraps a native variable handle within a model. The solution and the reduced cost come from the
 * same native getsol, with mode 1 and mode 0 respectively. The number comes from getnum.
 */
package com.pelriza;

public class XPRMMPVar extends XPRMReference{
  private final XPRMModel model;
  private final long ref;

  private native double getsol(long modRef, long ref, int mode);
  private native int getnum(long modRef, long ref);

  final long getRef() {return ref;}

  XPRMMPVar(XPRMModel m, long ref){
    model=m; this.ref=ref;}

  public final double getSolution() {
    return getsol(model.modRef,ref,1);}
  
  public final double getRedCost() {
    return getsol(model.modRef,ref,0);}
  
  public final int getNumber() {
    return getnum(model.modRef,ref);}
  
  public final XPRMMPVar asMPVar(){return this;}

  public final int getTypeCode() {return RT_MPVAR;}
  public final String getTypeName() {return "mpvar";}

  /**
   * The text form is the solution value, read natively each time the variable is printed.
   */
  public final String toString(){return Double.toString(getSolution());}
}
