/*
 * Gives a set of references a fixed name, so it can be handled as an identifier.
 */
package com.pelriza;

class XPRMDSetOfRef extends XPRMSetOfReferences implements XPRMIdentifier {
  XPRMDSetOfRef(String name, XPRMModel model,int type, long setRef) {
    super(model,type, setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
