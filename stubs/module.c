/* Stand-in for the Mosel engine: its built-in modules (mmsystem, mmjava,
   mmxprs), their I/O drivers, and a model's dependencies and annotations.
   Not the engine. */
#include "mosel.h"
#include <glpk.h>
#include <stdlib.h>
#include <string.h>

typedef struct { const char *name; int loaded, number; } Mod;
static Mod mods[] = {{"mmsystem"}, {"mmjava"}, {"mmxprs"}};
#define NMOD 3
#define VERSION 1000000
static int autounload, nload;

typedef struct { int mod; const char *name, *partyp; int type, nbpar; } Proc;
static const Proc procs[] = {
  {2, "minimize", "c", 0, 1}, {2, "maximize", "c", 0, 1},
  {2, "getobjval", "", T_REAL, 0}, {2, "getprob", "mpproblem:", 4095, 0}};
typedef struct { int mod; const char *name; int flag; } Type;
static const Type types[] = {{0, "text", 0x5ff}, {2, "mpproblem", 0x203}};
typedef struct { int mod; const char *name, *desc; int type; } Param;
static const Param params[] = {
  {2, "XPRS_VERBOSE", "GLPK's messages", T_BOOL | 0x3000}, {2, "XPRS_MAXTIME", "GLPK's time limit (s)", T_INT | 0x3000}};
typedef struct { int mod; const char *name, *info; } Driver;
static const Driver drivers[] = {{1, "java", "Java objects and streams"}, {1, "jraw", "raw Java arrays and objects"}};

static int mod_find(const char *name)
{
  for(int i = 0; i < NMOD; i++) if(!strcmp(mods[i].name, name)) return i;
  return -1;
}

void mod_use(const char *name)
{
  int i = mod_find(name);
  if(i >= 0 && !mods[i].loaded) { mods[i].loaded = 1; mods[i].number = ++nload; }
}

static int refs(int i)
{
  int n = 0;
  for(int k = 0; k < g_nmodels; k++)
    for(int u = 0; u < g_models[k]->nuses; u++) n += !strcmp(g_models[k]->uses[u], mods[i].name);
  return n;
}

/* unloads the modules that no loaded model uses: all, or those that auto-unload */
void mod_release(int all)
{
  for(int i = 0; i < NMOD; i++) if((all || autounload) && !refs(i)) mods[i].loaded = 0;
}

JNIEXPORT void JNICALL Java_com_pelriza_XPRM_setAutoUnloadModules(JNIEnv *env, jobject self, jboolean a) { autounload = a; }
JNIEXPORT void JNICALL Java_com_pelriza_XPRM_flushModules(JNIEnv *env, jobject self) { mod_release(1); }

static jlong find(JNIEnv *env, jstring name, int load)
{
  char *n = cstr(env, name);
  int i = mod_find(n);
  if(i >= 0 && load) mod_use(n);
  free(n);
  return i >= 0 && mods[i].loaded ? i + 1 : 0;
}

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMModule_mmpreloaddso(JNIEnv *env, jclass c, jstring name) { return find(env, name, 1); }
JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMModule_mmfinddso(JNIEnv *env, jclass c, jstring name) { return find(env, name, 0); }

/* loaded modules in load order */
JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMModules_mmgetnextdso(JNIEnv *env, jclass c, jlong prev)
{
  int after = prev ? mods[prev - 1].number : 0, best = -1;
  for(int i = 0; i < NMOD; i++)
    if(mods[i].loaded && mods[i].number > after && (best < 0 || mods[i].number < mods[best].number)) best = i;
  return best + 1;
}

