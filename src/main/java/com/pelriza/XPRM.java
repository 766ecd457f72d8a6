package com.pelriza;

import com.pelriza.mmjava.Mosel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * This class represents an environment for the deployment of Mosel models.
 * Using this class, it is in particular possible to compile a model. It also
 * enables you to manage the working directory, and to load modules or to
 * create models.
 * @see com.pelriza.mmjava.Mosel
 * @see com.pelriza.XPRMModel
 */
public class XPRM
{
  /**
   * Loads the native library when the class is initialised. Every native method depends on it, and
   * a missing library fails with UnsatisfiedLinkError before any instance exists.
   */
  static
  {
    System.loadLibrary("xprm_rtJ");
  }
  static native boolean mmsetdefstream(long userData,int index,String str);
  /**
   * Shared lock for construction and finalisation across all instances, so native initialisation
   * and shutdown never interleave.
   */
  static String synchro="";
  /**
   * True while there is no native environment to shut down; finalize() calls finish() only when
   * this is false.
   */
  private boolean finalised;
  /**
   * Flag for the standard Mosel program input.
   */
  public final static int F_INPUT=0;
  /**
   * Flag for the standard Mosel program output.
   */
  public final static int F_OUTPUT=2;
  /**
   * Flag for the standard Mosel program error output.
   */
  public final static int F_ERROR=8;
  /**
   * Flag for line buffered mode.
   */
  public final static int F_LINBUF=16;
  private native int mminit();
  private native int getVersions(int code);
  private native void finish();
  /**
   * Store the object <code>value</code> under the name <code>name</code>.
   * <P>This operation affects all Mosel models.</P>
   * @param name the identifier to which the value will be bound.
   * @param value the value to be bound to the identifier.
   * @see com.pelriza.mmjava.Mosel#bind Mosel.bind
   * @see #unbind
   * @see #unbindAll
   */
  public static void bind(String name,Object value)
  {
    Mosel.bind(name,value);
  }
  /**
   * Remove the binding of the object currently bound to this <i>name</i>.
   * <P>This operation affects all Mosel models.</P>
   * @param name the identifier that should be unbound.
   * @see com.pelriza.mmjava.Mosel#unbind Mosel.unbind
   * @see #bind
   * @see #unbindAll
   */
  public static void unbind(String name)
  {
    Mosel.unbind(name,null);
  }
  /**
   * Reset all XPRM end-user bindings.
   * <P>This operation affects all Mosel models.</P>
   * @see com.pelriza.mmjava.Mosel#unbindAll Mosel.unbindAll
   * @see #bind
   * @see #unbind
   */
  public static void unbindAll()
  {
    Mosel.unbindAll();
  }
  /**
   * Return a Mosel license for the specification <code>licensingString</code>.
   * @param licensingString a license specification.
   * @see XPRMLicense#XPRMLicense
   * @see #license(XPRMLicense)
   */
  public static XPRMLicense license(String licensingString)
  {
    return new XPRMLicense(licensingString);
  }
  /**
   * Return the default Mosel license.
   * @see XPRMLicense#XPRMLicense
   * @see #license(XPRMLicense)
   */
  public static XPRMLicense license()
  {
    // The cast selects the String constructor for the null argument, which per the Javadoc gives
    // the default license.
    return new XPRMLicense((String)null);
  }
  /**
   * Validate a Mosel license <code>lic</code> for use by this instance
   * of the Mosel runtime libraries.
   * @param lic the Mosel license to be directed to this instance.
   * @exception XPRMLicenseError If the license validation fails.
   * @see XPRMLicense#XPRMLicense
   * @see XPRMLicense#license
   */
  public static void license(XPRMLicense lic) throws XPRMLicenseError
  {
    // Stores in ifDevelopmentLicense whether license(1) returned 16; any other result leaves the
    // flag false.
    lic.ifDevelopmentLicense=lic.license(1)==16;
  }
  /**
   * Create a new instance of a Mosel environment.
   * @see #finalize
   * @exception XPRMLicenseError If the Mosel license validation fails.
   */
  public XPRM() throws XPRMLicenseError
  {
    // Delegating with null skips the setModulesPath call.
    this(null);
  }
  /**
   * Create a new instance of a Mosel environment and call
   * {@link #setModulesPath XPRM.setModulesPath(<i>modpath</i>)}
   * if <code>modpath</code> is not <code>null</code>.
   * @see #XPRM()
   * @see #setModulesPath
   * @exception XPRMLicenseError If the Mosel license validation fails.
   * @exception RuntimeException If the default streams cannot be set.
   */
  public XPRM(String modpath) throws XPRMLicenseError
  {
    synchronized(synchro)
    {
      // Stays true until every step below succeeds, so finalize() never passes to finish() an
      // instance whose constructor threw.
      finalised=true;
      // Any non-zero result from mminit() is reported as a license error, not as an I/O error.
      if(mminit()==0)
      {
        // The module path is set before the default streams.
        if(modpath!=null)
          setModulesPath(modpath);
        try
        {
          // A null file name selects the standard stream for each channel; error output is set
          // first, then output, then input.
          setDefaultStream(F_ERROR,null);
          setDefaultStream(F_OUTPUT,null);
          setDefaultStream(F_INPUT,null);
        }
        catch(Exception e)
        {
          // Any failure while setting the streams becomes this RuntimeException, and the original
          // exception is dropped.
          throw new RuntimeException(
            "default streams cannot be set: is 'mmjava' properly installed?");
        }
      }
      else
        throw new XPRMLicenseError("Mosel initialisation failed");
      // Cleared only after initialisation and stream setup both succeed.
      finalised=false;
    }
  }
  /**
   * Load the Mosel program file or BIM file <code>source</code>, create a
   * model and return an object of type {@link XPRMModel XPRMModel}
   * functioning as a handle for this model.
   * @param source name of the Mosel program or BIM file to be loaded.
   * @return a handle for this model.
   * @exception IOException if the model cannot be loaded.
   * @see #loadModel(java.lang.String) loadModel(source)
   */
  public XPRMModel loadModel(String source, String datafile, String param,
                             String debug, String paramfile)
       throws IOException
  {
    // All five arguments are passed on unchecked, so null values reach XPRMModel as they are.
    return new XPRMModel(this,source,datafile,param,debug,paramfile);
  }
  /**
   * Load the Mosel program file or BIM file <code>model</code>, create the
   * model and return an object of type {@link XPRMModel XPRMModel}
   * functioning as a handle for this model.
   * @param model name of the Mosel program or BIM file to be loaded.
   * @return a handle for this model.
   * @exception IOException if the model cannot be loaded.
   */
  public XPRMModel loadModel(String model) throws IOException
  {
    return new XPRMModel(this,model,null,null,null,null);
  }
  /**
   * Compile the Mosel program file <code>source</code> and create a compiled
   * model (binary) file <code>objfile</code>, which can thereafter be loaded,
   * e.g. via {@link #loadModel(java.lang.String) loadModel}.
   * @param workdir the working directory used for the compilation.
   * @param source the name of the source file.
   * @param objfile the name of the compiled model file to be (over)written.
   * @param modfiles a list of names of files for pre-compilation.
   * @param params the parameters to be passed to the compiler.
   * @param display a list of identifiers of objects to be displayed.
   * @param linctrs options controlling the handling of linear constraints.
   * @exception XPRMCompileException When the compilation fails.
   * @exception XPRMLicenseError When no compiler licence is available.
   */
  public void compile(String workdir,String source,String objfile,
                      String modfiles,String params,String display,
                      String linctrs) throws XPRMCompileException,XPRMLicenseError
  {
    // Return codes map one to one: 0 is success, 1 parsing, 2 compilation, 3 BIM writing, 4
    // missing compiler license. Any other value raises an Error, not a checked exception.
    switch(XPRMMC.compile(workdir,source,objfile,modfiles,params,display,
                          linctrs))
    {
      case 0:
        break;
      case 1:
        throw new XPRMCompileException(1,"Parsing failed");
      case 2:
        throw new XPRMCompileException(2,"Compilation failed");
      case 3:
        throw new XPRMCompileException(3,"Writing of BIM file failed");
      case 4:
        throw new XPRMLicenseError("Mosel compiler not authorized");
      default: // Should not happen
        throw new Error("Unexpected return value for 'compmod'.");
    }
  }
  /**
   * This function behaves identically to the function
   * {@link #compile(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)
   * compile}, with default values for the remaining parameters.
   * @param workdir the working directory used for the compilation.
   * @param source the name of the source file.
   * @param objfile the name of the compiled model file to be (over)written.
   * @param libfiles a list of names of library files for pre-compilation.
   * @exception XPRMCompileException When the compilation fails.
   * @exception XPRMLicenseError When no compiler licence is available.
   */
  public void compile(String workdir,String source,String objfile,
                      String libfiles) throws XPRMCompileException,XPRMLicenseError
  {
    // The four-argument form passes libfiles in the modfiles position and null for params, display
    // and linctrs.
    compile(workdir,source,objfile,libfiles,null,null,null);
  }
  /**
   * This function behaves identically to the function
   * {@link #compile(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)
   * compile}. Default values are used for all parameters other than the
   * name of the Mosel program file.
   * @param source name of the source file.
   * @exception XPRMCompileException When the compilation fails.
   * @exception XPRMLicenseError When no compiler licence is available.
   */
  public void compile(String source)
                      throws XPRMCompileException,XPRMLicenseError
  {
    // Every argument except source is null, so the working directory and output file take their
    // defaults.
    compile(null,source,null,null,null,null,null);
  }
  /**
   * This function behaves identically to the function
   * {@link #compile(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)
   * compile}. Default values are used for all parameters other than the
   * working directory and the name of the Mosel program file.
   * @param workdir the working directory used for the compilation.
   * @param source name of the source file.
   * @exception XPRMCompileException When the compilation fails.
   * @exception XPRMLicenseError When no compiler licence is available.
   */
  public void compile(String workdir,String source)
                      throws XPRMCompileException,XPRMLicenseError
  {
    compile(workdir,source,null,null);
  }
  /**
   * This function behaves identically to the function
   * {@link #compile(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)
   * compile}. Default values are used for all parameters other than the
   * working directory, the name of the Mosel program file and the name of
   * the compiled model file.
   * @param workdir the working directory used for the compilation.
   * @param source name of the source file.
   * @param objfile name of the compiled model file to be (over)written.
   * @exception XPRMCompileException When the compilation fails.
   * @exception XPRMLicenseError When no compiler licence is available.
   */
  public void compile(String workdir,String source,
                      String objfile) throws XPRMCompileException,XPRMLicenseError
  {
    compile(workdir,source,objfile,null);
  }
  /**
   * If the argument <code>autounload</code> is <code>true</code>, modules
   * are unloaded once they are no longer used by any Mosel model.
   * @param autounload automatically unload modules which are no longer used
   *        if <code>true</code>, keep modules in memory otherwise.
   * @see com.pelriza.XPRMModule#unload XPRMModule.unload
   */
  public native void setAutoUnloadModules(boolean autounload);
  /**
   * Unload the modules that are no longer in use.
   * @see com.pelriza.XPRMModule#unload XPRMModule.unload
   * @see #loadModule
   */
  public native void flushModules();
  /**
   * Set the paths where Mosel modules are located.
   * @param modpath the list of all paths.
   * @see #getModulesPath
   * @see #loadModule
   */
  public native void setModulesPath(String modpath);
  /**
   * Get the paths where Mosel modules are located.
   * @return the list of all paths.
   * @see #setModulesPath
   * @see #loadModule
   */
  public native String getModulesPath();
  /**
   * Load a module.
   * @param module the name of the module to be loaded.
   * @return the loaded Mosel module.
   * @exception FileNotFoundException when the module cannot be found.
   * @see #findModule
   * @see #flushModules
   * @see #setModulesPath
   * @see com.pelriza.XPRMModule XPRMModule
   */
  public XPRMModule loadModule(String module) throws FileNotFoundException
  {
    // A zero handle means the module could not be loaded, and the exception carries no message.
    long ref=XPRMModule.mmpreloaddso(module);
    if(ref==0) throw new FileNotFoundException();
    return new XPRMModule(ref);
  }
  /**
   * Get the list of all modules that are currently loaded.
   */
  public XPRMModules modules()
  {
    return new XPRMModules();
  }
  /**
   * Get a specific module that is currently loaded.
   * @param name the name of the module to be found.
   * @return the loaded module.
   * @exception NoSuchElementException When the module cannot be found.
   * @see #loadModule
   * @see #setModulesPath
   * @see com.pelriza.XPRMModule XPRMModule
   */
  public XPRMModule findModule(String name) throws NoSuchElementException
  {
    // A zero handle means no loaded module has this name, and the exception carries no message.
    long ref=XPRMModule.mmfinddso(name);
    if(ref==0) throw new NoSuchElementException();
    return new XPRMModule(ref);
  }
  /**
   * Get the list of all currently available I/O drivers.
   */
  public XPRMIODrivers IODrivers()
  {
    return new XPRMIODrivers();
  }
  /**
   * Specify the directory in which locale information files can be found.
   * @param path the directory containing the locale information.
   */
  public native void setLocaleDir(String path);
  /**
   * Change the default work directory to the directory <code>directory</code>.
   * @param directory the path of the directory to be used as the
   *        default work directory.
   * @see #getDefaultWorkDir
   */
  public native void setDefaultWorkDir(String directory);
  /**
   * Obtain the directory currently used as the default work directory.
   * @return the default work directory.
   * @see #setDefaultWorkDir
   */
  public native String getDefaultWorkDir();
  /**
   * Remove the temporary directory.
   * @return <code>true</code> if the temporary directory has been removed,
   * <code>false</code> otherwise.
   * @see #setDefaultWorkDir
   * @see #getDefaultWorkDir
   */
  public native boolean removeTmpDir();
  /**
   * Expand the Mosel path specifications in the string <code>inname</code>.
   * @return the expanded path.
   */
  public native String expandPath(String inname);

