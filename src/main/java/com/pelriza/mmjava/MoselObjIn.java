/*
 * Sends the chosen fields of one object to Mosel as a single packed native-order record. The
 * record is serialized into stream on the first call and copied out over as many calls as needed.
 */
package com.pelriza.mmjava;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MoselObjIn extends MoselObj implements MoselStream
{
  final ByteBuffer stream;
  final Object obj;
  Exception transFailed;

  MoselObjIn(Object o, Field[] fs)
    { super(fs); obj=o; stream=ByteBuffer.allocate(recsize); stream.order(ByteOrder.nativeOrder()); }

  public int transfer(ByteBuffer bb, long ctx) {
    try {
      // Serializes only while nothing has been sent. After a full copy the position stays at
      // recsize, so later calls copy nothing and return 0.
      if(stream.position()==0) {
        for(int i=0; i<fls.length; i++) {
          switch(types[i])
            {
            case T_BOOL:   stream.put((byte)(fls[i].getBoolean(obj)?1:0)); break;
            case T_INT:    stream.putInt(fls[i].getInt(obj)); break;
            case T_REAL:   stream.putDouble(fls[i].getDouble(obj)); break;
            case T_STRING: stream.putLong(Mosel.storeString(ctx,(String)fls[i].get(obj))); break;
            }
        }
        stream.rewind();
      }
      if(stream.remaining()>bb.remaining()) {
        int curlen=bb.remaining();
        // Limits the copy to bb's free space; for example, 21 bytes into 8 free bytes sends 8 now
        // and 13 later.
        int save=stream.limit(); stream.limit(bb.remaining()+stream.position());
        bb.put(stream);
        stream.limit(save);
        return curlen;
      }
      else {
        int off=bb.position();
        bb.put(stream);
        return bb.position()-off;
      }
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
