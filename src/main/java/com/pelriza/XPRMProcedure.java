package com.pelriza;

/** This class represents both procedures and functions. When the function
  * <code>getTypeCode</code> returns 0 the object holds a procedure,
  * otherwise it holds a function.
 */
public class XPRMProcedure extends XPRMDicoIdent {
  private long ref;
  private String partyp;
  private String typename;
  private int nbpar;

  private native long mmgetprocinfo( long ref );
  private native long mmnextproc( long ref );
  private static native int mmfindloc( long modRef, long ref );
  
  /**
   * Model procedure, created with type code 0.
   */
  XPRMProcedure( XPRMModel model, long ref, String name ) {
    super( model, name, 0 );
    this.ref = ref;
    mmgetprocinfo( ref );
    typename=null;
  }

  XPRMProcedure( long ref, int type, String name, int nbpar, String partyp ) {
    super( null, name, type );
    this.ref = ref;
    this.nbpar = nbpar;
    // For TYP_EXTN a leading "type:" prefix is split off; e.g. "foo:ri" gives type name "foo" and
    // parameters "ri". A colon at position 0 is not split.
    if( type==TYP_EXTN && partyp!=null && partyp.indexOf(":")>0) {
      int index = partyp.indexOf(":");
      typename = partyp.substring( 0, index );
      this.partyp = partyp.substring( index+1 );
    }
    else {
      this.partyp = partyp;
      typename = null;
    }
  }

  /** Returns the number of parameters of the procedure. */
  public int getNbParameters() {
    return nbpar;
  }

  /** Returns the string of the procedure parameters. */
  public String getParameterTypes() {
    return partyp;
  }

  /** Returns the next procedure. */
  public XPRMProcedure next() {
    long newref;
    // Module procedures have no model, so they have no next and no location.
    if( model!=null && (newref=mmnextproc(ref))!=0 )
      return new XPRMProcedure( model, newref, name );
    return null;
  }

  /**
   * Find the location of the procedure declaration.
   * @return Location of the requested procedure declaration
   */
  public XPRMLocation findLocation() {
    int index;
    // A negative index means no location and yields null.
    if( model!=null && (index=mmfindloc( model.modRef, ref )) >= 0 )
      return new XPRMLocation( model, index );
    return null;
  }

  /** Returns the structure code. */
  public final int getStructCode() {
    return STR_PROC;
  }

  /** Returns a String representation for the struct name. */
  public final String getStructName() {
    // Type code 0 means a procedure; any other code means a function.
    return getTypeCode()!=0? "function" : "procedure";
  }

  /** Returns a String representation for the type name. */
  public final String getTypeName() {
    return typename!=null? typename : super.getTypeName();
  }
}
