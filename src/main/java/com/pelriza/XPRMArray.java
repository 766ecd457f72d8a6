package com.pelriza;

/**
 * This class corresponds to an array of values, being stored as a Mosel value
 * of type array.
 */
public abstract class XPRMArray extends XPRMValue
{
  /**
   * Native array handle; 0 means the object refers to no Mosel data (see isInitialised).
   */
  final long arrRef;
  final int type;
  final int dim;
  final String signature;
  final XPRMModel model;
  private native static XPRMValue getcell(XPRMModel model,long arrRef,
                                          int[] ndx,int type);
  private native static XPRMValue getcell1(XPRMModel model,long arrRef,
                                           int ndx,int type);
  private native static XPRMValue getcell2(XPRMModel model,long arrRef,
                                           int ndx,int ndx2,int type);
  private native static XPRMValue getcell3(XPRMModel model,long arrRef,
                                           int ndx,int ndx2,int ndx3,int type);
  private native static int gettype(long arrRef);
  private native static int getdim(long arrRef);
  private native static boolean nextndx(long arrRef,int[] ndxtab);
  private native static boolean nexttendx(long arrRef,int[] ndxtab);
  XPRMArray(XPRMModel model,int type,long arrRef)
  {
    this.model=model;
    // With a handle, the element type comes from the native side with STR_ARRAY added, and the
    // type argument is ignored. Without a handle, the argument is kept unchanged and dim is 0.
    this.type=arrRef!=0?gettype(arrRef)|STR_ARRAY:type;
    dim=arrRef!=0?getdim(arrRef):0;
    this.arrRef=arrRef;
    // Arrays built from a handle never carry a signature, so getSignature returns "" for them.
    signature="";
  }
  /**
   * Builds an array with no data: arrRef and dim are 0, and only type and signature are known.
   */
  XPRMArray(XPRMModel model,int type,String signature)
  {
    this.model=model;
    this.type=type;
    dim=0;
    arrRef=0;
    // Null is turned into "", so getSignature never returns null.
    this.signature=signature!=null?signature:"";
  }
  public final XPRMArray asArray()
  {
    return this;
  }
  /**
   * Check whether the array has been initialised.
   * @return <code>true</code> if the array refers to Mosel data.
   */
  public final boolean isInitialised()
  {
    return arrRef!=0;
  }
  /**
   * Check the dynamic flag of the array.
   * @return true if the array has been declared <code>dynamic</code>, <code>false</code> otherwise
   */
  public final boolean isDynamic()
  {
    // The dynamic flag is a bit of type, separate from the element type code returned by
    // getTypeCode.
    return (type&GRP_DYN)!=0;
  }
  /**
   * Number of elements within the array.
   */
  public final native int getSize();
  /**
   * Dimension of the array.
   * @return dimension of the array.
   */
  public final int getDimension()
  {
    return dim;
  }
  /**
   * Return the signature of the array.
   * @return the signature, or an empty string if none is known.
   */
  public final String getSignature()
  {
    return signature;
  }
  /**
   * Test whether the array is not initialised or contains no elements.
   */
  public final boolean isEmpty()
  {
   // The left operand is tested first, so getSize() is never called on an array with a zero
   // handle.
   return !isInitialised()|| getSize()==0;
  }
  /**
   * Retrieve the index sets for all dimensions of the array.
   * @return the index sets for all dimensions of the array.
   */
  public final native XPRMSet[] getIndexSets();
  /**
   * Retrieve the first index of this Mosel array of dimension <code>n</code>.
   * @return an integer array of length <code>n</code> containing the first
   *         index of the array.
   */
  public final native int[] getFirstIndex();
  /**
   * Retrieve the first index of this Mosel array of dimension <code>n</code>,
   * based on true index tuples.
   * @return an integer array of length <code>n</code> containing the first
   *         index of the array.
   */
  public final native int[] getFirstTEIndex();
  /**
   * Retrieve the last index of this Mosel array of dimension <code>n</code>.
   * @return an integer array of length <code>n</code> containing the last
   *         index of the array.
   */
  public final native int[] getLastIndex();
  /**
   * This function allows you to iterate over the indices of an array.
   * @param trueIndex if <code>false</code>, all indices are enumerated;
   *        if <code>true</code>, only true index tuples are enumerated.
   * @return an iterator over the indices of the present array. Each call
   *         of the <code>next()</code> method of this iterator returns an
   *         integer array containing the next index.
   */
  public final XPRMArrayIndices indices(boolean trueIndex)
  {
    // The iterator reads the first index at construction, so an empty or uninitialised array gives
    // an iterator with no elements.
    return new XPRMArrayIndices(this,trueIndex);
  }
  /**
   * Retrieve the next index of this Mosel array of dimension
   * <code>n</code> from <code>tab</code> and replace the contents
   * of <code>tab</code> with these indices.
   * @param tab an integer array of length <code>n</code> containing
   *        the current index of the array.
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>tab</code> does not correspond to the
   *            dimension of the array.
   * @return <code>false</code> if the end of the array has been reached,
   *         <code>true</code> otherwise.
   * @see #getFirstIndex
   */
  public final boolean nextIndex(int[] tab)
  {
    // The length must equal dim before tab is handed to native code, which rewrites it in place.
    // Example: a 2-dimensional array needs tab.length == 2.
    if(tab.length!=dim) throw new ArrayIndexOutOfBoundsException("Wrong dimension");
    return nextndx(arrRef,tab);
  }
  /**
   * Retrieve the next index of this Mosel array of dimension <code>n</code>
   * based on true index tuples.
   * @param tab an integer array of length <code>n</code> containing
   *        the current index of the array.
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>tab</code> does not correspond to the
   *            dimension of the array.
   * @return <code>false</code> if the end of the array has been reached,
   *         <code>true</code> otherwise.
   */
  public final boolean nextTEIndex(int[] tab)
  {
    if(tab.length!=dim) throw new ArrayIndexOutOfBoundsException("Wrong dimension");
    return nexttendx(arrRef,tab);
  }
  /**
   * Get the value stored in the array at indexes <code>ndx</code>.
   * @param ndx the indexes of the array value to be read (<i>the number of
   *            indices must be equal to the dimension of the array</i>).
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>ndx</code> does not correspond to the
   *            dimension of the array.
   * @return the value stored at the position <code>ndx</code> in the array.
   */
  public final XPRMValue get(int[] ndx)
  {
    // Same length rule as nextIndex. The model and full type are passed so the native side can
    // build the matching XPRMValue.
    if(ndx.length==dim)
      return getcell(model,arrRef,ndx,type);
    else
      throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the value stored in the (one-dimensional) array at index <code>ndx</code>.
   * @param ndx the index of the array value to be read.
   * @exception ArrayIndexOutOfBoundsException When the array is not of
   *            dimension 1.
   * @return the object stored at the position <code>ndx</code> in the array.
   */
  public final XPRMValue get(int ndx)
  {
    // An array built without a handle has dim 0, so this and the 2- and 3-index forms always throw
    // for it.
    if(dim==1)
      return getcell1(model,arrRef,ndx,type);
    else
      throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the value stored in the (two-dimensional) array at indexes
   * <code>ndx1,ndx2</code>.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @exception ArrayIndexOutOfBoundsException When the array is not of
   *            dimension 2.
   * @return the object stored at the positions <code>ndx1,ndx2</code>
   *         in the array.
   */
  public final XPRMValue get(int ndx1,int ndx2)
  {
    if(dim==2)
      return getcell2(model,arrRef,ndx1,ndx2,type);
    else
      throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the value stored in the (three-dimensional) array at indexes
   * <code>ndx1,ndx2,ndx3</code>.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @param ndx3 index #3 where the read value is located.
   * @exception ArrayIndexOutOfBoundsException When the array is not of
   *            dimension 3.
   * @return the object stored at the positions <code>ndx1,ndx2,ndx3</code>
   *         in the array.
   */
  public final XPRMValue get(int ndx1,int ndx2,int ndx3)
  {
    if(dim==3)
      return getcell3(model,arrRef,ndx1,ndx2,ndx3,type);
    else
      throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the integer value stored in the array at indexes <code>ndx</code>.
   * <P>This function is only usable with an array that contains values of
   * type <i>integer</i>. For other arrays, the function {@link #get
   * get} should be used.</P>
   * @param ndx the indexes of the array value to be read (<i>the number of
   *            indices must be equal to the dimension of the array</i>).
   * @return an integer element in the array.
   * @exception RuntimeException as these functions are usable only for arrays
   *            of their correspondent types.
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>ndx</code> does not correspond to the
   *            dimension of the array.
   * @see #get
   * @see #getAsReal(int[])
   * @see #getAsBoolean(int[])
   * @see #getAsString(int[])
   */
  public int getAsInteger(int[] ndx){ throw new RuntimeException("Not an array of integers"); }
  /**
   * See {@link #getAsInteger(int[]) getAsInteger(int[] ndx)}.
   * @param ndx index #1 where the read value is located.
   */
  public int getAsInteger(int ndx)
  { throw new RuntimeException("Not an array of integers"); }
  /**
   * See {@link #getAsInteger(int[]) getAsInteger(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   */
  public int getAsInteger(int ndx1,int ndx2)
  { throw new RuntimeException("Not an array of integers"); }
  /**
   * See {@link #getAsInteger(int[]) getAsInteger(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @param ndx3 index #3 where the read value is located.
   */
  public int getAsInteger(int ndx1,int ndx2,int ndx3)
  {
    // The base versions of all getAs... overloads throw. Only the subclass for the matching
    // element type overrides its own family, so a call on another element type fails before any
    // index check.
    throw new RuntimeException("Not an array of integers");
  }
  /**
   * Get the real value stored in the array at indexes <code>ndx</code>.
   * <P>This function is only usable with an array that contains values of
   * type <i>real</i>. For other arrays, the function {@link #get
   * get} should be used.</P>
   * @param ndx the indexes of the array value to be read (<i>the number of
   *            indices must be equal to the dimension of the array</i>).
   * @exception RuntimeException as these functions are usable only for arrays
   *            of their correspondent types.
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>ndx</code> does not correspond to the
   *            dimension of the array.
   * @return a double-type number being a real element in the array.
   * @see #get
   * @see #getAsInteger(int[])
   * @see #getAsBoolean(int[])
   * @see #getAsString(int[])
   */
  public double getAsReal(int[] ndx){ throw new RuntimeException("Not an array of reals"); }
  /**
   * See {@link #getAsReal(int[]) getAsReal(int[] ndx)}.
   * @param ndx index #1 where the read value is located.
   */
  public double getAsReal(int ndx)
  { throw new RuntimeException("Not an array of reals"); }
  /**
   * See {@link #getAsReal(int[]) getAsReal(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   */
  public double getAsReal(int ndx1,int ndx2)
  { throw new RuntimeException("Not an array of reals"); }
  /**
   * See {@link #getAsReal(int[]) getAsReal(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @param ndx3 index #3 where the read value is located.
   */
  public double getAsReal(int ndx1,int ndx2,int ndx3)
  {
    throw new RuntimeException("Not an array of reals");
  }
  /**
   * Get the Boolean value stored in the array at indexes <code>ndx</code>.
   * <P>This function is only usable with an array that contains values of
   * type <i>boolean</i>. For other arrays, the function {@link #get
   * get} should be used.</P>
   * @param ndx the indexes of the array value to be read (<i>the number of
   *            indices must be equal to the dimension of the array</i>).
   * @exception RuntimeException as these functions are usable only for arrays
   *            of their correspondent types.
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>ndx</code> does not correspond to the
   *            dimension of the array.
   * @return a Boolean value.
   * @see #get
   * @see #getAsInteger(int[])
   * @see #getAsReal(int[])
   * @see #getAsString(int[])
   */
  public boolean getAsBoolean(int[] ndx)
  { throw new RuntimeException("Not an array of Booleans"); }
  /**
   * See {@link #getAsBoolean(int[]) getAsBoolean(int[] ndx)}.
   * @param ndx index #1 where the read value is located.
   * @return a Boolean value.
   */
  public boolean getAsBoolean(int ndx)
  { throw new RuntimeException("Not an array of Booleans"); }
  /**
   * See {@link #getAsBoolean(int[]) getAsBoolean(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @return a Boolean value.
   */
  public boolean getAsBoolean(int ndx1,int ndx2)
  { throw new RuntimeException("Not an array of Booleans"); }
  /**
   * See {@link #getAsBoolean(int[]) getAsBoolean(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @param ndx3 index #3 where the read value is located.
   * @return a Boolean value.
   */
  public boolean getAsBoolean(int ndx1,int ndx2,int ndx3)
  {
    throw new RuntimeException("Not an array of Booleans");
  }
  /**
   * Get the string value stored in the array at indexes <code>ndx</code>.
   * <P>This function is only usable with an array that contains values of
   * type <i>string</i>. For other arrays, the function {@link #get
   * get} should be used.</P>
   * @param ndx the indexes of the array value to be read (<i>the number of
   *            indices must be equal to the dimension of the array</i>).
   * @exception RuntimeException as these functions are usable only for arrays
   *            of their correspondent types.
   * @exception ArrayIndexOutOfBoundsException When the length of the
   *            index array <code>ndx</code> does not correspond to the
   *            dimension of the array.
   * @return a string element of the array.
   * @see #get
   * @see #getAsInteger(int[])
   * @see #getAsReal(int[])
   * @see #getAsBoolean(int[])
   */
  public String getAsString(int[] ndx)
  { throw new RuntimeException("Not an array of string"); }
  /**
   * See {@link #getAsString(int[]) getAsString(int[] ndx)}.
   * @param ndx index #1 where the read value is located.
   */
  public String getAsString(int ndx)
  { throw new RuntimeException("Not an array of string"); }
  /**
   * See {@link #getAsString(int[]) getAsString(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   */
  public String getAsString(int ndx1,int ndx2)
  { throw new RuntimeException("Not an array of string"); }
  /**
   * See {@link #getAsString(int[]) getAsString(int[] ndx)}.
   * @param ndx1 index #1 where the read value is located.
   * @param ndx2 index #2 where the read value is located.
   * @param ndx3 index #3 where the read value is located.
   */
  public String getAsString(int ndx1,int ndx2,int ndx3)
  {
    throw new RuntimeException("Not an array of string");
  }
  /**
   * Get the type code of the elements of this array.
   * @return an integer representing the element type.
   * @see #getTypeName()
   */
  public final int getTypeCode()
  {
    // type also holds other flag bits (see isDynamic); only the MSK_TYP part is the element type
    // code.
    return type&MSK_TYP;
  }
  /**
   * Get the name of the type of the elements of this array.
   * @return a string naming the type.
   * @see #getTypeCode()
   */
  public final String getTypeName()
  {
    // The name is resolved through the owning model, since the type code alone is passed on.
    return XPRMModel.getTypeName(model,getTypeCode());
  }
  /**
   * Get the structure code of this value.
   * @return the structure code of an array.
   * @see com.pelriza.XPRMValue#getStructCode XPRMValue.getStructCode
   * @see #getStructName()
   */
  public final int getStructCode()
  {
    // Always STR_ARRAY, whatever the element type or initialisation state.
    return STR_ARRAY;
  }
  /**
   * Get the structure name of this value.
   * @return the string <code>array</code>.
   * @see com.pelriza.XPRMValue#getStructName XPRMValue.getStructName
   * @see #getStructCode()
   */
  public final String getStructName()
  {
    return "array";
  }
  /**
   * Return a string listing the values of this array, enclosed in brackets
   * and separated by commas.
   * @return the string representing the value of the array.
   */
  public final String toString()
  {
    if(!isEmpty())
    {
      // Iterates over true index tuples only. For example, cells holding 1, 2 and 3 give
      // "[1,2,3]". ndx is advanced in place by nextTEIndex.
      int[] ndx=getFirstTEIndex();
      String s="["+get(ndx);
      while(nextTEIndex(ndx)) s+=","+get(ndx);
      return s+"]";
    }
    else
      return "[]";
  }
}
