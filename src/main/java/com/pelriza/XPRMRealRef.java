package com.pelriza;

/**
  * This class is used as a wrapper to pass references to real values to
  * the Mosel runtime. References can be used as procedure parameters or
  * stored in other data structures.
  * @see com.pelriza.XPRMReference
 */
class XPRMRealRef extends XPRMReference {
  /**
   * Fixed at construction; no setter exists.
   */
  private double value;

  /** Constructor (creates a reference to the <code>double</code> value
    * passed as argument). */
  public XPRMRealRef( double d ) {
    value = d;
  }

  /** Returns the contained value as a <code>double</code>. */
  public final double asReal( ) {
    return value;
  }

  /** Returns the type of the object. */
  public final int getTypeCode( ) {
    // Always TYP_REAL, matching the stored double.
    return TYP_REAL;
  }

  /**
   * Returns the name of the type.
   */
  public final String getTypeName() {
    return "real";
  }

  /**
   * Returns the string value.
   */
  public final String toString() {
    return Double.toString(value);
  }
}
