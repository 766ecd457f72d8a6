package com.pelriza;

//=====================================================================
//===   XPRMSetOfReferences   =========================================
//=====================================================================

class XPRMSetOfReferences extends XPRMSet
{
	//=====================================================================
	private static native int getndx(long modRef, long setRef, long ref);

	//=====================================================================
	XPRMSetOfReferences(XPRMModel model, int DefaultType, long setRef)
	{
		super(model, DefaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfReferences(XPRMModel model, long modelRef)
	{
		super(model, 0, modelRef);
	}

	//=====================================================================
	public final int getIndex(XPRMValue value) { return getndx(model.modRef, setRef, value.getRef()); }
}
