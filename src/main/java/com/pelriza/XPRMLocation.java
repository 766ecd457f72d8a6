/*
 * A position in a model given as a line index. The file name and the line number are looked up
 * natively on each call, and toString joins them as "name:12".
 */
package com.pelriza;

public class XPRMLocation{
  XPRMLocation(XPRMModel m, int i){
    lineIndex=i;model=m;
  } 

  private native static int mmgetline(long modRef, int lineIndex);
  private native static String mmgetfile(long modRef, int lineIndex);
  
  public final int lineIndex;
  public final XPRMModel model;

  public int getLine(){
    return mmgetline(model.modRef,lineIndex);
  }

  public String getFileName(){
    return mmgetfile(model.modRef,lineIndex);
  }

  public String toString(){
    return getFileName()+":"+getLine(); 
  }
}
