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
	XPRMSetOfStrings(XPRMModel model, int DefaultType, long setRef)
	{
		super(model, DefaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfStrings(XPRMModel model, long modelRef)
	{
		super(model, 0, modelRef);
	}

	//=====================================================================
	public final int getIndex(String value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asString()); }

	//=====================================================================
	public final String getAsString(int idx) { return getelt(model.modRef, setRef, idx); }
}
