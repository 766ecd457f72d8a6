package com.pelriza;

/* This class corresponds to a Boolean constant.
 * The value of this Boolean constant is set on its creation
 * and cannot be changed afterwards.
 */
class XPRMBoolConst extends XPRMConstant
{
  private final String name;
  private final boolean value;
  /**
   * Name and value are fixed at construction. Only asBoolean is overridden, so the other as...
   * accessors keep their throwing versions.
   */
  public XPRMBoolConst(String name,boolean value)
  {
    this.name=name;
    this.value=value;
  }
  public final String getName()
  {
    return name;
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
