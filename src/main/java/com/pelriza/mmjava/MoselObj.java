/*
 * Describes a record built from chosen public fields. Each field is classified as boolean, int,
 * double or String, with sizes of 1, 4, 8 and 8 bytes summed into recsize; for example, boolean,
 * int and String give 13.
 */
package com.pelriza.mmjava;

import java.lang.reflect.Field;

public class MoselObj
{
  final Field[] fls;
  final int[] types;
  final int recsize;

  static final int T_BOOL=  0;
  static final int T_INT=   1;
  static final int T_REAL=  2;
  static final int T_STRING=3;

  /**
   * A String travels as an 8-byte long index, from Mosel.storeString or back through
   * Mosel.makeString.
   */
  static final int strsize=Long.SIZE/Byte.SIZE;

  MoselObj(Field[] fs)
    {
      fls=fs;
      types=new int[fs.length];

      int size=0;
      for(int i=0; i<fs.length; i++) {
        Class ft=fls[i].getType();
        if(ft==Boolean.TYPE)      { types[i]=T_BOOL;   size+=Byte.SIZE/Byte.SIZE; }
        else if(ft==Integer.TYPE) { types[i]=T_INT;    size+=Integer.SIZE/Byte.SIZE; }
        else if(ft==Double.TYPE)  { types[i]=T_REAL;   size+=Double.SIZE/Byte.SIZE; }
        else                      { types[i]=T_STRING; size+=strsize; } // ft==String
      }
      recsize=size;
    }
}
