/*
 * Holds the name, the module name and the info text of one I/O driver.
 */
package com.pelriza;

import java.util.NoSuchElementException;

public class XPRMIODriver {
 private XPRMIODriver () {}

  XPRMIODriver(String name, String dso, String info) {
    this.name=name;
    this.dso=dso;
    this.info=info;
  }

  String name, dso, info;
  
  public String getName() {return name;}
  public String getModuleName() {return dso;}
  public String getInfo() {return info;}
  /**
   * The module is looked up by name on every call. A zero handle means it was not found and raises
   * NoSuchElementException.
   */
  public XPRMModule getModule() throws NoSuchElementException {
    long m=XPRMModule.mmfinddso(dso);
    if (m==0) throw new NoSuchElementException();
    return new XPRMModule(m);
  }
}
