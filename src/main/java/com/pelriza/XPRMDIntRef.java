package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMIntRef
 * XPRMIntRef} to give access to the name of the referenced value.
 */
class XPRMDIntRef extends XPRMIntRef implements XPRMIdentifier
{
  final String name;
  XPRMDIntRef(String name,int val)
  {
    // The value is copied once; this subclass only attaches the name.
    super(val);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
