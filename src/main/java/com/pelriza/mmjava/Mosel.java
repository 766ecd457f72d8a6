package com.pelriza.mmjava;

import com.pelriza.XPRMInitializationFrom;
import com.pelriza.XPRMInitializationTo;
import com.pelriza.XPRMModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/** This class allows access to Mosel stream capabilities from Java methods.
 */

public class Mosel
{
  /** Open mode: Textual transfer. */
  static final int F_TEXT=    0x000; /* Textual transfer */
  /** Open mode: Binary transfer. */
  static final int F_BINARY=  0x001; /* Binary transfer */

  /** Open mode: Input. */
  static final int F_READ=    0x000; /* Open in read mode (default) */
  /** Open mode: Input. */
  static final int F_INPUT=   0x000; /* Open for input (default) */
  /** Open mode: Output. */
  static final int F_WRITE=   0x002; /* Open in write mode */
  /** Open mode: Output. */
  static final int F_OUTPUT=  0x002; /* Open for output */

  /** Open mode: Do not truncate existing streams. */
  static final int F_APPEND=  0x004; /* Create if not exists, do not truncate */
  /** Open mode: Associated to errmsg. */
  static final int F_ERROR=   0x008; /* Receive mosel error messages (errmsg) */
  /** Open mode: Line buffered input. */
  static final int F_LINBUF=  0x010; /* Don't wait for entire returned buffer to be filled (input only) */
  /** Open mode: Initialization. */
  static final int F_INIT=    0x020; /* called for init{to,from} */
  /** Open mode: Reads over redirected File/Popen will never be echoed to stdout */
  static final int F_SILENT=  0x040; /* Reads over redirected File/Popen will never be echoed to stdout */

  // Open mode: raw transfer from/to Java arrays and objects
  private final static int fromJRAW=0x40000000;

  /**
   * Process-wide table of objects registered with bind; names are unique because bind rejects a
   * name already present.
   */
  private static Hashtable<String,Object> boundObjects = new Hashtable();

  // Non-public implementation methods

  // Convert an index reference to a string
  static final native String makeString(long sindex);

  // Convert a string to an index reference
  static final native long storeString(long ctxref, String s);


  /** This method allows the definition of global objects that can be
   *  used from Mosel through the jext facility.
   *  @param name Bound object name (cannot contain a '.')
   *  @param obj  Externally bound object
   */
  public static void bind(String name, Object obj)
  {
    // A dotted name would be resolved by findObject as a class's static field, so bound names may
    // not contain '.'. To replace an object, unbind it first.
    if(name==null || obj==null || name.length()==0 || name.indexOf('.')>=0
       || boundObjects.containsKey(name)) throw new IllegalArgumentException();
    boundObjects.put(name,obj);
  }
  /** This method allows the removal of global objects that were
   *  previously defined with a prior call to Mosel.bind.
   *  @param name Bound object name
   *  @param bindings Model-specific objects (can be null)
   */
  public static void unbind(String name, Hashtable bindings)
  {
    // The model-specific table is tried first; the global entry is removed only when bindings is
    // null or did not hold the name.
    if(bindings==null || bindings.remove(name)==null)
    boundObjects.remove(name);
  }

  /**  This method allows the removal of all global objects that were
   *  previously defined with prior calls to Mosel.bind.
   */
  public static void unbindAll()
  {
    boundObjects.clear();
  }

