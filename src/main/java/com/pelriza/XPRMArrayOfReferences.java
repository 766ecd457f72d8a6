package com.pelriza;

/**
 * This class corresponds to an array of references, being stored as
 * a Mosel value of type array.
 */
class XPRMArrayOfReferences extends XPRMArray
{
  /**
   * Adds no typed accessors, so elements are read only through the generic get methods.
   */
  XPRMArrayOfReferences(XPRMModel model,int type,long arrRef)
  {
    super(model,type,arrRef);
  }
  XPRMArrayOfReferences(XPRMModel model,int type,String signature)
  {
    super(model,type,signature);
  }
}
