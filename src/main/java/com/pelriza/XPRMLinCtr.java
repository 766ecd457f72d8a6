/*
 * Wraps a native linear-constraint handle within a model. Each solution accessor calls the same
 * native getsol, and the mode argument picks the figure: 0 for slack, 1 for dual, 2 for solution
 * and 3 for activity.
 */
package com.pelriza;

public class XPRMLinCtr extends XPRMReference{ 
  private final XPRMModel model;
  private final long ref;

  private native double getsol(long modRef, long ref, int mode);
  private native int getnum(long modRef, long ref);

  final long getRef() {return ref;}

  XPRMLinCtr(XPRMModel m, long ref){
    model=m; this.ref=ref;}

  public final double getActivity() {
    return getsol(model.modRef,ref,3);}

  public final double getSolution() {
    return getsol(model.modRef,ref,2);}

  public final double getDual() {
    return getsol(model.modRef,ref,1);}

  public final double getSlack() {
    return getsol(model.modRef,ref,0);}

  /**
   * The number is read natively on each call and is not cached.
   */
  public final int getNumber() {
    return getnum(model.modRef,ref);}

  public final XPRMLinCtr asLinCtr() {return this;}
  public final int getTypeCode() {return RT_LINCTR;}
  public final String getTypeName() {return "linctr";}

  /**
   * The text form shows the activity, so printing a constraint triggers a native read.
   */
  public final String toString(){return Double.toString(getActivity());}
}
