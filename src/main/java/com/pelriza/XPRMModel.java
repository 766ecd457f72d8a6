package com.pelriza;

import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Represents a loaded model.
 */
public class XPRMModel implements Runnable {
  // Model opening flags
  /** Open the model for input. */
  public static final int F_INPUT    = 0;
  /** Open the model for Output. */
  public static final int F_OUTPUT   = 2;
  /** Open for error messages. */
  public static final int F_ERROR    = 8;
  /** Disable input/output buffering. */
  public static final int F_LINBUF   = 16;

  // Model Execution return value
  /** Model run completed without error. */
  public static final int RT_OK      =  0;
  /** Operation mathematical function error. */
  public static final int RT_MATHERR =  3;
  /** General error. */
  public static final int RT_ERROR   = 11;
  /** Input/output error. */
  public static final int RT_IOERR   = 13;
  /** Model execution stopped. */
  public static final int RT_BREAK   = 14;
  /** Not implemented function. */
  public static final int RT_NIFCT   = 15;
  /** Nil reference encountered. */
  public static final int RT_NULL    = 16;
  /** License error. */
  public static final int RT_LICERR  = 17;
  /** Model run still in progress. */
  public static final int RT_STOP    = 128;

  // Problem status
  /** Solution found. */
  public static final int PB_OPTIMAL      =  2;
  /** Problem undefined, no solution found yet. */
  public static final int PB_UNFINISHED   =  4;
  /** No feasible solution. */
  public static final int PB_INFEASIBLE   =  6;
  /** Unbounded problem. */
  public static final int PB_UNBOUNDED    =  8;
  /** Unfinished with an error. */
  public static final int PB_OTHER        = 10;

  /** Arguments passed to the model for execution. */
  public String execParams;
  /** Breakpoint debugging routines. */
  public XPRMDebugger debugger;

  /**
   * Highest valid line index, read once at load; getLocation accepts indexes from 0 up to and
   * including this value.
   */
  public final int lastLineIndex;
  final XPRM mosel;
  /**
   * Native handle of the loaded model; 0 means nothing is loaded, and finalize resets it to 0
   * after unloading.
   */
  long modRef;
  
  private int result;
  private int execStatus;
  /**
   * Identifier-to-object map handed to the native run; keys are never null, empty or dotted, and
   * each appears once.
   */
  private Hashtable bindings;

  /**
   * Return the name of a Mosel type.
   * @param modRef Model reference.
   * @param typecode Type code.
   */
  static native String mmgettypename( long modRef, int typecode );

  /**
   * Create a type object.
   * @param model Model reference.
   * @param typecode Type code.
   */
  static native XPRMTyped mmktype( XPRMModel model, int typecode );

  private static native long mmloadmod( String name, String srcpath,
                                        String dirpath, String parameters,
                                        String kblicense );
  private static native int mmgetnblndx( long modRef );
  private native int mmrun( long modRef, String parameters,
                            XPRMDebugger debugger, Hashtable bindings );
  private static native int mmsetbrkp( long modRef, int lineIndex );
  private static native void mmclsbrkp( long modRef, int lineIndex );
  private static native int mmsetstlev( long modRef, int level );
  private static native void mmreset( long modRef );
  private static native int mmunloadmod( long modRef );
  private native int getpbstat();
  private native int getsecstat();
  private native int getmodversion();
  private native int mmselprob( int type, long ref );
  native XPRMAnnotation[] mmgetann( String name, String attribute );

  XPRMModel( XPRM mosel, String name, String srcpath, String dirpath,
             String parameters, String kblicense ) throws IOException {
    this.mosel = mosel;
    // A zero handle means loading failed, so the model is rejected before any other native call
    // uses it.
    modRef = mmloadmod( name, srcpath, dirpath, parameters, kblicense );
    if( modRef == 0 ) throw new IOException( "Model not found or wrong file format" );
    // Read only after the load check, since it needs a valid handle.
    lastLineIndex = mmgetnblndx( modRef );
    bindings = new Hashtable();
    result = 0;
    execParams = "";
    debugger = null;
  }

  /**
   *  Binds the given <code>data</code> object specified by <code>name</code> to
   *  the mosel identifier.
   *  @param identifier Name of a model object to initialize.
   *  @param data  Object used for initialization.
   */
  public void bind( String identifier, Object data ) {
    // Duplicates are refused rather than replaced, so rebinding a name needs unbind first.
    if( identifier==null || data==null || identifier.length()==0 ||
        identifier.indexOf('.')>=0 || bindings.containsKey( identifier ))
      throw new IllegalArgumentException();
    bindings.put( identifier, data );
  }

