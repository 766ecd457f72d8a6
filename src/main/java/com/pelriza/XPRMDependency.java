/*
 * Immutable record of one dependency: its name, its version wrapped from an int, and a flag that
 * is true for any nonzero native int.
 */
package com.pelriza;

public class XPRMDependency {
  private XPRMDependency() {
    name=null;
    version=null;
    isPackage=false;
  }
  
  XPRMDependency(String name, int vers, int isPackage) {
    this.name=name;
    version=new XPRMVersion(vers);
    this.isPackage=isPackage!=0;
  }

  public final String name;
  public final XPRMVersion version;
  public final boolean isPackage;
}
