/*
 * Base for values whose structure is a reference: the structure code is fixed to STR_REF and the
 * name to "reference", while subclasses supply the type and the string form.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMReference   -------------------------------------------------
//-----------------------------------------------------------------------

public abstract class XPRMReference extends XPRMValue
{
	public final int getStructCode() { return XPRMTyped.STR_REF; }

	public final String getStructName() { return "reference"; }


	public abstract String toString();
}