  /**
   * Removes a binding for the identifier specified by <code>name</code>.
   * @param identifier Name of the object to remove from the bindings list.
   */
  public void unbind( String identifier ) {
    bindings.remove( identifier );
  }

  /** Removes all bindings. */
  public void unbindAll() {
    bindings.clear();
  }

  /** 
   * @param name Parameter name.
   * @param value Parameter value.
   */
  public void setExecParam( String name, int value ) {
    // Removing the old entry first keeps each name at most once; e.g. "A=1" then setting B to 2
    // gives "A=1,B=2".
    resetExecParam( name );
    if( execParams.length()>0 )
      execParams += ","+name+"="+Integer.toString( value );
    else
      execParams = name+"="+Integer.toString( value );
  }

  /** 
   * @param name Parameter name.
   * @param value Parameter value.
   */
  public void setExecParam( String name, double value ) {
    resetExecParam( name );
    if( execParams.length()>0 )
      execParams += ","+name+"="+Double.toString( value );
    else
      execParams = name+"="+Double.toString( value );
  }

  /** 
   * @param name Parameter name.
   * @param value Parameter value.
   */
  public void setExecParam( String name, boolean value ) {
    resetExecParam( name );
    if( execParams.length()>0 )
      execParams += ","+name+"="+(value?"true":"false");
    else
      execParams = name+"="+(value?"true":"false");
  }

  /** 
   * @param name Parameter name.
   * @param value Parameter value.
   */
  public void setExecParam( String name, String value ) {
    resetExecParam( name );
    String val;
    // Values without '=' or a single quote go in single quotes; anything else is double-quoted
    // with '=' and '"' escaped by a backslash, e.g. a=b becomes "a\=b".
    if (value.indexOf('=') < 0 && value.indexOf('\'') < 0)
      val = "'"+value+"'";   // Non-ambiguous string
    else {
      // The replacement text is \\= as a regex replacement, which inserts one literal backslash
      // before each '='.
      val = value.replaceAll( "=", "\\\\=" );
      val = val.replaceAll( "\"", "\\\\\"" );
      val = "\""+val+"\"";
    }
    if( execParams.length()>0 )
      execParams += ","+name+"="+val;
    else
      execParams = name+"="+val;
  }

  /**
   * Removes any value set for an execution parameter.
   * @param name Parameter name.
   */
  public void resetExecParam( String name ) {
    int index, end, i_eq;
    char delimiter=0;
    String sval = execParams.trim();

    // Only a match at the start or after a comma or whitespace counts, so removing "A" does not
    // hit "XA=".
    index = sval.indexOf( name+"=" );
    while( index>0 && !Character.isWhitespace(sval.charAt(index-1))
           && sval.charAt(index-1)!=',' )
      index = sval.indexOf( name+"=", index+1 );
    if( index>=0 ) {
      // Moves i_eq past the '=' and any whitespace to the first character of the value.
      i_eq = index+name.length();
      while( Character.isWhitespace(sval.charAt(++i_eq)) );
      // Steps back over whitespace, the separating comma and more whitespace, leaving index on the
      // last character of the previous entry.
      if( index>0 ) {
        while( Character.isWhitespace(sval.charAt(--index)) );
        --index;
        while( Character.isWhitespace(sval.charAt(index)) ) --index;
      }
      // The first value character decides how far the entry runs: a closing single quote, an
      // unescaped double quote, or the next comma.
      delimiter = sval.charAt(i_eq);
      if( delimiter == '\'' )
        end = sval.indexOf(delimiter,i_eq+1);
      else if( delimiter == '"' ) {  // Special case for string: test for '\'
        end = i_eq;
        do {
          end = sval.indexOf(delimiter,end+1);
        } while( end>0 && sval.charAt(end-1)=='\\' );
      }
      else
        end = sval.indexOf(',',i_eq);  // Scalar, delimited by ','
      // After a quoted value, move on to the comma that follows; -1 means the entry was last.
      if( end>0 ) end = sval.indexOf(',',end);
      // Last entry: keep the prefix up to the previous entry, or nothing if it was the only one.
      if( end<0 )
        sval = index>0 ? sval.substring( 0, index+1 ) : "";
      else {
        // First entry: drop it and its comma. Otherwise splice, keeping the comma before the tail;
        // e.g. removing B from "A=1,B=2,C=3" gives "A=1,C=3".
        if( index==0 )
          sval = sval.substring( end+1, sval.length() );
        else
          sval = sval.substring(0,index+1)+sval.substring(end,sval.length());
      }
    }
    // Stored trimmed even when the name was not found.
    execParams = sval;
  }

