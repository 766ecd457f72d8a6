/*
 * Walks the fields of one record type by asking native code for each XPRMRecordField in turn. The
 * constructor fetches the first field ahead of time. Each next() returns the held field and
 * fetches the following one, so hasNext() is only a null check, and a null from native code ends
 * the walk.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMRecordFields   ----------------------------------------------
//-----------------------------------------------------------------------

public class XPRMRecordFields implements java.util.Iterator
{
	final XPRMModel	model;
	final int		type;
	/**
	 * Cursor passed to every native fetch; the constructor sets it to 0 before the first call.
	 */
	long		ref;

	XPRMRecordField	nextfield;

	//=====================================================================
	private native XPRMRecordField mmgetnextfield(XPRMModel model, int type, long ref);

	//=====================================================================
	XPRMRecordFields(XPRMModel model, int type)
	{
		ref = 0;
		this.model = model;
		this.type = type;
		nextfield = mmgetnextfield(model, type, ref);
	}

	//=====================================================================
	public boolean hasNext() { return nextfield != null; }

	//=====================================================================
	public Object next()
	{
		if (hasNext()) {
			XPRMRecordField field = nextfield;
			nextfield = mmgetnextfield(model, type, ref);

			return field;
		}

		throw new java.util.NoSuchElementException();
	}

	//=====================================================================
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
