/*
 * Walks the requirement identifiers of a model, each fetched from native code. It keeps one
 * element ahead: the constructor fetches the first, next() returns it and fetches another, and a
 * null result makes hasNext() false.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMRequirements   ----------------------------------------------
//-----------------------------------------------------------------------

public class XPRMRequirements implements java.util.Iterator
{
	private XPRMModel		model;
	/**
	 * Cursor handed to each native fetch after the first.
	 */
	private long			ref;
	private XPRMIdentifier	nextReq;

	//=====================================================================
	private native XPRMIdentifier mmgetnextreq(XPRMModel model, long ref);

	//=====================================================================
	private XPRMRequirements() {} // Instantiating is forbidden without a model

	//=====================================================================
	XPRMRequirements(XPRMModel model)
	{
		this.model = model;
		ref = 0;
		// The first fetch passes the literal 0, the same value ref was just given.
		nextReq = mmgetnextreq(model, 0);
	}

	//=====================================================================
	public boolean hasNext() { return (nextReq != null); }

	//=====================================================================
	public Object next()
	{
		if (hasNext())
		{
			XPRMIdentifier next = nextReq;
			nextReq = mmgetnextreq(model, ref);

			return next;
		}

		// Calling next() once hasNext() is false throws, as the Iterator contract requires.
		throw new java.util.NoSuchElementException();
	}

	//=====================================================================
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
