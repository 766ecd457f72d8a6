/*
 * Error that carries a message and an integer code.
 */
package com.pelriza;

public class XPRMLicenseError extends Error{
 private XPRMLicenseError() {}
  
  XPRMLicenseError(String msg) {
    message=msg;
    errorCode=1;
  }

  XPRMLicenseError(int errorCode, String errorMessage) {
    // A code of 0 is replaced by code 1 and a fixed message, so this constructor never leaves the
    // code at 0.
    if (errorCode==0) {
      this.message="No authorization found for Java interface.";
      this.errorCode=1;
    } else {
      this.message=errorMessage;
      this.errorCode=errorCode;
    }
  }

  private String message;
  private int errorCode;
  
  public String getMessage() {return message;}
  public int getErrorCode() {return errorCode;}
}
