package com.pelriza;


class XPRMMC {
  native static int compile(String srcFile, String options,
				    String blksrc,
				    String outputFile,
				    String resultFile, String modelClass, 
				    String errout);
  static { System.loadLibrary("xprm_mcJ"); }
}
