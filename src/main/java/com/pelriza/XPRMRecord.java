package com.pelriza;

/**
 * This class contains references to Mosel data structures of type
 * record. Attribute values can be accessed through the contained
 * <code>XPRMRecordField</code> objects.
 * @see com.pelriza.XPRMValue
 * @see com.pelriza.XPRMRecordField
 */
public class XPRMRecord extends XPRMValue {
  /**
   * Native record reference; 0 means uninitialised.
   */
  final long recRef;
  final int type;
  final XPRMModel model;

  private native static XPRMValue getvalany( XPRMModel model, long modRef,
                                       int type, long recRef, int fieldType,
                                       int fieldNumber );
  private native static int getvalint( long modRef, int type, long recRef,
                                       int fieldNumber );
  private native static double getvalreal( long modRef, int type, long recRef,
                                           int fieldNumber );
  private native static String getvalstring( long modRef, int type, long recRef,
                                             int fieldNumber );
  private native static boolean getvalbool( long modRef, int type, long recRef,
                                            int fieldNumber );

  XPRMRecord( XPRMModel model, int type, long recRef ) {
    this.model = model;
    this.type = type;
    this.recRef = recRef;
  }

  /** Returns the current <code>XPRMRecord</code> object as an
   *  <code>XPRMRecord</code> object.
   *  @return Current object as an <code>XPRMRecord</code> object. */
  public final XPRMRecord asRecord() {
    return this;
  }

  /** Indicates whether this object is initialised (non null).
   * @return <code>true</code> if this object is initialised.
   */
  public final boolean isInitialised() {
    return recRef!=0;
  }
  
  /** Returns an iterator over the fields in this record.
   * @return Iterator over the fields in this record.
   */
  public XPRMRecordFields fields() {
    // Fields are listed by the masked type code, not per instance.
    return new XPRMRecordFields( model, getTypeCode() );
  }

  /**
   * Returns the value of the <code>field</code>.
   * @param field Field to query.
   * @return Value of <code>field</code>.
   */
  public XPRMValue getValue( XPRMRecordField field ) {
    // The field's type and number select the value; works for any field type, unlike the typed
    // getters below.
    return getvalany( model, model.modRef, type, recRef, field.type,
                      field.number );
  }

  /** Returns the value of field <code>field</code> as an integer.
   * @param field Field to be queried.
   * @return An integer.
  */
  public int getValueAsInteger( XPRMRecordField field ) {
    // Only this exact field type code is accepted; otherwise nothing native is called and a
    // RuntimeException is thrown.
    if( field.type!=4097 ) throw new RuntimeException( "Not an integer" );
    return getvalint( model.modRef, type, recRef, field.number );
  }

  /** Returns the value of field <code>field</code> as a real.
   * @param field Field to be queried.
   * @return A real.
  */
  public double getValueAsReal( XPRMRecordField field ) {
    // Only this exact field type code is accepted; otherwise a RuntimeException is thrown before
    // the native call.
    if( field.type!=4098 ) throw new RuntimeException( "Not a real" );
    return getvalreal( model.modRef, type, recRef, field.number );
  }

  /** Returns the value of field <code>field</code> as a string.
   * @param field Field to be queried.
   * @return A string.
  */
  public String getValueAsString( XPRMRecordField field ) {
    // Only this exact field type code is accepted; otherwise a RuntimeException is thrown before
    // the native call.
    if( field.type!=4099 ) throw new RuntimeException( "Not a string" );
    return getvalstring( model.modRef, type, recRef, field.number );
  }

  /** Returns the value of field <code>field</code> as a boolean.
   * @param field Field to be queried.
   * @return A boolean.
  */
  public boolean getValueAsBoolean( XPRMRecordField field ) {
    // Only this exact field type code is accepted; otherwise a RuntimeException is thrown before
    // the native call.
    if( field.type!=4100 ) throw new RuntimeException( "Not a boolean" );
    return getvalbool( model.modRef, type, recRef, field.number );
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
  public final int getStructCode( ) {
    return STR_REC;
  }

  /** Returns the structure name. */
  public final String getStructName() {
    return "record";
  }

  /**
   * Returns the value of the record.
   * @return String representation of this record,
   * containing the string representations of all its fields
   * (in the format: <code>[value1,value2,...]</code>).
   */
  public final String toString() {
    String res;
    // An uninitialised record prints as "[]" without querying fields.
    if( isInitialised() ) {
      res = "[";
      XPRMRecordFields fields = fields();
      while( fields.hasNext() ) {
        // Each value is followed by a comma, or by "]" after the last one; e.g. two fields 1 and
        // 2.5 give "[1,2.5]".
        res += getValue( (XPRMRecordField)fields.next() ).toString()+(fields.hasNext()?",":"]");
      }
    }
    else
      res = "[]";
    return res;
  }

}
