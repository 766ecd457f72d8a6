/*
 * Packs a major.minor.release version into one int as major*1000000 + minor*1000 + release, and
 * splits it back with / and %.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMVersion   ---------------------------------------------------
//-----------------------------------------------------------------------

public class XPRMVersion
{
	public int number;

	public XPRMVersion(int number)
	{
		this.number = number;
	}

	public XPRMVersion(int major, int minor, int release)
	{
		// e.g. 3, 12, 5 gives 3012005; minor and release must stay under 1000 to read back
		// unchanged.
		number = major * 1000000 + minor * 1000 + release;
	}

	public int getMajor()
	{
		return number / 1000000;
	}

	public int getMinor()
	{
		// For 3012005: 3012005 % 1000000 is 12005, and 12005 / 1000 is 12.
		return (number % 1000000) / 1000;
	}

	public int getRelease()
	{
		return (number % 1000000) % 1000;
	}

	public String toString()
	{
		return getMajor() + "." + getMinor() + "." + getRelease();
	}
}
