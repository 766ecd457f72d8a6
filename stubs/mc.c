/* Stand-in for the Mosel engine's compiler library (libxprm_mcJ): not the
   engine; see README.md. It checks a model with the runtime's parser and
   writes a BIM file that is the checked source behind a marking line. With
   no work directory given, names resolve as the runtime's (default work dir). */
#include "mosel.h"
#include <stdlib.h>
#include <string.h>

static char *path(JNIEnv *env, jstring dir, jstring name)
{
  const char *d = dir ? (*env)->GetStringUTFChars(env, dir, NULL) : NULL;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  char *r = d ? malloc(strlen(n) + strlen(d) + 2) : expand(n);
  if(d && *d && n[0] != '/') sprintf(r, "%s/%s", d, n); else if(d) strcpy(r, n);
  if(d) (*env)->ReleaseStringUTFChars(env, dir, d);
  (*env)->ReleaseStringUTFChars(env, name, n);
  return r;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMMC_compile(JNIEnv *env, jclass c, jstring workdir,
    jstring source, jstring objfile, jstring modfiles, jstring params, jstring display, jstring linctrs)
{
  char *src = path(env, workdir, source), *obj;
  char *text = read_file(src, NULL);
  int code;
  if(!text) { fprintf(stderr, "%s: cannot open file\n", src); free(src); return 1; }
  Model *m = parse_model(text, src, stderr, &code);
  if(!m) { free(text); free(src); return code; }
  if(objfile) obj = path(env, workdir, objfile);
  else {
    char *dot = strrchr(src, '.'), *slash = strrchr(src, '/');
    obj = malloc(strlen(src) + 5);
    strcpy(obj, src);
    if(dot && (!slash || dot > slash)) obj[dot - src] = 0;
    strcat(obj, ".bim");
  }
  FILE *f = fopen(obj, "w");
  code = 0;
  if(!f || fprintf(f, "!BIM stand-in, compiled from %s\n%s", src, text) < 0) code = 3;
  if(f && fclose(f)) code = 3;
  if(code) fprintf(stderr, "%s: cannot write file\n", obj);
  free(text); free(src); free(obj);
  return code;
}
