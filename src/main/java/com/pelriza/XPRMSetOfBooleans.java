/*
 * Set of Boolean values stored in native code. It overrides the Boolean forms of getIndex and
 * getAsBoolean, each passing the model's modRef and this set's handle to a native call. The
 * XPRMValue form of getIndex first converts with asBoolean, which throws a RuntimeException for a
 * value that is not a Boolean.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMSetOfBooleans   ---------------------------------------------
//-----------------------------------------------------------------------

class XPRMSetOfBooleans extends XPRMSet
{
	//=====================================================================
	private static native int getndx(long modRef, long setRef, boolean value);
	private static native boolean getelt(long modRef, long setRef, int idx);

	//=====================================================================
	XPRMSetOfBooleans(XPRMModel model, int defaultType, long setRef)
	{
		super(model, defaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfBooleans(XPRMModel model, long setRef)
	{
		// A default of 0 leaves an uninitialised set with type word 0.
		super(model, 0, setRef);
	}

	//=====================================================================
	public final int getIndex(boolean value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asBoolean()); }

	//=====================================================================
	public final boolean getAsBoolean(int idx) { return getelt(model.modRef, setRef, idx); }
}
