package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMArrayOfIntegers
 * XPRMArrayOfIntegers} to give access to the name of the array.
 */
class XPRMDArrayOfInt extends XPRMArrayOfIntegers implements XPRMIdentifier
{
  final String name;
  /**
   * The name is assigned after super(), so it is still null while the XPRMArray constructor runs.
   */
  XPRMDArrayOfInt(String name,XPRMModel model,int type,long arrRef)
  {
    super(model,type,arrRef);
    this.name=name;
  }
  XPRMDArrayOfInt(String name,XPRMModel model,int type,String signature)
  {
    super(model,type,signature);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
