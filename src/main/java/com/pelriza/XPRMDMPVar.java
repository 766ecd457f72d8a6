/*
 * Pairs an XPRMMPVar reference with a fixed name, so it can be handled as an identifier.
 */
package com.pelriza;

class XPRMDMPVar extends XPRMMPVar implements XPRMIdentifier {
  final String name;
  XPRMDMPVar(String name, XPRMModel m, long mpvRef) {
    super(m, mpvRef);
    this.name = name;
  }

  public final String getName() {
    return name;
  }
}
