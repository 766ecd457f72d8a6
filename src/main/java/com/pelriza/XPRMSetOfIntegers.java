/*
 * Set of integers stored in native code. The int forms of getIndex and getAsInteger hand the
 * model's modRef and this set's handle to native lookups. The XPRMValue form of getIndex converts
 * through asInteger first, so any value that does not override asInteger throws a
 * RuntimeException.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMSetOfIntegers   ---------------------------------------------
//-----------------------------------------------------------------------

class XPRMSetOfIntegers extends XPRMSet
{
	//=====================================================================
	private static native int getndx(long modRef, long setRef, int value);
	private static native int getelt(long modRef, long setRef, int idx);

	//=====================================================================
	XPRMSetOfIntegers(XPRMModel model, int defaultType, long setRef)
	{
		super(model, defaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfIntegers(XPRMModel model, long setRef)
	{
		// Passes 0 as the default type, so with setRef 0 the type word stays 0.
		super(model, 0, setRef);
	}

	//=====================================================================
	public final int getIndex(int value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asInteger()); }

	//=====================================================================
	public final int getAsInteger(int idx) { return getelt(model.modRef, setRef, idx); }
}
