/*
 * Base for sets stored in native code and reached through setRef within a model. Typed subclasses
 * override the matching getIndex and getAsX pair; the base versions throw a RuntimeException, so
 * asking a set of strings for an integer fails at run time. get() and toString() work for any
 * element type, because get() reads each element through a native call that also receives the type
 * word. isEmpty is true both for an uninitialised handle and for a native size of 0.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMSet   -------------------------------------------------------
//-----------------------------------------------------------------------

public abstract class XPRMSet extends XPRMValue
{
	/**
	 * Native handle of the set; 0 means uninitialised, which isInitialised, isEmpty and toString
	 * all test for.
	 */
	final long setRef;
	/**
	 * Packed word: getTypeCode keeps the MSK_TYP bits, isRange is true when the GRP_GEN bit is
	 * clear, and isDynamic tests GRP_DYN.
	 */
	final int type;
	final XPRMModel model;

	//=====================================================================
	private static native XPRMValue mmgetelt(XPRMModel model, long setRef, int idx, int typ);
	private static native int mmgetsettype(long setRef);

	//=====================================================================
	XPRMSet(XPRMModel model, int defaultType, long setRef)
	{
		this.model = model;
		// With a live handle the element type comes from native code and STR_SET is added, e.g. 1
		// | 0x3000 = 0x3001. Otherwise the default is kept; subclass constructors without a
		// default pass 0, so such a set has type 0 and counts as a range.
		this.type = setRef != 0 ? (mmgetsettype(setRef) | STR_SET) : defaultType;
		this.setRef = setRef;
	}

	// XPRMValue interface
	//=====================================================================
	public final XPRMSet asSet() { return this; }
	//---------------------------------------------------------------------
	public final boolean isInitialised() { return setRef != 0; }

	//=====================================================================
	public final boolean isRange() { return (type & GRP_GEN) == 0; }

	//=====================================================================
	public final boolean isDynamic() { return (type & GRP_DYN) != 0; }

	//=====================================================================
	public final boolean isFixed() { return false; } // not available now

	//=====================================================================
	public final native int getSize();

	//=====================================================================
	public final boolean isEmpty() { return !isInitialised() || (getSize() == 0); }

	//=====================================================================
	public final native int getFirstIndex();

	//=====================================================================
	public final native int getLastIndex();

	//=====================================================================
	public abstract int getIndex(XPRMValue value);

	//=====================================================================
	public int getIndex(int value) { throw new RuntimeException("Not a set of integers"); }
	//---------------------------------------------------------------------
	public int getIndex(double value) { throw new RuntimeException("Not a set of reals"); }
	//---------------------------------------------------------------------
	public int getIndex(boolean value) { throw new RuntimeException("Not a set of Booleans"); }
	//---------------------------------------------------------------------
	public int getIndex(String value) { throw new RuntimeException("Not a set of string"); }

	//=====================================================================
	public final XPRMValue get(int idx) { return mmgetelt(model, setRef, idx, type); }
	//---------------------------------------------------------------------
	public int getAsInteger(int idx) { throw new RuntimeException("Not a set of integers"); }
	//---------------------------------------------------------------------
	public double getAsReal(int idx) { throw new RuntimeException("Not a set of reals"); }
	//---------------------------------------------------------------------
	public boolean getAsBoolean(int idx) { throw new RuntimeException("Not a set of Booleans"); }
	//---------------------------------------------------------------------
	public String getAsString(int idx) { throw new RuntimeException("Not a set of string"); }

	// XPRMTyped interface
	//=====================================================================
	public final int getTypeCode() { return (type & XPRMTyped.MSK_TYP); }

	//=====================================================================
	public final String getTypeName() { return XPRMModel.getTypeName(model, getTypeCode()); }

	//=====================================================================
	public final int getStructCode() { return XPRMTyped.STR_SET; }

	//=====================================================================
	public final String getStructName() { return "set"; }

	//=====================================================================
	public final String toString()
	{
		// Uninitialised and zero-size sets both fall through to "{}".
		if (!isEmpty())
		{
			// A range prints only its bounds, e.g. first index 1 and last index 5 give {1..5}.
			if (isRange())
				return "{" + getFirstIndex() + ".." + getLastIndex() + "}";
			else
			{
				String s = "{";
				int idx = getFirstIndex();
				int last = getLastIndex();

				// Each element before the last gets a trailing comma and the last is added after
				// the loop, so values a, b, c at indices 1..3 print {a,b,c}.
				for ( ; idx < last; idx++) s += (get(idx) + ",");
				return s + get(idx) + "}";
			}
		}

		return "{}";
	}
}
