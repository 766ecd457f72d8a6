package com.pelriza;

class XPRMDSetOfBool extends XPRMSetOfBooleans implements XPRMIdentifier {
 XPRMDSetOfBool(String name,XPRMModel modd,int typee, long setRef) {
    super(modd,typee, setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
