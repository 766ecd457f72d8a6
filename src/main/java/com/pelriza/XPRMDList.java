/*
 * Gives a list value a fixed name, so it can be handled as an identifier whose getName returns
 * that name.
 */
package com.pelriza;

class XPRMDList extends XPRMList implements XPRMIdentifier {
  final String name;
  XPRMDList(XPRMModel m, String name, int type, long listRef) {
    super(m, type, listRef);
    this.name = name;
  }

  public final String getName() {
    return name;
  }
}