  // Resolve name and create stream, return null if name is invalid
  public static MoselStream open(int mflags, String name, XPRMModel mod, Hashtable bindings)
  {
    boolean rewind=false;
    String fname;
    // The "rewind," prefix (7 characters) is stripped from the name. It only takes effect for a
    // ByteBuffer opened for input.
    if(name.startsWith("rewind,"))
      { fname=name.substring(7); rewind=true; }
    else fname=name;

    // Text between the first '(' and the last ')' is a field list, e.g. "recs(a,b)" looks up
    // "recs" with fields "a,b". A name starting with '(' is looked up whole.
    int par1s=fname.indexOf('(');
    int par1e=fname.lastIndexOf(')');
    Object obj=findObject(par1s>0?fname.substring(0,par1s):fname,bindings);
    if(obj==null) return null;

    // F_OUTPUT is a single bit; without it the stream is opened for input, since F_READ is 0.
    if((mflags&F_OUTPUT)==F_OUTPUT) {
      // A PrintStream gets the text wrapper only; in binary mode it falls through to the plain
      // OutputStream case.
      if(((mflags&F_BINARY)==0)&&(obj instanceof PrintStream))
        return new MoselPrintStream((PrintStream)obj);
      if(obj instanceof OutputStream)
        return new MoselOutputStream((OutputStream)obj);
      // Initialization objects are used only when F_INIT is set.
      if(((mflags&F_INIT)!=0) && (obj instanceof XPRMInitializationTo))
        return new MoselInitTo((XPRMInitializationTo) obj);
      if(obj instanceof ByteBuffer) {
        // A read-only buffer cannot receive output, so the name is treated as invalid.
        if(((ByteBuffer)obj).isReadOnly()) return null;
        return new MoselOutputByteBuffer(mflags,(ByteBuffer)obj);
      }
      // Arrays and field-mapped objects are available only in raw mode.
      if((mflags&fromJRAW)==0) return null;

      if(obj.getClass().isArray()) {
        Class objtype=obj.getClass().getComponentType();
        if(objtype==Boolean.TYPE)
          return new MoselBoolArrayOut((boolean[])obj);
        if(objtype==Integer.TYPE)
          return new MoselIntArrayOut((int[])obj);
        if(objtype==Double.TYPE)
          return new MoselRealArrayOut((double[])obj);
        if(objtype==String.class)
          return new MoselStringArrayOut((String[])obj);
        // Arrays of other element types are mapped by fields and need a non-empty parenthesised
        // list.
        if(par1s<0 || par1e<=par1s) return null;

        Field[] fs=parseName(obj,fname.substring(par1s+1,par1e));
        if(fs==null) return null;
        return new MoselObjArrayOut((Object[])obj,fs);
      }
      if(par1s<0 || par1e<=par1s) return null;

      Field[] fs=parseName(obj,fname.substring(par1s+1,par1e));
      if(fs==null) return null;
      return new MoselObjOut(obj,fs);
    }

    // Input side: same order of checks as output, except that there is no PrintStream case.
    if(obj instanceof InputStream) return new MoselInputStream((InputStream)obj);
    if(((mflags&F_INIT)!=0) && (obj instanceof XPRMInitializationFrom))
      return new MoselInitFrom(mod,(XPRMInitializationFrom) obj);
    if(obj instanceof ByteBuffer)
      return new MoselInputByteBuffer((ByteBuffer)obj,rewind);
    if((mflags&fromJRAW)==0) return null;

    if(obj.getClass().isArray()) {
      Class objtype=obj.getClass().getComponentType();
      if(objtype==Boolean.TYPE)
        return new MoselBoolArrayIn((boolean[])obj);
      if(objtype==Integer.TYPE)
        return new MoselIntArrayIn((int[])obj);
      if(objtype==Double.TYPE)
        return new MoselRealArrayIn((double[])obj);
      if(objtype==String.class)
        return new MoselStringArrayIn((String[])obj);
      if(par1s<0 || par1e<=par1s) return null;

      Field[] fs=parseName(obj,fname.substring(par1s+1,par1e));
      if(fs==null) return null;
      return new MoselObjArrayIn((Object[])obj,fs);
    }
    if(par1s<0 || par1e<=par1s) return null;

    Field[] fs=parseName(obj,fname.substring(par1s+1,par1e));
    if(fs==null) return null;
    return new MoselObjIn(obj,fs);
  }

  /**
   * An undotted name is looked up in the model bindings, then the global table. A dotted name is a
   * public static field, e.g. "p.C.f" reads field f of class p.C. Any failure yields null.
   */
  private static Object findObject(String fname, Hashtable bindings)
  {
    if(fname==null || fname.length()==0) return null;
    try {
      int en=fname.lastIndexOf('.');
      if(en<0) {
        Object o;
        if(bindings!=null && (o=bindings.get(fname))!=null) return o;
        return boundObjects.get(fname);
      }
      Class  cls=Class.forName(fname.substring(0,en));
      Field  fv=cls.getField(fname.substring(en+1));
      return fv.get(null);
    }
    catch(Exception e) {
      return null;
    }
  }

  /**
   * Resolves a comma-separated list of public field names against the array element type or the
   * object's class. Only boolean, int, double and String fields are accepted; otherwise null is
   * returned and any exception is printed to stderr.
   */
  private static Field[] parseName(Object obj,String s)
  {
    Class objtype=obj.getClass().isArray()?obj.getClass().getComponentType():obj.getClass();

    int cnt=1, pos=0, cp; // Parse for comma-separated parts of propName
    while((cp=s.indexOf(',',pos))>pos) { cnt++; pos=cp+1; }

    Field[] fs=new Field[cnt];
    int sp=0,ep=0,fi=0;
    try {
      // Get fields for specified property names
      while((ep=s.indexOf(',',sp))>sp) {
        fs[fi++]=objtype.getField(s.substring(sp,ep));
        sp=ep+1;
      }
      if(sp>=0)     fs[fi++]=objtype.getField(s.substring(sp));

      // Validate field types
      for(int i=0; i<fs.length; i++) {
        Class ft=fs[i].getType();
        if(ft!=Boolean.TYPE && ft!=Integer.TYPE && ft!=Double.TYPE && ft!=String.class) return null;
      }
    }
    catch(Exception e) { System.err.println(e.toString()); return null; }

    return fs;
  }
}
