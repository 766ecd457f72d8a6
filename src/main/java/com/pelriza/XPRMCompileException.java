package com.pelriza;

/**
 * Exception raised when the compilation of a Mosel model fails.
 * @see XPRM#compile
 */
public class XPRMCompileException extends Exception{
  XPRMCompileException(int errorCode, String errorMessage) {
    this.message=errorMessage;
    this.errorCode=errorCode;
  }

  private String message;
  private int errorCode;

  /** Return the message describing the failure. */
  public String getMessage() {return message;}
  /** Return the error code: 1 parsing, 2 compilation, 3 writing of the BIM file. */
  public int getErrorCode() {return errorCode;}
}
