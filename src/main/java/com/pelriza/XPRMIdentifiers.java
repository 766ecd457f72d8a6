/*
 * Iterates over a model's identifier names and reads one name ahead. Each name is resolved to an
 * XPRMIdentifier through the model. A name the model cannot resolve comes back as a string
 * constant whose name and value are both that name.
 */
package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class XPRMIdentifiers implements Iterator{
  private native String mmgetnextident(long modRef, long ref, int annd);
  XPRMModel model;
  long ref;
  String nextIdent;
  int annd;

  private XPRMIdentifiers(){}
  XPRMIdentifiers(XPRMModel m, int annd) {
    ref=0;
    model=m;
    this.annd=annd;
    // The annd value is passed unchanged to every native fetch.
    nextIdent=mmgetnextident(m.modRef,ref,annd);
  }

  public boolean hasNext() {return nextIdent!=null;}
  public Object next() {
    if (hasNext()) {
      String result=nextIdent;
      nextIdent=mmgetnextident(model.modRef,ref,annd);
      XPRMIdentifier xi;
      try {
	xi=model.findIdentifier(result);
      } catch (NoSuchElementException nse) {
	xi=new XPRMStrConst(result,result);
      }
      return xi;
    }
    throw new NoSuchElementException();
  }
  public void remove() {throw new UnsupportedOperationException();}
}
