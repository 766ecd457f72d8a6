/*
 * Fills the chosen fields of each element of an object array from packed native-order records sent
 * by Mosel. Bytes accumulate in rem one at a time, so a record may span several calls. Each
 * complete record is decoded into obj[index] before index advances.
 */
package com.pelriza.mmjava;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MoselObjArrayOut extends MoselObj implements MoselStream
{
  final Object[] obj;
  int index;
  ByteBuffer rem;
  Exception transFailed;

  MoselObjArrayOut(Object[] o, Field[] fs)
    {
      super(fs);
      obj=o;
      index=0;
      // recsize-byte translation buffer
      rem=ByteBuffer.allocate(recsize);
      rem.order(ByteOrder.nativeOrder());
    }

  public int transfer(ByteBuffer bb, long ctx) {
    bb.order(ByteOrder.nativeOrder());
    int off=bb.position();
    try {
      while(bb.hasRemaining()) {
        rem.put(bb.get());
        if(rem.position()==recsize) { // process completion
          rem.position(0);
          for(int fidx=0; fidx<fls.length; fidx++) {
            switch(types[fidx])
              {
              case T_BOOL:   fls[fidx].setBoolean(obj[index],rem.get()!=0); break;
              case T_INT:    fls[fidx].setInt(obj[index],rem.getInt()); break;
              case T_REAL:   fls[fidx].setDouble(obj[index],rem.getDouble()); break;
              // The long is a Mosel string index, turned back into a Java String.
              case T_STRING: fls[fidx].set(obj[index],Mosel.makeString(rem.getLong())); break;
              }
          }
          index++; rem.rewind();
        }
      }
      // Every byte is consumed; a record for an element past the array end throws, and the result
      // is -1.
      return bb.position()-off;
    }
    catch(Exception e) { transFailed=e; return -1; }
  }

  public String errmsg()
    {
      if(transFailed!=null) {
        String s=transFailed.toString();
        transFailed=null; return s;
      }
      else return null;
    }
}
