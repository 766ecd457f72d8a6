/* Stand-in for the Mosel engine's runtime library (libxprm_rtJ): not the
   engine. It never grants a licence; see README.md and stubs/mosel.h. */
#include <jni.h>

/* Licence: refused, always, through XPRMLicenseError(int,String) */
static void refuse(JNIEnv *env)
{
  jclass c = (*env)->FindClass(env, "com/pelriza/XPRMLicenseError");
  jmethodID m = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
  jobject e = (*env)->NewObject(env, c, m, 0, NULL);
  (*env)->Throw(env, (jthrowable)e);
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRM_mminit(JNIEnv *env, jobject self)
{ refuse(env); return 1; }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMLicense_license(JNIEnv *env, jobject self, jint prev)
{ refuse(env); return 1; }

JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRM_beginLicensing(JNIEnv *env, jclass c)
{ return JNI_TRUE; }

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_endLicensing(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_finish(JNIEnv *env, jobject self) {}
