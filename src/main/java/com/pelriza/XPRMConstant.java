package com.pelriza;

/**
 * This class corresponds to a constant of an arbitrary type (as opposed
 * to a reference). A constant can be an integer, a real, a Boolean or
 * a string.
 */
public abstract class XPRMConstant implements XPRMIdentifier
{
  /**
   * Look at the contents of this constant as an integer value.
   * @return the integer contained in this object.
   */
  public int asInteger()
    { throw new RuntimeException("Not an integer"); }
  /**
   * Look at the contents of this constant as a real value.
   * @return the real contained in this object.
   */
  public double asReal()
    { throw new RuntimeException("Not a real"); }
  /**
   * Look at the contents of this constant as a Boolean value.
   * @return the Boolean contained in this object.
   */
  public boolean asBoolean()
    { throw new RuntimeException("Not a Boolean"); }
  /**
   * Look at the contents of this constant as a string value.
   * @return the string contained in this object.
   */
  public String asString()
    { throw new RuntimeException("Not a string"); }
  /**
   * Return a string representation of the represented Mosel value.
   * @return the string representing the Mosel value.
   */
  public abstract String toString();
  /**
   * Get the structure code of this object.
   * @return the structure code of a constant.
   * @see com.pelriza.XPRMValue#getStructCode XPRMValue.getStructCode
   * @see #getStructName()
   */
  public final int getStructCode()
  {
    // Final, so every constant reports STR_CONST whatever its value type; getTypeCode tells the
    // type. Each subclass overrides only the as... accessor of its own type, and the rest throw
    // RuntimeException.
    return STR_CONST;
  }
  /**
   * Get the structure name of this object.
   * @return the string <code>constant</code>.
   * @see com.pelriza.XPRMValue#getStructName XPRMValue.getStructName
   * @see #getStructCode()
   */
  public final String getStructName()
  {
    return "constant";
  }
}
