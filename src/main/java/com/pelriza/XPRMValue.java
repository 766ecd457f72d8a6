/*
 * Common base for values. Each asX conversion has a default that subclasses override for the kinds
 * they hold, and getRef defaults to 0. A call that matches no override throws a RuntimeException
 * naming the expected kind, so a mismatch fails at run time rather than at compile time.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMValue   -----------------------------------------------------
//-----------------------------------------------------------------------

public abstract class XPRMValue implements XPRMTyped
{
	// Methods to be overridden by subclasses
	long getRef() { return 0; }

	/**
	 * Every conversion below throws unless a subclass overrides it; XPRMSet, for one, overrides
	 * only asSet.
	 */
	public int asInteger() { throw new RuntimeException("Not an integer"); }
	public double asReal() { throw new RuntimeException("Not a real"); }
	public boolean asBoolean() { throw new RuntimeException("Not a Boolean"); }
	public String asString() { throw new RuntimeException("Not a string"); }

	public XPRMMPVar asMPVar() { throw new RuntimeException("Not a decision variable"); }
	public XPRMLinCtr asLinCtr() { throw new RuntimeException("Not a linear constraint"); }

	public XPRMExternal asExternal() { throw new RuntimeException("Not an external type"); }

	public XPRMSet asSet() { throw new RuntimeException("Not a set"); }
	public XPRMList asList() { throw new RuntimeException("Not a list"); }
	public XPRMArray asArray() { throw new RuntimeException("Not an array"); }

	public XPRMRecord asRecord() { throw new RuntimeException("Not a record"); }
	public XPRMProblem asProblem() { throw new RuntimeException("Not a problem"); }
}
