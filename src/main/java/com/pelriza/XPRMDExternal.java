package com.pelriza;

/**
 * This class extends the class {@link com.pelriza.XPRMExternal
 * XPRMExternal} to give access to the name of the referenced object.
 */
class XPRMDExternal extends XPRMExternal implements XPRMIdentifier
{
  final String name;
  XPRMDExternal(XPRMModel model,String name,int kind,long ref)
  {
    // The parameters arrive as kind, ref, but the superclass takes them in the order ref, kind.
    super(model,ref,kind);
    this.name=name;
  }
  public final String getName()
  {
    return name;
  }
}
