package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMArrayOfReferences
 * XPRMArrayOfReferences} to give access to the name of the array.
 */
class XPRMDArrayOfRef extends XPRMArrayOfReferences implements XPRMIdentifier
{
  final String name;
  /**
   * The name is assigned after super(), so it is still null while the XPRMArray constructor runs.
   */
  XPRMDArrayOfRef(String name,XPRMModel model,int type,long arrRef)
  {
    super(model,type,arrRef);
    this.name=name;
  }
  XPRMDArrayOfRef(String name,XPRMModel model,int type,String signature)
  {
    super(model,type,signature);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
