/*
 * User-defined type entry that also keeps expn, the packed word of what the type expands to. The
 * structure bits of expn choose the behaviour: a record exposes its fields, a problem exposes its
 * components, and expand() returns this object for both. Any other expansion is turned into a
 * descriptor by XPRMModel.makeType. The name methods report the declared name and STR_UTYP.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMUserType   --------------------------------------------------
//-----------------------------------------------------------------------

public class XPRMUserType extends XPRMDicoIdent
{
	final int expn;

	XPRMUserType(XPRMModel model, String name, int number, int expn)
	{
		super(model, name, number);
		this.expn = expn;
	}

	//=====================================================================
	public XPRMRecordFields fields()
	{
		// Returns null unless the expansion is a record; the iterator is keyed by this type's own
		// code.
		if ((expn & XPRMTyped.MSK_STR) == XPRMTyped.STR_REC)
			return new XPRMRecordFields(model, getTypeCode());

		return null;
	}

	//=====================================================================
	public XPRMProblemComps components()
	{
		// Same test as fields(), but for STR_PROB; other types get null.
		if ((expn & XPRMTyped.MSK_STR) == XPRMTyped.STR_PROB)
			return new XPRMProblemComps(model, getTypeCode());

		return null;
	}

	//=====================================================================
	public boolean isProblem()
	{
		return ((expn & XPRMTyped.MSK_STR) == XPRMTyped.STR_PROB);
	}

	//=====================================================================
	public XPRMTyped expand()
	{
		return (((expn & XPRMTyped.MSK_STR) == XPRMTyped.STR_REC) || ((expn & XPRMTyped.MSK_STR) == XPRMTyped.STR_PROB)) ?
			this : XPRMModel.makeType(model, expn);
	}

	//=====================================================================
	public String getTypeName()
	{
		// The declared name, not a model lookup on the type code.
		return name;
	}

	//=====================================================================
	public int getStructCode()
	{
		return XPRMTyped.STR_UTYP;
	}

	//=====================================================================
	public String getStructName()
	{
		return "user type";
	}

	//=====================================================================
	public String toString() { return name; }
}
