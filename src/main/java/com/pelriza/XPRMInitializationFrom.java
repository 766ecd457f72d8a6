/*
 * Callback that supplies an initialization value for a name through the given context and returns
 * a boolean result.
 */
package com.pelriza;

public interface XPRMInitializationFrom{
  public boolean initializeFrom(XPRMInitializeContext context, String name,XPRMTyped v);
}