  /**
   * Define the default stream to be used for a channel.
   * @param ftype the channel flag ({@link #F_INPUT}, {@link #F_OUTPUT}
   *              or {@link #F_ERROR}).
   * @param ofile the name of the file to be used; <code>null</code>
   *              selects the standard default stream.
   * @exception IOException when the stream cannot be set.
   */
  public void setDefaultStream(int ftype, String ofile) throws IOException
  {
    // The native call returns true on failure. Its first argument is always 0 here.
    if (mmsetdefstream(0, ftype, ofile))
      throw new IOException();
  }

  /**
   * Get information about the version of the Mosel libraries.
   * @see XPRMVersion
   */
  public XPRMVersion getVersion()
  {
     // Same native request as getVersion(0), without the range check.
     return new XPRMVersion(getVersions(0));
  }

  /**
   * Get version information of the kind selected by <code>req</code>.
   * @param req the kind of version information: 0, 1 or 2.
   * @exception RuntimeException if <code>req</code> is not 0, 1 or 2.
   * @see XPRMVersion
   */
  public XPRMVersion getVersion(int req)
  {
    // Checked before the native call, so only 0, 1 and 2 reach getVersions.
    if(req<0 || req>2)
      throw new RuntimeException(
       "parameter for getVersion must be 0,1 or 2");
    return new XPRMVersion(getVersions(req));
  }

  /**
   * Begin the licensing process.
   * @see #endLicensing
   */
  public static native boolean beginLicensing();

  /**
   * End the licensing process.
   * @see #beginLicensing
   * @see #finalize
   */
  public static native void endLicensing();

  /**
   * Finalize this instance of the Mosel runtime libraries.
   * @see #XPRM()
   * @see com.pelriza.XPRMModel#dispose XPRMModel.dispose
   * @see com.pelriza.XPRMModule XPRMModule
   */
  public void finalize()
  {
    // Licensing begins before the lock is taken. The finally block makes endLicensing run even if
    // finish() throws. The boolean result of beginLicensing is ignored.
    beginLicensing();
    try
    {
      synchronized(synchro)
      {
        // Makes finish() run at most once per instance, whether finalize() is called explicitly,
        // by the garbage collector, or both. If finish() throws, the flag stays false.
        if(!finalised)
        {
          finish();
          finalised=true;
        }
      }
    }
    finally
    {
      endLicensing();
    }
  }
}
