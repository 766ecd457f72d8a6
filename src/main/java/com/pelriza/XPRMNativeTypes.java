package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** This class implements <code>Iterator</code> and gives access to the list of
 *  native types provided by a module.
 */
public class XPRMNativeTypes implements Iterator {
  XPRMModule module;
  long prev;
  String name;
  int flag;

  private native long mmgetnextdsotype( long dsoRef, long ref );

  private XPRMNativeTypes() {
  }

  XPRMNativeTypes( XPRMModule module ) {
    this.module = module;
    // Passing 0 fetches the first type; 0 back means the module exports none.
    prev = mmgetnextdsotype( module.dsoRef, 0 );
  }

  public boolean hasNext() {
    return prev != 0;
  }

  /** Returns the next <code>XPRMNativeType</code> object in the list of the
      types exported by the native module. Throws
      <code>NoSuchElementException</code> when all the types have been
      processed.
   */
  public Object next() {
    if( prev==0 ) throw new NoSuchElementException(); 
    // Built from name and flag as they stand when called, before moving on.
    XPRMNativeType  nt = new XPRMNativeType( name, flag );
    prev = mmgetnextdsotype( module.dsoRef, prev );
    return nt;
 }

  /**
   * Not supported.
   */
  public void remove() {
     throw new java.lang.UnsupportedOperationException();
  }
}
