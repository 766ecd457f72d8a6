/*
 * Callback that receives a named value during initialization and returns a boolean result.
 */
package com.pelriza;

public interface XPRMInitializationTo{
  public boolean initializeTo(String name,XPRMValue t);
}
