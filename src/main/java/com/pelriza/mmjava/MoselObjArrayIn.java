/*
 * Streams an array of objects to Mosel as packed native-order records, one per element. Each
 * record is built from the chosen fields into rem and then copied into Mosel's buffer. A record
 * that does not fit is split: rem keeps its position, and the next call finishes it before
 * building the next one.
 */
package com.pelriza.mmjava;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MoselObjArrayIn extends MoselObj implements MoselStream
{
  final Object[] obj;
  int index;
  final ByteBuffer rem;
  Exception transFailed;

  MoselObjArrayIn(Object[] o, Field[] fs)
    {
      super(fs);
      obj=o;
      // recsize-byte translation buffer
      rem=ByteBuffer.allocate(recsize);
      rem.order(ByteOrder.nativeOrder());
      index=0;
    }

  public int transfer(ByteBuffer bb, long ctx) {
    try {
      int d0=bb.position();
      // Entered while a record is half sent or elements remain; otherwise the result is 0, which
      // marks the end.
      if(rem.position()>0 || index<obj.length) {
        do {
          if(rem.position()==0) { // fill rem with the next record
            for(int fidx=0; fidx<fls.length; fidx++) {
              switch(types[fidx])
                {
                case T_BOOL:   rem.put((byte)(fls[fidx].getBoolean(obj[index])?1:0)); break;
                case T_INT:    rem.putInt(fls[fidx].getInt(obj[index])); break;
                case T_REAL:   rem.putDouble(fls[fidx].getDouble(obj[index])); break;
                // Each string is registered in Mosel's context ctx, and its index is sent.
                case T_STRING: rem.putLong(Mosel.storeString(ctx,(String)fls[fidx].get(obj[index]))); break;
                }
            }
            index++; rem.rewind();
          }
          if(rem.remaining()>bb.remaining()) {
            // Narrows rem so that only bb.remaining() bytes are copied; for example, a 13-byte
            // record into 5 free bytes sends 5 and keeps 8.
            int save=rem.limit(); rem.limit(bb.remaining()+rem.position());
            bb.put(rem);
            rem.limit(save);
          }
          else {
            bb.put(rem);
            rem.rewind();
          }
        } while(index<obj.length && bb.remaining()>0);
      }
      return bb.position()-d0;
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
