/*
 * Walks a module's parameters with a native cursor, where a zero cursor ends the walk. The
 * constructor fetches the first handle, and next builds an XPRMDParameter from the current name,
 * description and type before advancing.
 */
package com.pelriza;

import java.util.NoSuchElementException;

class XPRMDParameters extends XPRMParameters{
  private native long mmgetnextdsoparam(long dso, long prev);

  XPRMModule module;
  String name,desc; int type; long prev;
  
  private XPRMDParameters() {}

  XPRMDParameters(XPRMModule module) {
    this.module=module;
    prev=mmgetnextdsoparam(module.dsoRef,0);
  }

  public boolean hasNext() {return prev!=0;}
  public Object next() {
    if (prev==0) throw new NoSuchElementException();
    XPRMDParameter result=new XPRMDParameter(module, name, desc, type);
    prev=mmgetnextdsoparam(module.dsoRef,prev);
    return result;
  }
}
