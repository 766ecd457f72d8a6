/*
 * Set whose elements are references, looked up by index through native code. Only the XPRMValue
 * form of getIndex is overridden: it passes the value's getRef() handle, which is 0 for any value
 * class that keeps the base getRef. The getAsX accessors stay the throwing base versions, so
 * elements are read with get().
 */
package com.pelriza;

//=====================================================================
//===   XPRMSetOfReferences   =========================================
//=====================================================================

class XPRMSetOfReferences extends XPRMSet
{
	//=====================================================================
	private static native int getndx(long modRef, long setRef, long ref);

	//=====================================================================
	XPRMSetOfReferences(XPRMModel model, int defaultType, long setRef)
	{
		super(model, defaultType, setRef);
	}

	//=====================================================================
	XPRMSetOfReferences(XPRMModel model, long setRef)
	{
		super(model, 0, setRef);
	}

	//=====================================================================
	public final int getIndex(XPRMValue value) { return getndx(model.modRef, setRef, value.getRef()); }
}
