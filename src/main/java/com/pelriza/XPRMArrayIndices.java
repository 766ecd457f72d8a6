package com.pelriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator type returned for {@link XPRMArray#indices XPRMArray.indices}. The
 * {@link #hasNext hasNext()} method of this iterator class returns
 * <code>true</code> if more indices remain and <code>false</code> otherwise.
 * The method {@link #next next()} returns an integer array containing the
 * next index tuple for the array on which this iterator is based.
 * <P><b>Warning:</b> the array returned by the <code>next()</code>
 * method is always the same; if several copies for the values are needed,
 * invoke the <code>clone()</code> method of the returned array.</P>
 * @see XPRMArray#nextIndex
 * @see XPRMArray#indices
 * @see XPRMArray#getFirstIndex
 */
public class XPRMArrayIndices implements Iterator
{
  /**
   * ndxsav is always one step ahead of the tuple handed out; indices is the single array returned
   * by every next() call.
   */
  private int[] indices,ndxsav;
  private XPRMArray array;
  private boolean truendx,hasnext;
  /**
   * Blocks construction without an array.
   */
  private XPRMArrayIndices() { }
  XPRMArrayIndices(XPRMArray a,boolean trueIndex)
  {
    array=a;
    truendx=trueIndex;
    // Empty and uninitialised arrays are treated alike: hasnext starts false and no native index
    // call is made.
    if(a.isEmpty())
      hasnext=false;
    else
    {
      hasnext=true;
      // trueIndex is fixed here and decides which advance call next() uses.
      ndxsav=trueIndex?a.getFirstTEIndex():a.getFirstIndex();
      indices=new int[ndxsav.length];
    }
  }
  public boolean hasNext()
  {
    return hasnext;
  }
  public Object next()
  {
    if(hasnext)
    {
      // The current tuple is copied out before ndxsav is advanced. This lets the returned array
      // keep the current index while hasnext already reflects the following one.
      System.arraycopy(ndxsav,0,indices,0,ndxsav.length);
      if(truendx)
        hasnext=array.nextTEIndex(ndxsav);
      else
        hasnext=array.nextIndex(ndxsav);
      return indices;
    }
    else
      throw new NoSuchElementException();
  }
  /**
   * Removal is not supported; indices come from the Mosel array.
   */
  public void remove()
  { throw new UnsupportedOperationException(); }
}
