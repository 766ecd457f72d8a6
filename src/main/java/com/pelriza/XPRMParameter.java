package com.pelriza;

/**
 * This class represents parameters exported by modules and models.
 */
public abstract class XPRMParameter extends XPRMDicoIdent {
  /**
   * Access bits tested against the type code; a parameter can have either, both or neither.
   */
  static final int CPAR_READ  = 0x1000;
  static final int CPAR_WRITE = 0x2000;

  XPRMParameter( XPRMModel model, String name, int type ) {
    super( model, name, type );
  }

  /** Returns the description of the parameter. */
  public abstract String getDescription();

  /** Returns the parameter value. */
  public abstract XPRMValue getValue();

  /** Returns the parameter value in the context of the given model. */
  public abstract XPRMValue getValue( XPRMModel context );

  /** Returns <code>true</code> if the parameter can be given a new value. */
  public boolean isWriteable() {
    return 0!=(type&CPAR_WRITE);
  }

  /** Returns <code>true</code> if the parameter can be read. */
  public boolean isReadable() {
    return 0!=(type&CPAR_READ);
  }

  /** Returns the structure code. */
  public int getStructCode() {
    // Parameters report no structure: code 0 and an empty name.
    return 0;
  }

  /** Returns the structure name. */
  public String getStructName() {
    return "";
  }
}
