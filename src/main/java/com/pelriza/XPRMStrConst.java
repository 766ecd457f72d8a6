package com.pelriza;

/* This class corresponds to a string constant.
 * The value of this string constant is set on its creation
 * and cannot be changed afterwards.
 */
class XPRMStrConst extends XPRMConstant
{
  private final String name;
  private final String value;
  public XPRMStrConst(String name,String value)
  {
    this.name=name;
    this.value=value;
  }
  public final String getName()
  {
    return name;
  }
  public final String asString()
  {
    return value;
  }
  public final int getTypeCode()
  {
    return 3;
  }
  public final String getTypeName()
  {
    return "string";
  }
  public final String toString()
  {
    return value;
  }
}
