package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a list's elements and keeps the next element ready ahead of each call. hasNext
 * depends only on the cursor ref being nonzero. Besides the generic next, there are typed
 * accessors, and each of them keeps its own look-ahead value, fetched by its own native call.
 */
public class XPRMListElements implements Iterator{ 
  private native XPRMValue mmgetnextlelt(XPRMModel model, long listRef, long ref);
  private native int mmgetnextlelti(long listRef, long ref);
  private native double mmgetnextleltr(long listRef, long ref);
  private native String mmgetnextlelts(long listRef, long ref);
  private native boolean mmgetnextleltb(long listRef, long ref);

  XPRMList list;
  long ref;
  XPRMValue nextElement;
  int nextInt;
  double nextReal;
  String nextString;
  boolean nextBool;

  private XPRMListElements(){}
  XPRMListElements(XPRMList list) {
    ref=0;
    this.list=list;
    // The first element is fetched with the cursor at 0.
    nextElement=mmgetnextlelt(list.model,list.listRef,ref);
    // For integer, real, string and boolean lists, the first element is also cached in the
    // matching typed field, so the first call to a typed accessor has a value. Other type codes
    // leave the typed fields at their defaults.
    if (ref!=0) {
      switch (list.getTypeCode()) {
      case XPRMTyped.RT_INTEGER:
	nextInt=nextElement.asInteger();
	break;
      case XPRMTyped.RT_REAL:  
	nextReal=nextElement.asReal();
	break;
      case XPRMTyped.RT_STRING:
	  nextString=nextElement.asString();
	  break;
      case XPRMTyped.RT_BOOLEAN:
	  nextBool=nextElement.asBoolean();
	  break;
      }
    }
  }

  public boolean hasNext() {return ref!=0;}
  /**
   * The held element is returned, and the next one is fetched into nextElement; the typed caches
   * are not touched here.
   */
  public Object next() {
    if (ref==0) throw new NoSuchElementException();
    XPRMValue result=nextElement;
    nextElement=mmgetnextlelt(list.model,list.listRef,ref);
    return result;
  }

  /**
   * Returns the cached int and fetches the following one with the int-specific native call. A zero
   * cursor raises NoSuchElementException, as in next.
   */
  public int nextAsInteger() {
    if (ref==0) throw new NoSuchElementException();
    int result=nextInt;
    nextInt=mmgetnextlelti(list.listRef,ref);
    return result;
  }

  /**
   * Works the same way as nextAsInteger, but uses the real-valued cache and its native fetch.
   */
  public double nextAsReal() {
    if (ref==0) throw new NoSuchElementException();
    double result=nextReal;
    nextReal=mmgetnextleltr(list.listRef,ref);
    return result;
  }

  /**
   * Works the same way as nextAsInteger, but uses the string cache and its native fetch.
   */
  public String nextAsString() {
    if (ref==0) throw new NoSuchElementException();
    String result=nextString;
    nextString=mmgetnextlelts(list.listRef,ref);
    return result;
  }

  /**
   * Works the same way as nextAsInteger, but uses the boolean cache and its native fetch.
   */
  public boolean nextAsBoolean() {
    if (ref==0) throw new NoSuchElementException();
    boolean result=nextBool;
    nextBool=mmgetnextleltb(list.listRef,ref);
    return result;
  }

  /**
   * Elements cannot be removed through this iterator.
   */
  public void remove() {throw new  UnsupportedOperationException();} 
}