  /** Remove all execution parameters. */
  public void clearExecParams() {
    execParams = "";
  }

  /** Execute the model. */
  public void run() {
    // A second run is refused while one is active; the native status is kept in execStatus.
    if( isRunning() ) throw new RuntimeException( "Model already running" );
    // Parameters, debugger and bindings are passed as they stand at this moment.
    execStatus = mmrun( modRef, execParams, debugger, bindings );
  }

  /**
   * Sets a breakpoint at the specified location.
   * @param location Breakpoint location.
   * @return Breakpoint index.
   */
  public int setBreakpoint( XPRMLocation location ) {
    return mmsetbrkp( modRef, location.lineIndex );
  }

  /**
   * Removes a breakpoint at the specified location.
   * @param location Breakpoint location.
   */
  public void clearBreakpoint( XPRMLocation location ) {
    mmclsbrkp( modRef, location.lineIndex );
  }

  /** Removes all breakpoints. */
  public void clearAllBreakpoints() {
    // -1 is passed instead of a line index to clear every breakpoint.
    mmclsbrkp( modRef, -1 );
  }

  /**
   * Sets the current stack level.
   * @param level Stack level.
   * @return Location of the new stack frame, or <code>null</code>.
   */
  public XPRMLocation setStackFrame( int level ) {
    int i = mmsetstlev( modRef, level );
    // A negative native result means no such frame and yields null.
    return i>=0? new XPRMLocation( this, i ) : null;
  }

  public XPRMLocation getLocation( int lineIndex ) {
    // Both ends are inclusive.
    if( lineIndex<0 || lineIndex>lastLineIndex )
      throw new RuntimeException( "Invalid line index" );
    return new XPRMLocation( this, lineIndex );
  }

  /** Stops the execution of the model. */
  public native void stop();

  /** Indicates whether the model is running or not.
   * @return <code>true</code> if model is running, <code>false</code> otherwise.
   */
  public native boolean isRunning();

  /** Resets the contents of identifiers to the initial values. */
  public void reset() {
    // Identifiers cannot be reset while the model runs.
    if( isRunning() ) throw new RuntimeException( "Model running" );
    mmreset( modRef );
  }

  /** Returns the version of the model.
   * @return Version of the model.
   */
  public XPRMVersion getVersion() {
    return new XPRMVersion( getmodversion() );
  }

  /** Returns the exit code of the model. */
  public int getResult() {
    return result;
  }

  /**
   * Returns the exit code of the model (same as <code>getResult</code>).
   */
  public int getExitCode() {
    return result;
  }

  /** Returns the execution status of the model. */
  public int getExecStatus() {
    return execStatus;
  }

  /** Returns the problem status. */
  public int getProblemStatus() {
    // Bits 1-3 hold the PB_ status; e.g. raw 3 gives 2 (PB_OPTIMAL) and also reports a solution
    // through bit 0.
    return getpbstat() & 0xe;
  }

  /** Returns <code>true</code> if a solution is available. */
  public boolean solutionAvailable() {
    return (getpbstat()&1)==1;
  }

  /** Returns <code>true</code> if the problem is valid. */
  public boolean problemIsValid() {
    // The problem is valid only when both bits 0x10 and 0x20 are clear.
    return (getpbstat()&0x30)==0;
  }

  /** Returns the objective function value in case of optimal solution. */
  public native double getObjectiveValue();

  /** Returns the name of the model. */
  public native String getName();

  /** Returns the system comment of the model. */
  public native String getSysComment();

  /** Returns the user comment of the model. */
  public native String getUserComment();

  /** Returns the keys of the model if signed and verified.
   *  In order to test if the keys are verified or not, the method
   *  <code>isSignatureVerified()</code> should be used.
   */
  public native String getKeyFingerprint();

  /** Indicates that the model is encrypted.
   * @return <code>true</code> if model is encrypted, <code>false</code>
   * otherwise.
   */
  public boolean isEncrypted() {
    return (getsecstat()&1)!=0;
  }

