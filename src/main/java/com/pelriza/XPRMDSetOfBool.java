/*
 * Gives a set of booleans a fixed name, so it can be handled as an identifier.
 */
package com.pelriza;

class XPRMDSetOfBool extends XPRMSetOfBooleans implements XPRMIdentifier {
 XPRMDSetOfBool(String name,XPRMModel model,int type, long setRef) {
    super(model,type, setRef);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
