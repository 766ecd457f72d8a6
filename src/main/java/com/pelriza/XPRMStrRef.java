/*
 * Reference value that wraps a plain Java string instead of a native handle; it reports type
 * TYP_STRING and, through XPRMReference, structure STR_REF.
 */
package com.pelriza;

//=====================================================================
//===   XPRMStrRef   ==================================================
//=====================================================================

class XPRMStrRef extends XPRMReference
{
	/**
	 * Stored as given, so a null argument makes asString and toString both return null.
	 */
	private final String value;

	//=====================================================================
	public XPRMStrRef(String value) { this.value = value; }

	//=====================================================================
	public final String asString() { return value; }

	//=====================================================================
	public final int getTypeCode() { return XPRMTyped.TYP_STRING; }

	//=====================================================================
	public final String getTypeName() { return "string"; }

	//=====================================================================
	public final String toString() { return value; }
}
