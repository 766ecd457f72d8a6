/*
 * A model parameter whose value is resolved once, at construction, by looking up its name in the
 * model. The type passed to the superclass as 0 is then replaced by the value's type code.
 */
package com.pelriza;

class XPRMMParameter extends XPRMParameter {
  
  XPRMMParameter(XPRMModel model, String name){
    super(model, name, 0);
    // The cast requires the identifier found to be an XPRMValue; otherwise construction throws
    // ClassCastException.
    this.value=(XPRMValue)model.findIdentifier(name);
    type=value.getTypeCode();
  }

  public final String getDescription() {
    return "";
  }

  private final XPRMValue value;
  
  public final XPRMValue getValue(){return value;}

  public final XPRMValue getValue(XPRMModel m){
    // This is a reference comparison, so only the very model the parameter was built from yields
    // the value.
    if (m==model) return value;
    throw new UnsupportedOperationException();
  }
}
