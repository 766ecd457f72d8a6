/*
 * Pairs a problem reference with a fixed name, so it can be handled as an identifier.
 */
package com.pelriza;

class XPRMDProblem extends XPRMProblem implements XPRMIdentifier {
  final String name;
  XPRMDProblem(XPRMModel m, String name, int type, long pbRef) {
    super(m,type,pbRef);
    this.name=name;
  }

  public final String getName() {
    return name;
  }
}
