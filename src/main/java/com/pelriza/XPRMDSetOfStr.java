package com.pelriza;

class XPRMDSetOfStr extends XPRMSetOfStrings implements XPRMIdentifier {
  XPRMDSetOfStr(String name, XPRMModel modd,int typee, long setRef) {
    super(modd,typee, setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
