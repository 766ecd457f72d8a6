/*
 * Base for named identifiers tied to a model. It keeps the raw type word, and getTypeCode masks
 * that word with MSK_TYP before the model turns the code into a type name.
 */
package com.pelriza;

abstract class XPRMDicoIdent implements XPRMIdentifier{
  final String name;
  final XPRMModel model;
  int type;

  XPRMDicoIdent(XPRMModel model,String name,int typec) {
    this.model=model;
    this.name=name;
    type=typec;
  }

  public final int getTypeCode() {return type & MSK_TYP;}
  public String getTypeName(){
    return XPRMModel.getTypeName(model,getTypeCode()); 
  }


  public String getName(){return name;}
   
}
