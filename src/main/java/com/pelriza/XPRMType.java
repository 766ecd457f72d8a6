/*
 * Type descriptor built from a model and a packed type word. getTypeCode and getStructCode cut the
 * word with MSK_TYP and MSK_STR. The name methods hand those codes to static XPRMModel lookups,
 * and only the type lookup also receives the model.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMType   ------------------------------------------------------
//-----------------------------------------------------------------------

public class XPRMType implements XPRMTyped
{
	final XPRMModel	model;
	/**
	 * e.g. 0x2002 yields type code 2 (TYP_REAL) and structure code 0x2000 (STR_ARRAY).
	 */
	final int		type;

	//=====================================================================
	XPRMType(XPRMModel model, int type)
	{
		this.model = model;
		this.type = type;
	}

	//=====================================================================
	public final int getTypeCode() { return type & XPRMTyped.MSK_TYP; }

	//=====================================================================
	public String getTypeName() { return XPRMModel.getTypeName(model, getTypeCode()); }

	//=====================================================================
	public final int getStructCode() { return type & XPRMTyped.MSK_STR; }

	//=====================================================================
	public String getStructName()
	{
		return XPRMModel.getStructName(getStructCode());
	}
}
