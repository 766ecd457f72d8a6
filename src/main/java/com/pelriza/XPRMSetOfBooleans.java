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
	XPRMSetOfBooleans(XPRMModel model, int DefaultType, long setRef)
	{
		super(model, DefaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfBooleans(XPRMModel model, long modelRef)
	{
		super(model, 0, modelRef);
	}

	//=====================================================================
	public final int getIndex(boolean value) { return getndx(model.modRef, setRef, value); }
	//---------------------------------------------------------------------
	public final int getIndex(XPRMValue value) { return getIndex(value.asBoolean()); }

	//=====================================================================
	public final boolean getAsBoolean(int idx) { return getelt(model.modRef, setRef, idx); }
}
