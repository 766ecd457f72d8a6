/*
 * Serves Mosel's initializations-from requests by giving a user XPRMInitializationFrom object a
 * context through which it pushes values. transfer(ictx,...) records the native context reference
 * and calls initializeFrom with this object. That callback then calls the send methods, which
 * forward each value to native code using the recorded reference. The send methods are therefore
 * only meaningful while that callback runs.
 */
package com.pelriza.mmjava;

import com.pelriza.XPRMInitializationFrom;
import com.pelriza.XPRMInitializeContext;
import com.pelriza.XPRMModel;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MoselInitFrom extends XPRMInitializeContext implements MoselStream
{
  XPRMModel model;
  XPRMInitializationFrom userinit;
  long ictxRef;

  // Non-public implementation methods
  private static native int cbsint(long ref, int value, boolean printNext);
  private static native int cbsreal(long ref, double value, boolean printNext);
  private static native int cbsstring(long ref, String value, boolean printNext);
  private static native int cbsctrl(long ref, int ctrlToken, boolean printNext);


  MoselInitFrom(XPRMModel mod, XPRMInitializationFrom init)
    { model=mod; userinit=init; }

  public void send(int value, boolean nextexp) throws IOException
    {
      // A native result of 0 means the value was accepted and 2 means it exceeds what Mosel
      // expects; any other code is reported as an unexpected token. The other send methods use the
      // same mapping.
      int val=cbsint(ictxRef, value, nextexp);
      if(val==2) throw new IOException("Too many input data");
      if(val==0) return;
      throw new IOException("Unexpected token");
    }

  public void send(double value, boolean nextexp) throws IOException
    {
      int val=cbsreal(ictxRef, value, nextexp);
      if(val==2) throw new IOException("Too many input data");
      if(val==0) return;
      throw new IOException("Unexpected token");
    }

  public void send(String value, boolean nextexp) throws IOException
    {
      int val=cbsstring(ictxRef, value, nextexp);
      if(val==2) throw new IOException("Too many input data");
      if(val==0) return;
      throw new IOException("Unexpected token");
    }

  public void sendControl(int tokenCode, boolean nextexp) throws IOException
    {
      int val=cbsctrl(ictxRef, tokenCode, nextexp);
      if(val==2) throw new IOException("Too many input data");
      if(val==0) return;
      throw new IOException("Unexpected token");
    }

  public int transfer(long ictx, String label, int jtype)
    {
      ictxRef=ictx;
      // Returns 0 when the user callback reports success and 1 when it returns false; the model
      // expands the type code first.
      return userinit.initializeFrom(this,label,model.expandType(jtype))?0:1;
    }

  public int transfer(ByteBuffer bb, long ref)
            { return -1; } // Does not support byte streams

  public String errmsg()     { return null; } // No error messages
}
