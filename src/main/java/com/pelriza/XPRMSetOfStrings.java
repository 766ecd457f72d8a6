/*
 * Set of strings stored in native code. The String forms of getIndex and getAsString pass the
 * model's modRef and this set's handle to native lookups. The XPRMValue form of getIndex converts
 * through asString first, which throws a RuntimeException for a value that does not override it.
 */
package com.pelriza;

//=====================================================================
//===   XPRMSetOfStrings   ============================================
//=====================================================================

class XPRMSetOfStrings extends XPRMSet
{
	//=====================================================================
	private static native int getndx(long modRef, long setRef, String value);
	private static native String getelt(long modRef, long setRef, int idx);

	//=====================================================================
	XPRMSetOfStrings(XPRMModel model, int defaultType, long setRef)
	{
		super(model, defaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfStrings(XPRMModel model, long setRef)
	{
		// Passes 0 as the default type, so with setRef 0 the type word stays 0.
		super(model, 0, setRef);
	}

	//=====================================================================
	public final int getIndex(String value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asString()); }

	//=====================================================================
	public final String getAsString(int idx) { return getelt(model.modRef, setRef, idx); }
}
