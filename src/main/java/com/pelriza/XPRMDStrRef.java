/*
 * Gives a string reference a fixed name, so it can serve as an identifier.
 */
package com.pelriza;

class XPRMDStrRef extends XPRMStrRef implements XPRMIdentifier {
  XPRMDStrRef(String name, String r) {
    super(r);
    this.name=name;
  }
  final String name;

  public final String getName(){
    return name;
  }
}
