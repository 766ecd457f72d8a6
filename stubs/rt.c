/* Stand-in for the Mosel engine's runtime library (libxprm_rtJ): not the
   engine; see README.md. Here: the licence (always refused), the
   environment's settings and the JNI helpers of the other files. */
#define _GNU_SOURCE
#include "mosel.h"
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <ftw.h>

char *g_workdir, *g_defs[3];
static char *modpath, *localedir, *tmpdir;

/* ---- JNI helpers ---- */
jstring jstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

char *cstr(JNIEnv *env, jstring s)
{
  if(!s) return NULL;
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *r = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return r;
}

void jthrow(JNIEnv *env, const char *cls, const char *msg)
{
  (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

jobject jnew(JNIEnv *env, const char *cls, const char *sig, ...)
{
  jclass c = (*env)->FindClass(env, cls);
  va_list ap;
  va_start(ap, sig);
  jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), ap);
  va_end(ap);
  return o;
}

jlong jfield_j(JNIEnv *env, jobject o, const char *name)
{
  jclass c = (*env)->GetObjectClass(env, o);
  return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"));
}

/* sets field `name` of o; sig "I", "J" or an object signature */
void jset(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
  jclass c = (*env)->GetObjectClass(env, o);
  jfieldID f = (*env)->GetFieldID(env, c, name, sig);
  va_list ap;
  va_start(ap, sig);
  if(*sig == 'I') (*env)->SetIntField(env, o, f, va_arg(ap, int));
  else if(*sig == 'J') (*env)->SetLongField(env, o, f, va_arg(ap, jlong));
  else (*env)->SetObjectField(env, o, f, va_arg(ap, jobject));
  va_end(ap);
}

Model *model_of(JNIEnv *env, jobject self) { return (Model *)(intptr_t)jfield_j(env, self, "modRef"); }

/* ---- licence: refused, always, through XPRMLicenseError(int,String) ---- */
static void refuse(JNIEnv *env)
{
  (*env)->Throw(env, (jthrowable)jnew(env, "com/pelriza/XPRMLicenseError", "(ILjava/lang/String;)V", 0, NULL));
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRM_mminit(JNIEnv *env, jobject self)
{ refuse(env); return 1; }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMLicense_license(JNIEnv *env, jobject self, jint prev)
{ refuse(env); return 1; }

JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRM_beginLicensing(JNIEnv *env, jclass c)
{ return JNI_TRUE; }

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_endLicensing(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_finish(JNIEnv *env, jobject self)
{
  g_nmodels = 0;
  mod_release(1);
  for(int i = 0; i < 3; i++) { free(g_defs[i]); g_defs[i] = NULL; }
}

/* ---- environment ---- */
static void setstr(JNIEnv *env, char **v, jstring s) { free(*v); *v = cstr(env, s); }

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_setModulesPath(JNIEnv *env, jobject self, jstring s)
{ setstr(env, &modpath, s); }

JNIEXPORT jstring JNICALL Java_com_pelriza_XPRM_getModulesPath(JNIEnv *env, jobject self)
{ return jstr(env, modpath); }

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_setLocaleDir(JNIEnv *env, jobject self, jstring s)
{ setstr(env, &localedir, s); }

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_setDefaultWorkDir(JNIEnv *env, jobject self, jstring s)
{ setstr(env, &g_workdir, s); }

static const char *workdir(void)
{
  static char cwd[4096];
  return g_workdir ? g_workdir : getcwd(cwd, sizeof cwd);
}

JNIEXPORT jstring JNICALL Java_com_pelriza_XPRM_getDefaultWorkDir(JNIEnv *env, jobject self)
{ return jstr(env, workdir()); }

/* `tmp:` becomes the temporary directory, a relative name goes under the work dir */
char *expand(const char *name)
{
  char *r;
  if(!strncmp(name, "tmp:", 4)) {
    if(!tmpdir) {
      char t[] = "/tmp/moselXXXXXX";
      if(mkdtemp(t)) tmpdir = strdup(t);
    }
    r = malloc(strlen(name) + (tmpdir ? strlen(tmpdir) : 0) + 2);
    sprintf(r, "%s/%s", tmpdir ? tmpdir : "", name + 4);
  } else if(name[0] == '/') r = strdup(name);
  else {
    r = malloc(strlen(name) + strlen(workdir()) + 2);
    sprintf(r, "%s/%s", workdir(), name);
  }
  return r;
}

JNIEXPORT jstring JNICALL Java_com_pelriza_XPRM_expandPath(JNIEnv *env, jobject self, jstring s)
{
  char *n = cstr(env, s), *r = expand(n);
  jstring j = jstr(env, r);
  free(n); free(r);
  return j;
}

static int rm(const char *p, const struct stat *s, int f, struct FTW *w) { return remove(p); }

JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRM_removeTmpDir(JNIEnv *env, jobject self)
{
  if(!tmpdir) return JNI_FALSE;
  nftw(tmpdir, rm, 16, FTW_DEPTH | FTW_PHYS);
  free(tmpdir); tmpdir = NULL;
  return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRM_getVersions(JNIEnv *env, jobject self, jint code)
{
  static const int v[] = {5000000, 5000000, 1000000};
  return v[code];
}

/* default streams: 0 for models loaded afterwards, else one model's */
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRM_mmsetdefstream(JNIEnv *env, jclass c, jlong mod, jint index, jstring name)
{
  int i = index & ~16, w = i == 0 ? 0 : i == 2 ? 1 : i == 8 ? 2 : -1;
  if(w < 0) return JNI_TRUE;
  char *n = cstr(env, name);
  if(n && strncmp(n, "java:", 5)) {
    char *p = expand(n);
    FILE *f = fopen(p, w ? "a" : "r");
    free(p);
    if(!f) { free(n); return JNI_TRUE; }
    fclose(f);
  }
  char **d = mod ? &((Model *)(intptr_t)mod)->defs[w] : &g_defs[w];
  free(*d); *d = n;
  return JNI_FALSE;
}
