/*
 * Gives a set of strings a fixed name, so it can serve as an identifier.
 */
package com.pelriza;

class XPRMDSetOfStr extends XPRMSetOfStrings implements XPRMIdentifier {
  XPRMDSetOfStr(String name, XPRMModel model,int type, long setRef) {
    super(model,type, setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
