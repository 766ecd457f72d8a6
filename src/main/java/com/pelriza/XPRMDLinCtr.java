package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMLinCtr
 * XPRMLinCtr} to give access to the name of the constraint.
 */
class XPRMDLinCtr extends XPRMLinCtr implements XPRMIdentifier
{
  final String name;
  XPRMDLinCtr(String name,XPRMModel model,long ctrRef)
  {
    // The constraint handle goes to the superclass with its model; this subclass only records the
    // name.
    super(model,ctrRef);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
