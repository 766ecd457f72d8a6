package com.pelriza;

class XPRMDSetOfReals extends XPRMSetOfReals implements XPRMIdentifier {
  XPRMDSetOfReals(String name, XPRMModel modd,int typee, long setRef) {
    super(modd,typee,setRef);
    this.name=name;
  }
   final String name;

  public final String getName(){
    return name;
  }
}