  /** Indicates that the model is digitally signed.
   * @return <code>true</code> Indicates that the model is digitally signed.
   */
  public boolean isSigned() {
    return (getsecstat()&2)!=0;
  }

  /** Indicates that signature key exists and is trusted by the receiver.
   * @return <code>true</code> if the signature key exists and is trusted by
   * the receiver.
   */
  public boolean isSignatureVerified() {
    // Needs both the signed bit 2 and bit 4.
    return (getsecstat()&6)==6;
  }

  /** Indicates that the model has been signed and its signature was
      verified and a certificate was checked to determine whether it
      could be trusted.
   *  @return <code>true</code> if the model has been signed and its
   *  signature was verified and a certificate was checked to determine
   *  whether it could be trusted.
   */
  public boolean isSignatureChecked() {
    // True when bit 8 is set or bits 2 and 4 are both set; e.g. 8 alone makes this true while
    // isSignatureVerified is false.
    return (getsecstat()&0xe)>=6;
  }

  /** Returns the model's number. */
  public native int getNumber();

  /** Returns the model's size. */
  public native long getSize();

  /** Sets the default input or output stream.
   * @param streamNum Stream number.
   * @param name Stream name.
   * @throws IOException If something went wrong.
   */
  public void setDefaultStream( int streamNum, String name )
    throws IOException {
    // The native call returns true on failure; the exception carries no message.
    if( XPRM.mmsetdefstream( modRef, streamNum, name ) ) throw new IOException();
  }

  /**
   * Returns the model's annotations for the given <code>key</code>.
   * @param key Annotation key.
   * @return Model's annotations for the given <code>key</code>.
   */
  public XPRMAnnotation[] getAnnotations( String key ) {
    // A null name asks for the annotations of the model itself.
    return mmgetann( null, key );
  }

  /**
   * Returns the annotations for the given <code>identifier</code> and 
   * <code>key</code>.
   * @param identifier Entity to query.
   * @param key Key to query.
   * @return Annotations for the given <code>identifier</code> and 
   * <code>key</code>.
   */
  public XPRMAnnotation[] getAnnotations( XPRMIdentifier identifier,
    String key ) {
    return mmgetann( identifier.getName(), key );
  }

  /**
   * Returns annotations for the given <code>identifier</code> and
   * <code>key</code>.
   * @param identifier Entity to query.
   * @param key Key to query.
   * @return Annotations for the given <code>identifier</code> and
   * <code>key</code>
   */
  public XPRMAnnotation[] getAnnotations( String identifier, String key ) {
    return mmgetann( identifier, key );
  }

  /**
  * Returns model's identifiers.
  * @return model's identifiers.
  */
  public XPRMIdentifiers identifiers() {
    // The second argument selects which identifiers are listed: 0 all, 1 annotated, 2 local.
    return new XPRMIdentifiers( this , 0 );
  }

  /**
   * Returns annotated identifiers.
   * @return Annotated identifiers.
   */
  public XPRMIdentifiers annotatedIdentifiers() {
    return new XPRMIdentifiers( this , 1 );
  }

  /**
   * Returns local identifiers.
   * @return Local identifiers.
   */
  public XPRMIdentifiers localIdentifiers() {
    return new XPRMIdentifiers( this , 2 );
  }

  /**
   * Returns the XPRMIdentifier instance referred to by <code>name
   * </code>.
   * @param name Name of the requested identifier.
   * @return Identifier referred to by <code>name</code>.
   * @throws NoSuchElementException if <code>name</code> does not
   * match any identifier.
   */
  public native XPRMIdentifier findIdentifier( String name )
    throws NoSuchElementException;

  /**
   * Returns the type code corresponding to <code>name</code>.
   * @param name Type name.
   * @return Type code corresponding to <code>name</code>.
   * @throws NoSuchElementException if <code>name</code> does not
   * match any type name.
   */
  public native int findTypeCode( String name )
    throws NoSuchElementException;

  /**
  * Returns Mosel model parameters iterator.
  * @return Parameters iterator.
  */
  public XPRMParameters parameters() {
    return new XPRMMParameters( this );
  }

  /**
   * Return model dependencies iterator.
   * @return Model dependencies iterator.
   */
  public XPRMDependencies dependencies() {
    return new XPRMDependencies( this );
  }

  /**
   * Return model requirements iterator.
   * @return Model requirements iterator.
   */
  public XPRMRequirements requirements() {
    return new XPRMRequirements( this );
  }

