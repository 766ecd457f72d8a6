/*
 * Defines a debug callback that takes an action code and a location and returns a location. It
 * also defines four sentinel locations that have no model and differ only by lineIndex: -3, -2, -1
 * and 0.
 */
package com.pelriza;

public interface XPRMDebugger{
  public static final XPRMLocation DBG_STOP=new XPRMLocation(null,-3);
  public static final XPRMLocation DBG_NEXT=new XPRMLocation(null,-2);
  public static final XPRMLocation DBG_STEP=new XPRMLocation(null,-1);
  public static final XPRMLocation DBG_CONT=new XPRMLocation(null,0);

  public XPRMLocation debug(int action, XPRMLocation loc);
}
