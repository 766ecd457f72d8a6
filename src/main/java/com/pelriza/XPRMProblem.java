package com.pelriza;

/**
 * This subclass of <code>XPRMValue</code> handles references to
 * Mosel problems.
 * @see com.pelriza.XPRMValue
 */
public class XPRMProblem extends XPRMValue {
  /**
   * Native problem reference; 0 means uninitialised.
   */
  final long probRef;
  /**
   * Full type code; getTypeCode masks it with MSK_TYP, and selectProblem passes it unmasked with
   * probRef.
   */
  final int type;
  final XPRMModel model;

  XPRMProblem( XPRMModel model, int type, long probRef ) {
    this.model = model;
    this.type = type;
    this.probRef = probRef;
  }

  /** Returns the current <code>XPRMProblem</code> object as an
   *  <code>XPRMProblem</code> object.
   *  @return Current object as an <code>XPRMProblem</code> object. */
  public final XPRMProblem asProblem() {
    return this;
  }

  /** Indicates whether this object is initialised (non null).
   * @return <code>true</code> if this object is initialised.
   */
  public final boolean isInitialised() {
    return probRef!=0;
  }

  /** Returns an iterator over the components of this problem that
   * match the given type.
   * @return Iterator over the components of this problem that match the
   *      given type.
   */
  public XPRMProblemComps components() {
    // Components are looked up by the masked type code only.
    return new XPRMProblemComps( model, getTypeCode() );
  }

  /** Returns the type of the object. */
  public final int getTypeCode() {
    return type&MSK_TYP;
  }

  /**
   * Returns the name of the type.
   */
  public final String getTypeName() {
    return XPRMModel.getTypeName( model, getTypeCode() );
  }

  /** Returns the structure code. */
  public final int getStructCode() {
    return STR_PROB;
  }

  /** Returns the structure name. */
  public final String getStructName() {
    return "problem";
  }
}
