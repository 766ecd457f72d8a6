/*
 * Immutable integer value with type code RT_INTEGER, whose text is its decimal form, for example
 * "-7" for -7.
 */
package com.pelriza;

class XPRMIntRef extends XPRMReference {
  private final int i;

  public XPRMIntRef(int i){this.i=i;}
  public final int asInteger() {return i;}

  public final int getTypeCode() {return RT_INTEGER;}
  public final String getTypeName() {return "integer";}

  public final String toString(){return Integer.toString(i);}
}
