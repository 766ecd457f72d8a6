/*
 * Iterates over a model's dependencies and reads one element ahead. The constructor fetches the
 * first XPRMDependency from native code. next hands out the held element and fetches the following
 * one, and hasNext only tests the held one for null.
 */
package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class XPRMDependencies implements Iterator{
  private native XPRMDependency mmgetnextdep(long modRef, long prev);
  private static native void mmskipalldep(long modRef, long prev);

  private XPRMModel model;
  private long ref;
  private XPRMDependency nextDep;
  
  private XPRMDependencies() {}

  XPRMDependencies(XPRMModel m) {
    model=m;
    ref=0;
    nextDep=mmgetnextdep(m.modRef, 0);
  }

  public boolean hasNext() {return nextDep!=null;}
  public Object next() {
    if (hasNext()) {
      XPRMDependency result=nextDep;
      nextDep=mmgetnextdep(model.modRef, ref);
      return result;
    }
    throw new NoSuchElementException();
  }
  /**
   * The iteration is read-only.
   */
  public void remove() {throw new UnsupportedOperationException();}

  /**
   * When the cursor is nonzero at finalization, the native side is told to skip every remaining
   * dependency.
   */
  protected void finalize() {
    if (ref!=0) mmskipalldep(model.modRef,ref);
  } 
}
