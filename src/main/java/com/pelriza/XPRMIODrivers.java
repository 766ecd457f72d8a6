/*
 * Iterates over I/O drivers through a native cursor, where a zero cursor ends the iteration. With
 * a filter, drivers whose dso differs from the filter are skipped at the start and after each
 * step, so hasNext is true only while a matching driver is current.
 */
package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class XPRMIODrivers implements Iterator{
  private native long mmgetnextiodriver(long prev);


  String name, dso, info, filter;
  long prev;

  XPRMIODrivers() {
    prev=mmgetnextiodriver(0);
  }
  
  XPRMIODrivers(String filter) {
    this.filter=filter;
    prev=mmgetnextiodriver(0);
    while (hasNext() && !filter.equals(dso))
      prev=mmgetnextiodriver(prev);
  }

  public boolean hasNext() {return prev!=0;}
  public Object next() {
    if (prev==0) throw new NoSuchElementException();
    // The driver is built from the current fields before the cursor moves on, so those fields
    // describe the element being returned.
    XPRMIODriver result =new XPRMIODriver (name,dso,info);
    prev=mmgetnextiodriver(prev);
    if (filter!=null)
      while (hasNext() && !filter.equals(dso))
	prev=mmgetnextiodriver(prev);
    return result;
  }
  public void remove() {throw new UnsupportedOperationException();}
}
