/*
 * Gives a real-valued reference a fixed name, so it can serve as an identifier.
 */
package com.pelriza;

class XPRMDRealRef extends XPRMRealRef implements XPRMIdentifier {
  final String name;

  XPRMDRealRef(String name, double r) {
    super(r);
    this.name=name;
  }

  public final String getName() {
    return name;
  }
}
