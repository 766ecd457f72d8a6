/*
 * Stores a non-empty password as the message, then makes the native license call with zero as the
 * previous error.
 */
package com.pelriza;

public class XPRMLicense {
  XPRMLicense(String passwd) {
    if ((passwd!=null)&&(passwd.length()!=0))
      message=passwd;
    license(0);
  }


  native int license(int prevFatalError); 
  public int number=0;
  public String message;    
  public boolean ifDevelopmentLicense;
}
