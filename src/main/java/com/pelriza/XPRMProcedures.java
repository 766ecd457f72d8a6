package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** This class implements <code>Iterator</code> and gives access to the list of
 *  Mosel procedures provided by a module.
 */
public class XPRMProcedures implements Iterator {
  XPRMModule module;
  long prev;
  String name;
  String partyp;
  int nbpar, type;

  private native long mmgetnextdsoproc( long dsoRef, long ref );

  private XPRMProcedures() {
  }

  XPRMProcedures( XPRMModule module ) {
    this.module = module;
    // Passing 0 fetches the first procedure; 0 back means none are exported.
    prev = mmgetnextdsoproc( module.dsoRef, 0 );
  }

  public boolean hasNext() {
    return prev != 0;
  }

  /** Returns the next <code>XPRMProcedure</code> object in the list
   *  of the procedures exported by the module. Throws
   *  <code>NoSuchElementException</code> when all the procedures have
   *  been processed. */
  public Object next() {
    if( prev==0 ) throw new NoSuchElementException();
    // The module handle is passed as the procedure reference; name, type, count and parameter
    // string are read before advancing.
    XPRMProcedure p = new XPRMProcedure( module.dsoRef, type, name, nbpar,
                                         partyp );
    prev = mmgetnextdsoproc( module.dsoRef, prev );
    return p;
  }

  /**
   * Not supported.
   */
  public void remove() {
    throw new java.lang.UnsupportedOperationException();
  }
}
