package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMBoolRef
 * XPRMBoolRef} to give access to the name of the referenced value.
 */
class XPRMDBoolRef extends XPRMBoolRef implements XPRMIdentifier
{
  final String name;
  /**
   * The value is passed to the superclass; this subclass only attaches the name.
   */
  XPRMDBoolRef(String name,boolean val)
  {
    super(val);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
