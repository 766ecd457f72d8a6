/*
 * Pairs a record reference with a fixed name, so it can be handled as an identifier.
 */
package com.pelriza;

class XPRMDRecord extends XPRMRecord implements XPRMIdentifier {
  final String name;
  XPRMDRecord(XPRMModel m, String name, int typec, long recRef) {
    super(m, typec, recRef);
    this.name=name;
  }

  public final String getName() {
    return name;
  }
}
