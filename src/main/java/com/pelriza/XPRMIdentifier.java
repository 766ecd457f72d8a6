/*
 * A typed entity that also exposes a name.
 */
package com.pelriza;

public interface XPRMIdentifier extends XPRMTyped{
  public String getName();
}
