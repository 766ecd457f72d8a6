/*
 * Set of reals stored in native code. The double forms of getIndex and getAsReal send the model's
 * modRef and this set's handle to native lookups. The XPRMValue form of getIndex converts through
 * asReal first, which throws a RuntimeException for a value that does not override it.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMSetOfReals   ------------------------------------------------
//-----------------------------------------------------------------------

class XPRMSetOfReals extends XPRMSet
{
	//=====================================================================
	private static native int getndx(long modRef, long setRef, double value);
	private static native double getelt(long modRef, long setRef, int idx);

	//=====================================================================
	XPRMSetOfReals(XPRMModel model, int defaultType, long setRef)
	{
		super(model, defaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfReals(XPRMModel model, long setRef)
	{
		// Passes 0 as the default type, so with setRef 0 the type word stays 0.
		super(model, 0, setRef);
	}

	//=====================================================================
	public final int getIndex(double value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asReal()); }

	//=====================================================================
	public final double getAsReal(int idx) { return getelt(model.modRef, setRef, idx); }
}
