package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class implements an iterator over problem components of a
 * given type.
 */
public class XPRMProblemComps implements Iterator {
  final XPRMModel model;
  final int type;
  long ref;
  XPRMNativeType nextcomp;

  private native XPRMNativeType mmgetnextpcomp( XPRMModel model,
    int type, long ref );

  /**
   * The first component is fetched here, so hasNext is correct before any call to next.
   */
  XPRMProblemComps( XPRMModel model, int type ) {
    this.model = model;
    this.type = type;
    this.ref = 0;
    nextcomp = mmgetnextpcomp( model, type, ref );
  }

  public boolean hasNext() {
    return nextcomp != null;
  }

  /** Returns the next problem component. */
  public Object next() {
    // Returns the prefetched component and fetches the next; null ends the iteration.
    if( hasNext() ) {
      XPRMNativeType res = nextcomp;
      nextcomp = mmgetnextpcomp( model, type, ref );
      return res;
    }
    throw new NoSuchElementException();
  }

  /**
   * Not supported.
   */
  public void remove() {
     throw new java.lang.UnsupportedOperationException();
  }
}
