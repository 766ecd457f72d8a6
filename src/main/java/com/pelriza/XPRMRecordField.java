/*
 * Describes one field of a record type: the owning model, the field's name and number, and a
 * packed type word. The accessors cut that word with the XPRMTyped masks and turn each part into a
 * name through static XPRMModel helpers. The constructor is package-private, so only code in this
 * package creates fields.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMRecordField   -----------------------------------------------
//-----------------------------------------------------------------------

public class XPRMRecordField implements XPRMIdentifier
{
	final XPRMModel	model;
	final String	name;
	final int		number;
	/**
	 * Packs the basic type in the MSK_TYP bits and the structure in the MSK_STR bits; e.g. 0x3001
	 * gives type code 1 and structure code 0x3000.
	 */
	final int		type;

	//=====================================================================
	XPRMRecordField(XPRMModel model, String name, int number, int type)
	{
		this.model = model;
		this.name = name;
		this.number = number;
		this.type = type;
	}

	//=====================================================================
	public final int getTypeCode() { return (type & XPRMTyped.MSK_TYP); }

	//=====================================================================
	public String getTypeName() { return XPRMModel.getTypeName(model, getTypeCode()); }

	//=====================================================================
	public final int getStructCode() { return (type & XPRMTyped.MSK_STR); }

	//=====================================================================
	public String getStructName() { return XPRMModel.getStructName(getStructCode()); }

	//=====================================================================
	public String getName() { return name; }

	//=====================================================================
	public int getNumber() { return number; }
}
