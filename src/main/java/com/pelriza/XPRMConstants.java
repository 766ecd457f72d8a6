package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the constants declared in a module. The
 * {@link #hasNext hasNext()} method of this class returns
 * <code>true</code> if there exist more constants declared in this module and
 * <code>false</code> otherwise. If {@link #hasNext hasNext()} returns
 * <code>true</code> then the <code>next()</code> method returns the
 * {@link XPRMConstant XPRMConstant} that describes the next constant.
 * @see XPRMConstant
 */
public class XPRMConstants implements Iterator
{
  XPRMModule module;
  long prev;
  XPRMConstant cst;
  private native long mmgetnextdsoconst(long dsoRef, long dsoEntry);
  private XPRMConstants()
  { }
  XPRMConstants(XPRMModule m)
  {
    module=m;
    // A zero entry starts the walk, and a zero result marks the end, which hasNext tests.
    prev=mmgetnextdsoconst(module.dsoRef,0);
  }
  public boolean hasNext()
  {
    return prev!=0;
  }
  public Object next()
  {
    if(prev==0) throw new NoSuchElementException();
    XPRMConstant cst=this.cst;
    // Advances before returning, so hasNext reflects whether another constant follows.
    prev=mmgetnextdsoconst(module.dsoRef,prev);
    return cst;
  }
  public void remove()
  { throw new UnsupportedOperationException(); }
}
