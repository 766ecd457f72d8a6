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
        if (rem.position()==recsize) {
          rem.position(0);
          for (int i=0; i<fls.length; i++) {
	    // field type codes: 0 boolean, 1 integer, 2 real, 3 string
	    switch (types[i]) {
	    case 0:
              fls[i].setBoolean(obj, rem.get()==0 ? false : true); 
              break;
            case 1:
              fls[i].setInt(obj, rem.getInt()); 
	      break;
            case 2:
              fls[i].setDouble(obj, rem.getDouble()); 
	      break;
            case 3:      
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