static int M(JNIEnv *env, jobject self) { return jfield_j(env, self, "dsoRef") - 1; }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModule_getName(JNIEnv *env, jobject self) { return jstr(env, mods[M(env, self)].name); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModule_getNumber(JNIEnv *env, jobject self) { return mods[M(env, self)].number; }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModule_mmgetversion(JNIEnv *env, jobject self) { return VERSION; }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModule_getNumberOfReferences(JNIEnv *env, jobject self) { return refs(M(env, self)); }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModule_getCertificate(JNIEnv *env, jobject self) { return jstr(env, ""); }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModule_getPath(JNIEnv *env, jobject self) { return jstr(env, ""); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModule_getPriority(JNIEnv *env, jobject self) { return 0; }

/* the entry of module `dso` at or after position `ref` of a table: its position, -1 if none */
#define NEXT(tab, dso, ref) ({ int _i = (ref); \
  while(_i < (int)(sizeof tab / sizeof tab[0]) && (dso ? tab[_i].mod != dso - 1 : !mods[tab[_i].mod].loaded)) _i++; \
  _i < (int)(sizeof tab / sizeof tab[0]) ? _i : -1; })

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMProcedures_mmgetnextdsoproc(JNIEnv *env, jobject self, jlong dso, jlong ref)
{
  int i = NEXT(procs, dso, ref);
  if(i < 0) return 0;
  jset(env, self, "name", "Ljava/lang/String;", jstr(env, procs[i].name));
  jset(env, self, "partyp", "Ljava/lang/String;", jstr(env, procs[i].partyp));
  jset(env, self, "nbpar", "I", procs[i].nbpar);
  jset(env, self, "type", "I", procs[i].type);
  return i + 1;
}

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMConstants_mmgetnextdsoconst(JNIEnv *env, jobject self, jlong dso, jlong ref)
{
  if(dso != 3 || ref >= 2) return 0;
  char v[64];
  snprintf(v, sizeof v, "GLPK %s", glp_version());
  jobject c = ref ? jnew(env, "com/pelriza/XPRMBoolConst", "(Ljava/lang/String;Z)V", jstr(env, "XPRS_MIP"), JNI_TRUE)
                  : jnew(env, "com/pelriza/XPRMStrConst", "(Ljava/lang/String;Ljava/lang/String;)V", jstr(env, "XPRS_SOLVER"), jstr(env, v));
  jset(env, self, "cst", "Lcom/pelriza/XPRMConstant;", c);
  return ref + 1;
}

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMNativeTypes_mmgetnextdsotype(JNIEnv *env, jobject self, jlong dso, jlong ref)
{
  int i = NEXT(types, dso, ref);
  if(i < 0) return 0;
  jset(env, self, "name", "Ljava/lang/String;", jstr(env, types[i].name));
  jset(env, self, "flag", "I", types[i].flag);
  return i + 1;
}

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMDParameters_mmgetnextdsoparam(JNIEnv *env, jobject self, jlong dso, jlong ref)
{
  int i = NEXT(params, dso, ref);
  if(i < 0) return 0;
  jset(env, self, "name", "Ljava/lang/String;", jstr(env, params[i].name));
  jset(env, self, "desc", "Ljava/lang/String;", jstr(env, params[i].desc));
  jset(env, self, "type", "I", params[i].type);
  return i + 1;
}

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMDParameter_mmgetdsoparam(JNIEnv *env, jclass c, jlong dso, jlong mod, jstring name)
{
  Model *m = (Model *)(intptr_t)mod;
  char *n = cstr(env, name);
  jobject r = NULL;
  if(dso == 3 && !strcmp(n, "XPRS_VERBOSE")) r = jnew(env, "com/pelriza/XPRMBoolRef", "(Z)V", (jboolean)(m->verbose != 0));
  if(dso == 3 && !strcmp(n, "XPRS_MAXTIME")) r = jnew(env, "com/pelriza/XPRMIntRef", "(I)V", m->maxtime);
  free(n);
  return r;
}

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMIODrivers_mmgetnextiodriver(JNIEnv *env, jobject self, jlong prev)
{
  int i = NEXT(drivers, 0, prev);
  if(i < 0) return 0;
  jset(env, self, "name", "Ljava/lang/String;", jstr(env, drivers[i].name));
  jset(env, self, "dso", "Ljava/lang/String;", jstr(env, mods[drivers[i].mod].name));
  jset(env, self, "info", "Ljava/lang/String;", jstr(env, drivers[i].info));
  return i + 1;
}

/* ---- a model's dependencies and annotations ---- */
JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMDependencies_mmgetnextdep(JNIEnv *env, jobject self, jlong mod, jlong ref)
{
  Model *m = (Model *)(intptr_t)mod;
  if(ref >= m->nuses) return NULL;
  jset(env, self, "ref", "J", ref + 1);
  return jnew(env, "com/pelriza/XPRMDependency", "(Ljava/lang/String;II)V", jstr(env, m->uses[ref]), VERSION, 0);
}

JNIEXPORT void JNICALL Java_com_pelriza_XPRMDependencies_mmskipalldep(JNIEnv *env, jclass c, jlong mod, jlong ref) {}

JNIEXPORT jobjectArray JNICALL Java_com_pelriza_XPRMModel_mmgetann(JNIEnv *env, jobject self, jstring name, jstring key)
{
  Model *m = model_of(env, self);
  char *n = cstr(env, name), *k = cstr(env, key);
  int i = n ? find_ident(m, n) : -1, cnt = 0;
  Ann *a = n ? (i >= 0 ? m->id[i].ann : NULL) : m->ann;
  int na = n ? (i >= 0 ? m->id[i].nann : 0) : m->nann, sel[na + 1];
  for(int j = 0; j < na; j++) {
    size_t l = k ? strlen(k) : 0;
    if(!k || !strcmp(a[j].key, k) || (!strncmp(a[j].key, k, l) && a[j].key[l] == '.')) sel[cnt++] = j;
  }
  jobjectArray r = (*env)->NewObjectArray(env, cnt, (*env)->FindClass(env, "com/pelriza/XPRMAnnotation"), NULL);
  for(int j = 0; j < cnt; j++)
    (*env)->SetObjectArrayElement(env, r, j, jnew(env, "com/pelriza/XPRMAnnotation", "(Ljava/lang/String;Ljava/lang/String;)V", jstr(env, a[sel[j]].key), jstr(env, a[sel[j]].val)));
  free(n); free(k);
  return r;
}
