/*
 * Abstract sink for streaming initialization data. Subclasses implement sending an int, a double,
 * a string or a control code, each with a flush flag. Each one-argument overload calls its
 * counterpart with flush set to false.
 */
package com.pelriza;

import java.io.IOException;

public abstract class XPRMInitializeContext{
  /**
   * Codes for sendControl: 0 skips, 1 and 2 open and close a list, 3 and 4 open and close an
   * index, and 127 flushes.
   */
  public static final int CONTROL_SKIP=0;

  public static final int CONTROL_OPENLST=1;
  public static final int CONTROL_CLOSELST=2;
  public static final int CONTROL_OPENNDX=3;
  public static final int CONTROL_CLOSENDX=4;
  
  public static final int CONTROL_FLUSH=127;


  
  public abstract void send(int i,boolean flush) throws IOException;

  public void send(int i) throws IOException{send(i,false);}

  public abstract void send(double d,boolean flush) throws IOException;

  public void send(double d) throws IOException{send(d,false);}

  public abstract void send(String s,boolean flush) throws IOException;

  public void send(String s) throws IOException{send(s,false);}

  /**
   * A boolean is sent as the int 1 or 0, so a subclass gets no separate boolean channel.
   */
  public void send(boolean b,boolean flush) throws IOException{
    send(b?1:0,flush);
  }

  public void send(boolean b) throws IOException{send(b,false);}

  public abstract void sendControl(int ctrl,boolean flush) throws IOException;
  public void sendControl(int ctrl) throws IOException{sendControl(ctrl,false);}
}
