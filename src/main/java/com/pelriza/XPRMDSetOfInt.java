package com.pelriza;

class XPRMDSetOfInt extends XPRMSetOfIntegers implements XPRMIdentifier {
  XPRMDSetOfInt(String name, XPRMModel modd,int typee, long setRef) {
    super(modd,typee,setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
