/*
 * Passes each initializations-to label and value to a user XPRMInitializationTo object, returning
 * 0 when it accepts the value and 1 otherwise; byte transfers are refused with -1.
 */
package com.pelriza.mmjava;

import com.pelriza.XPRMInitializationTo;
import com.pelriza.XPRMValue;

import java.nio.ByteBuffer;

public class MoselInitTo implements MoselStream
{
  XPRMInitializationTo userinit;

  MoselInitTo(XPRMInitializationTo init)
    { userinit=init; }

  public int transfer(String label, XPRMValue val)
    { return userinit.initializeTo(label,val)?0:1; }

  public int transfer(ByteBuffer bb, long context)
            { return -1; } // Does not support byte streams

  public String errmsg()     { return null; } // No error messages
}
