/* Stand-in for the Mosel engine's compiler library (libxprm_mcJ): not the
   engine; see README.md. */
#include <jni.h>