  /**
   * Selects a problem for loading/saving operations.
   * @param problem Problem to select for loading/saving operations.
   */
  public void selectProblem( XPRMProblem problem ) {
    int status;
     // A null problem selects with type and reference 0, the same call selectMainProblem makes.
     if( problem==null )
       status = mmselprob( 0, 0 );
     else
       status = mmselprob( problem.type, problem.probRef );
     if( status!=0 ) throw new RuntimeException( "Problem selection failed" );
 }

  /**
   * Select an external problem for loading/saving operations.
   * @param xprob External problem to select for loading/saving
   * operations.
   */
  public void selectProblem( XPRMExternal xprob ) {
    int status;
     if( xprob==null )
       status = mmselprob( 0, 0 );
     else
       status = mmselprob( xprob.rt, xprob.ref );
     if( status!=0 ) throw new RuntimeException( "Problem selection failed" );
 }

  /**
   * Select main problem for loading/saving operations.
   */
  public void selectMainProblem() {
    if( mmselprob( 0, 0 )!=0 ) throw new RuntimeException( "Problem" +
        " selection failed" );
  }

  /**
   * Export the problem.
   * @param name Problem file name.
   * @param opt Options.
   * @throws IOException If something goes wrong during export.
   */
  public native void exportProblem( String name, String opt )
    throws IOException;

  /**
   * Return an <code>XPRMTyped</code> object corresponding to the type code
   * <code>typecode</code>.
   * @param typecode Requested type code.
   * @return <code>XPRMTyped</code> object of the given type.
   */
  public XPRMTyped expandType( int typecode ) {
    return makeType( this, typecode );
  }

  /**
   * Return the type name of the type code <code>code</code>.
   * @param model Model reference.
   * @param code Type code.
   */
  static String getTypeName( XPRMModel model, int code ) {
    // Built-in codes map to fixed names; other codes need a model to ask the native side, else a
    // placeholder name is returned.
    switch( code ) {
      case XPRMTyped.TYP_NOT: return "";
      case XPRMTyped.TYP_INT: return "integer";
      case XPRMTyped.TYP_REAL: return "real";
      case XPRMTyped.TYP_STRING: return "string";
      case XPRMTyped.TYP_BOOL: return "boolean";
      case XPRMTyped.TYP_MPVAR: return "mpvar";
      case XPRMTyped.TYP_LINCTR: return "linctr";
      default :
        if( model!=null ) return mmgettypename( model.modRef, code );
        return "native unknown type";
    }
  }

  /**
   * Return the structure name of the structure code <code>code</code>.
   * @param code Structure code.
   */
  static String getStructName( int code ) {
    switch( code ) {
      case XPRMTyped.STR_CONST: return "constant";
      case XPRMTyped.STR_REF: return "reference";
      case XPRMTyped.STR_ARRAY: return "array";
      case XPRMTyped.STR_SET: return "set";
      case XPRMTyped.STR_LIST: return "list";
      case XPRMTyped.STR_PROC: return "procedure";
      case XPRMTyped.STR_MEM: return "memory block";
      case XPRMTyped.STR_UTYP: return "user type";
      case XPRMTyped.STR_NTYP: return "native type";
      case XPRMTyped.STR_REC: return "record";
      case XPRMTyped.STR_PROB: return "problem";
      default: return "unknown structure";
    }
  }

  /**
   * Returns the <code>XPRMTyped</code> object corresponding to type code
   * <code>type</code>.
   * @param model Model reference.
   * @param type Type code.
   * @return Corresponding type object.
   */
  static XPRMTyped makeType( XPRMModel model, int type ) {
    // Only codes whose structure part is below STR_ARRAY and whose type part is above TYP_LINCTR
    // are built natively; all others become XPRMType.
    if( (type&XPRMTyped.MSK_STR)<XPRMTyped.STR_ARRAY ) { // Constant or reference
      if( (type&XPRMTyped.MSK_TYP)>XPRMTyped.TYP_LINCTR ) // Not a built-in type
        return XPRMModel.mmktype( model, type );
    }
    return new XPRMType( model, type );
  }

  /** Destructor. */
  public void finalize( ) {
    // Unloads at most once, since the handle is zeroed; the model cannot be used afterwards.
    if( modRef != 0 ) {
      mmunloadmod( modRef );
      modRef = 0;
    }
  }
}
