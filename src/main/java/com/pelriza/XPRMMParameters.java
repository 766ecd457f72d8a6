/*
 * Iterates over a model's parameter names and reads one name ahead, with a null name ending the
 * iteration. next wraps the held name as an XPRMMParameter, which looks up its value, and then
 * fetches the following name.
 */
package com.pelriza;

import java.util.NoSuchElementException;

class XPRMMParameters extends XPRMParameters{
  private native String mmgetnextparam(long modRef, long parno);

  XPRMModel model;
  long ref; 
  String nextParam;
  
  private XPRMMParameters() {}

  XPRMMParameters(XPRMModel m) {
    ref=0; model=m;
    nextParam=mmgetnextparam(model.modRef, ref);
  }

  public boolean hasNext() {return nextParam!=null;}
  public Object next() {
    if (hasNext()) {
      XPRMMParameter result=new XPRMMParameter(model,nextParam);
      nextParam=mmgetnextparam(model.modRef, ref);
      return result;
    }
    throw new NoSuchElementException();
  }
}
