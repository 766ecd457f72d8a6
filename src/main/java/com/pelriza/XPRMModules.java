package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** This class provides an iterator to
 * <code>java.util.Iterator</code> that allows to access the list of modules
 * loaded in the running Mosel instance.
 */
public class XPRMModules implements Iterator {
  long dsoRef;

  private native static long mmgetnextdso( long dsoRef );

  XPRMModules() {
    // Passing 0 fetches the first module; a 0 result means the list is empty.
    dsoRef = mmgetnextdso( 0 );
  }

  public boolean hasNext() {
    return dsoRef != 0;
  }

  /** Returns the next <code>XPRMModule</code> object in the list of the
   *  native modules loaded in Mosel. Throws
   *  <code>NoSuchElementException</code> when all the modules have been
   *  processed. */
  public Object next() {
    if( dsoRef == 0 ) throw new NoSuchElementException();
    XPRMModule module = new XPRMModule( dsoRef );
    // Advances only after wrapping the current handle; 0 ends the walk.
    dsoRef = mmgetnextdso( dsoRef );
    return module;
  }

  /**
   * Not supported.
   */
  public void remove() {
    throw new java.lang.UnsupportedOperationException();
  }
}
