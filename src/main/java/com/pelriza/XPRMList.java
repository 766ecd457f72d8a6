/*
 * Wraps a native list of a model, or an uninitialised list when the handle is 0. Size, emptiness
 * and the text form all build on the handle, and the elements are traversed with XPRMListElements.
 */
package com.pelriza;


public class XPRMList extends XPRMValue {
  final long listRef;
  final int type;
  final XPRMModel model;

  private native static int mmgetlisttype(long ref);

  XPRMList(XPRMModel m, int type, long ref){
    model=m;
    // Without a handle, the type passed in is kept. With a handle, the type is read natively and
    // STR_LIST is OR-ed in, so getTypeCode still masks it back with MSK_TYP.
    this.type=(ref==0? type: (mmgetlisttype(ref) | STR_LIST)); 
    this.listRef=ref;
  }
  

  public final XPRMList asList(){return this;}

  public final boolean isInitialised(){
    return listRef!=0;
  }


  public final boolean isDynamic() {
    return (type&GRP_DYN)!=0;
  }

  public final native int getSize();


  /**
   * The short-circuit keeps getSize from being called on an uninitialised list, which is reported
   * as empty.
   */
  public final boolean isEmpty(){return !isInitialised() || getSize()==0;}

  public XPRMListElements elements() {return new XPRMListElements(this);}

  public final int getTypeCode(){return type&MSK_TYP;}
  public final  String getTypeName() {
    return XPRMModel.getTypeName(model,getTypeCode());
  }

  public final int getStructCode(){return STR_LIST;}
  public final String getStructName() {return "list";}

  /**
   * Each element is followed by "," or, for the last one, "]". A list holding 1 and 2 becomes "["
   * then "[1," then "[1,2]", and an empty list gives "[]".
   */
  public final String toString(){
    if (isEmpty()) return "[]";
    else{
      String str="[";
      for(XPRMListElements elt=elements();elt.hasNext();){
        str=str+elt.next().toString()+(elt.hasNext()?",":"]");
      }
      return str;
    }
  }

}
