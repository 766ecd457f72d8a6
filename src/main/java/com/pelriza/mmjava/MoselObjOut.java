/*
 * Copies records that Mosel streams out into the fields of one Java object by reflection. transfer
 * gathers bytes into a staging buffer of recsize bytes and, once it is full, decodes one value per
 * entry of fls as chosen by types. Exceptions are kept for errmsg, which returns their text once
 * and clears it.
 */
package com.pelriza.mmjava;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads an object from a Mosel object.
 *  @hidden */
public class MoselObjOut extends MoselObj implements MoselStream {

  final Object obj;
  ByteBuffer rem;


  MoselObjOut(Object obj, Field[] fields) {
    super(fields);
    this.obj=obj;

    rem = ByteBuffer.allocate(recsize);
    rem.order(ByteOrder.nativeOrder());
  }

  /** {@hidden 
   * @param b
   * @param context
   * @return} */
  public int transfer(ByteBuffer b, long context) {
    b.order(ByteOrder.nativeOrder());
    int off=b.position();

    try {
      while (b.hasRemaining()) {
        //ensure forming complete logical records
        rem.put(b.get());
        // A record may span calls: bytes left over stay in rem until a later transfer completes
        // the record.
        if (rem.position()==recsize) {
          rem.position(0);
          for (int i=0; i<fls.length; i++) {
	    switch (types[i]) {
	    case T_BOOL:
              // A boolean takes one byte, and any nonzero value is true.
              fls[i].setBoolean(obj, rem.get()!=0); 
              break;
            case T_INT:
              fls[i].setInt(obj, rem.getInt()); 
	      break;
            case T_REAL:
              fls[i].setDouble(obj, rem.getDouble()); 
	      break;
            case T_STRING:      
              fls[i].set(obj, Mosel.makeString(rem.getLong())); 
	      break;
	    }
          }
        }
      }
      return b.position()-off;
    } catch (Exception e) {
      transFailed = e;
    }
    return -1;
  }
  Exception transFailed;
  /** {@hidden 
   * @return} */
  public String errmsg() {
    if (transFailed!=null) {
      String s = transFailed.toString();
      transFailed = null;
      return s;
    }
    return null;
  }
}
