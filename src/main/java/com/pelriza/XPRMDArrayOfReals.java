package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMArrayOfReals
 * XPRMArrayOfReals} to give access to the name of the array.
 */
class XPRMDArrayOfReals extends XPRMArrayOfReals implements XPRMIdentifier
{
  final String name;
  /**
   * The name is assigned after super(), so it is still null while the XPRMArray constructor runs.
   */
  XPRMDArrayOfReals(String name,XPRMModel model,int type,long arrRef)
  {
    super(model,type,arrRef);
    this.name=name;
  }
  XPRMDArrayOfReals(String name,XPRMModel model,int type,String signature)
  {
    super(model,type,signature);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
