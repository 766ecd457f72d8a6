package com.pelriza;

/**
 * This class corresponds to a <I>scalar</I> of type <I>boolean</I>.
 */
class XPRMBoolRef extends XPRMReference
{
  private final boolean value;
  /**
   * The value is held as a final primitive and never changes afterwards.
   */
  public XPRMBoolRef(boolean val)
  {
    value=val;
  }
  public final boolean asBoolean()
  {
    return value;
  }
  public final int getTypeCode()
  {
    return TYP_BOOL;
  }
  public final String getTypeName()
  {
    return "boolean";
  }
  public final String toString()
  {
    return Boolean.toString(value);
  }
}
