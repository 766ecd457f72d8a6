package com.pelriza;

/** This class holds the information related to a DSO (dynamic shared object).
 */
public class XPRMModule {
  /**
   * Native module handle, read by the iterators built from this object.
   */
  long dsoRef;
  
  static native long mmpreloaddso( String modname  );
  static native long mmfinddso( String modname  );
  private native int mmgetversion();

  /**
   * Not usable from outside; instances come with a handle.
   */
  private XPRMModule() {
  }

  XPRMModule( long dsoRef ) {
    this.dsoRef = dsoRef;
  }

  /** Returns the module name. */
  public native String getName();

  /** Returns the module number. */
  public native int getNumber();

  /** Returns the module version number. */
  public XPRMVersion getVersion() {
    return new XPRMVersion( mmgetversion() );
  }

  /** Returns the module number of references. */
  public native int getNumberOfReferences();

  /** Returns the module certificate. */
  public native String getCertificate();

  /** Returns the module path. */
  public native String getPath();

  /** Returns the module's priority. */
  public native int getPriority();

  /** Returns an <code>XPRMProcedures</code> object containing the procedures
   *  exported by the module. */
  public XPRMProcedures procedures()  {
    return new XPRMProcedures( this );
  }

  /** Returns an <code>XPRMConstants</code> object containing the constants
   *  exported by the module. */
  public XPRMConstants constants() {
    return new XPRMConstants( this );
  }

  /** Returns an <code>XPRMNativeTypes</code> object containing the types
   *  exported by the module. */
  public XPRMNativeTypes types() {
    return new XPRMNativeTypes( this );
  }

  /** Returns an <code>XPRMParameters</code> object containing the parameters
   *  exported by the module. */
  public XPRMParameters parameters() {
    return new XPRMDParameters( this );
  }

  /** Returns an <code>XPRMIODrivers</code> object containing the I/O drivers
   *  provided by the module. */
  public XPRMIODrivers IODrivers() {
    // Drivers are looked up by module name rather than by handle.
    return new XPRMIODrivers( getName() );
  }
}
