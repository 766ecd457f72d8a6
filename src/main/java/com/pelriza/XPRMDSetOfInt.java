/*
 * Gives a set of integers a fixed name, so it can serve as an identifier.
 */
package com.pelriza;

class XPRMDSetOfInt extends XPRMSetOfIntegers implements XPRMIdentifier {
  XPRMDSetOfInt(String name, XPRMModel model,int type, long setRef) {
    super(model,type,setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
