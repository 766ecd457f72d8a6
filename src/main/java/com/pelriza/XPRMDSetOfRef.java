package com.pelriza;

class XPRMDSetOfRef extends XPRMSetOfReferences implements XPRMIdentifier {
  XPRMDSetOfRef(String name, XPRMModel modd,int typee, long setRef) {
    super(modd,typee, setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
