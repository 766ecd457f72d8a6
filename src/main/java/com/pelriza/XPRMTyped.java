/*
 * Shared code constants and the four accessors that typed objects provide. A type word packs
 * several fields: MSK_TYP bits hold the basic type, MSK_STR bits the structure, MSK_GRP bits the
 * set group and MSK_FIX a fixed-index flag. Codes are combined with | and read back with &.
 */
package com.pelriza;

//-----------------------------------------------------------------------
//---   XPRMTyped   -----------------------------------------------------
//-----------------------------------------------------------------------

public interface XPRMTyped
{
	public static final int MSK_TYP=0xfff;
	public static final int MSK_STR=0x1f000; // structure mask
	public static final int MSK_GRP=0x60000; // Group mask
	public static final int MSK_FIX=0x80000; // Fixed indices mask

	/**
	 * Both group flags lie inside MSK_GRP: 0x20000 | 0x40000 equals 0x60000.
	 */
	public static final int GRP_DYN=0x20000; // Dynamic sets
	public static final int GRP_GEN=0x40000; // Generic groups

	public static final int TYP_NOT = 0;
	public static final int TYP_INT = 1;
	public static final int TYP_REAL = 2;
	public static final int TYP_STRING = 3;
	public static final int TYP_BOOL = 4;
	public static final int TYP_MPVAR = 5;
	public static final int TYP_LINCTR = 6;
	/**
	 * External types fill the whole MSK_TYP field, so TYP_EXTN & MSK_TYP is still TYP_EXTN.
	 */
	public static final int TYP_EXTN = MSK_TYP; // external type

	/**
	 * The RT_ names alias the TYP_ codes one to one.
	 */
	public static final int RT_INTEGER = TYP_INT;
	public static final int RT_REAL = TYP_REAL;
	public static final int RT_STRING = TYP_STRING;
	public static final int RT_BOOLEAN = TYP_BOOL;
	public static final int RT_MPVAR = TYP_MPVAR;
	public static final int RT_LINCTR = TYP_LINCTR;

	/**
	 * Structure codes are multiples of 0x1000 and all fit within MSK_STR; e.g. STR_SET | TYP_INT
	 * is 0x3001.
	 */
	public static final int STR_CONST = 0x0000;
	public static final int STR_REF = 0x1000;
	public static final int STR_ARRAY = 0x2000;
	public static final int STR_SET = 0x3000;
	public static final int STR_LIST = 0x4000;
	public static final int STR_PROC = 0x5000;
	public static final int STR_MEM = 0x7000;
	public static final int STR_UTYP = 0x8000;
	public static final int STR_NTYP = 0x9000;
	public static final int STR_REC = 0xa000;
	public static final int STR_PROB = 0xb000;

	public int getTypeCode();
	public String getTypeName();
	public int getStructCode();
	public String getStructName();
}
