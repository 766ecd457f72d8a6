/*
 * Exposes one native compile entry point that takes all of its inputs as strings. The xprm_mcJ
 * library is loaded when the class initializes.
 */
package com.pelriza;


class XPRMMC {
  native static int compile(String workdir, String source,
				    String objfile,
				    String modfiles,
				    String params, String display, 
				    String linctrs);
  static { System.loadLibrary("xprm_mcJ"); }
}
