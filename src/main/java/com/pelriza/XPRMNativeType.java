package com.pelriza;

/** This class represents native Mosel types as exported by
 *  <code>XPRMModule</code> objects.
 */
public class XPRMNativeType extends XPRMDicoIdent {
  /**
   * Bitmask of MTP_ capabilities, each tested by one has method; e.g. flag 5 makes hasCreate and
   * hasToString true.
   */
  final int flag;
  static final int MTP_CREAT       =   1; /* Creation function */
  static final int MTP_DELET       =   2; /* Deletion function */
  static final int MTP_TOSTR       =   4; /* "to text" function */
  static final int MTP_FRSTR       =   8; /* "from text" function */
  static final int MTP_PRTBL       =  16; /* Printable */
  static final int MTP_RFCNT       =  32; /* Reference counting */
  static final int MTP_COPY        =  64; /* Copy */
  static final int MTP_APPND       = 128; /* Append */
  static final int MTP_ORSET       = 256; /* Reset allowed only */
  static final int MTP_PROB        = 512; /* Problem */
  static final int MTP_CMP         =1024; /* Comparison */

  /**
   * Type listed by a module, with no model and type code TYP_EXTN.
   */
  XPRMNativeType( String name, int flag ) {
    super( null, name, TYP_EXTN );
    this.flag = flag;
  }

  /**
   * Type taken from a model, keeping the model's own type code.
   */
  XPRMNativeType( XPRMModel model, String name, int typecode, int flag ) {
    super( model, name, typecode );
    this.flag = flag;
  }

  public int getFlag() {
    return flag;
  }

  public boolean hasCreate() {
    return (flag&MTP_CREAT)!=0;
  }

  public boolean hasDelete() {
    return (flag&MTP_DELET)!=0;
  }

  public boolean hasRefCount() {
    return (flag&MTP_RFCNT)!=0;
  }

  public boolean hasToString() {
    return (flag&MTP_TOSTR)!=0;
  }

  public boolean hasFromString() {
    return (flag&MTP_FRSTR)!=0;
  }

  public boolean hasResetOnly() {
    return (flag&MTP_ORSET)!=0;
  }

  public boolean hasCopy() {
    return (flag&MTP_COPY)!=0;
  }

  public boolean hasAppend() {
    return (flag&MTP_APPND)!=0;
  }

  public boolean hasCompare() {
    return (flag&MTP_CMP)!=0;
  }

  public boolean hasPRTBL() {
    return (flag&MTP_PRTBL)!=0;
  }

  public boolean isProblem() {
    return (flag&MTP_PROB)!=0;
  }

  /** Returns the type name. */
  public String toString() {
    return name;
  }

  /** Returns a String representation for the type name. */
  public String getTypeName() {
    return name;
  }

  /** Returns the structure code. */
  public int getStructCode() {
    // Always reports STR_NTYP, whatever type code was given.
    return STR_NTYP;
  }

  /** Returns a String representation for the struct name. */
  public String getStructName() {
    return "native type";
  }
}
