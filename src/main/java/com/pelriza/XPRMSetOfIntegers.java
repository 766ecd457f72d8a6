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
	XPRMSetOfIntegers(XPRMModel model, int DefaultType, long setRef)
	{
		super(model, DefaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfIntegers(XPRMModel model, long modelRef)
	{
		super(model, 0, modelRef);
	}

	//=====================================================================
	public final int getIndex(int value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asInteger()); }

	//=====================================================================
	public final int getAsInteger(int idx) { return getelt(model.modRef, setRef, idx); }
}
