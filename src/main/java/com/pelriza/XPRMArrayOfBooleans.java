package com.pelriza;

/**
 * This class corresponds to an array of Boolean values, being stored as
 * a Mosel value of type array.
 */
class XPRMArrayOfBooleans extends XPRMArray
{
  /**
   * These native readers take only the handle and return a primitive directly, without building an
   * XPRMValue as XPRMArray.get does.
   */
  private native static boolean getcell(long arrRef,int[] ndx);
  private native static boolean getcell1(long arrRef,int ndx);
  private native static boolean getcell2(long arrRef,int ndx,int ndx2);
  private native static boolean getcell3(long arrRef,int ndx,int ndx2,int ndx3);
  XPRMArrayOfBooleans(XPRMModel model,int type,long arrRef)
  {
    super(model,type,arrRef);
  }
  XPRMArrayOfBooleans(XPRMModel model,int type,String signature)
  {
    super(model,type,signature);
  }
  /**
   * Overrides the throwing base version. The index count must equal dim before the native read.
   */
  public final boolean getAsBoolean(int[] ndx)
  {
    if(ndx.length==dim)
      return getcell(arrRef,ndx);
    else throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the Boolean value stored in the array at index <code>ndx</code>
   * (for a one-dimensional array).
   * @param ndx the index of the array value to be read.
   * @exception ArrayIndexOutOfBoundsException When the array is not of
   *            dimension 1.
   * @return a Boolean value.
   */
  public final boolean getAsBoolean(int ndx)
  {
    // With dim 0, as for an array with no handle, this always throws.
    if(dim==1)
      return getcell1(arrRef,ndx);
    else throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the Boolean value stored in the array at indexes
   * <code>ndx1,ndx2</code> (for a two-dimensional array).
   * @param ndx1 the index where the value is located (first dimension).
   * @param ndx2 the index where the value is located (second dimension).
   * @exception ArrayIndexOutOfBoundsException When the array is not of
   *            dimension 2.
   * @return a Boolean value.
   */
  public final boolean getAsBoolean(int ndx1,int ndx2)
  {
    if(dim==2)
      return getcell2(arrRef,ndx1,ndx2);
    else throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
  /**
   * Get the Boolean value stored in the array at indexes
   * <code>ndx1,ndx2,ndx3</code> (for a three-dimensional array).
   * @param ndx1 the index where the value is located (first dimension).
   * @param ndx2 the index where the value is located (second dimension).
   * @param ndx3 the index where the value is located (third dimension).
   * @exception ArrayIndexOutOfBoundsException When the array is not of
   *            dimension 3.
   * @return a Boolean value.
   */
  public final boolean getAsBoolean(int ndx1,int ndx2,int ndx3)
  {
    if(dim==3)
      return getcell3(arrRef,ndx1,ndx2,ndx3);
    else throw new ArrayIndexOutOfBoundsException("Wrong dimension");
  }
}
