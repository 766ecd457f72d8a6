/* Stand-in for the Mosel engine: loading and running models, their
   streams and the debugger's hooks. Not the engine. */
#include "mosel.h"
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;  /* models are unloaded by Java's finalizer thread too */
int g_nmodels; Model **g_models;
static int nloaded, gcap;
#define P(r) ((Model *)(intptr_t)(r))

/* ---- streams ---- */
jobject jstream_open(Model *m, int flags, const char *name)
{
  JNIEnv *env = m->env;
  jclass c = (*env)->FindClass(env, "com/pelriza/mmjava/Mosel");
  jmethodID o = (*env)->GetStaticMethodID(env, c, "open", "(ILjava/lang/String;Lcom/pelriza/XPRMModel;Ljava/util/Hashtable;)Lcom/pelriza/mmjava/MoselStream;");
  jobject s = (*env)->CallStaticObjectMethod(env, c, o, flags, jstr(env, name), m->jmod, m->jbind);
  if((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
  return s;
}

static int transfer(Model *m, jobject s, void *buf, int len)
{
  JNIEnv *env = m->env;
  jmethodID t = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "transfer", "(Ljava/nio/ByteBuffer;J)I");
  jobject bb = (*env)->NewDirectByteBuffer(env, buf, len);
  int r = (*env)->CallIntMethod(env, s, t, bb, (jlong)(intptr_t)m);
  (*env)->DeleteLocalRef(env, bb);
  if((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
  if(r < 0) {
    jstring e = (*env)->CallObjectMethod(env, s, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "errmsg", "()Ljava/lang/String;"));
    char *msg = e ? cstr(env, e) : NULL;
    if(msg) { fprintf(stderr, "%s\n", msg); free(msg); }
  }
  return r;
}

int jstream_write(Model *m, jobject s, const char *buf, int len) { return transfer(m, s, (void *)buf, len); }

/* everything the stream has, or NULL when it fails */
char *jstream_read(Model *m, jobject s, int *len)
{
  char *b = malloc(4097);
  int cap = 4096, r;
  *len = 0;
  while((r = transfer(m, s, b + *len, cap - *len)) > 0) {
    *len += r;
    if(*len == cap) b = realloc(b, (cap *= 2) + 1);
  }
  if(r < 0) { free(b); return NULL; }
  b[*len] = 0;
  return b;
}

void out_write(Model *m, int w, const char *s, int len)
{
  Stream *o = &m->out[w];
  if(o->j) jstream_write(m, o->j, s, len);
  else { FILE *f = o->f ? o->f : w == 2 ? stderr : stdout; fwrite(s, 1, len, f); fflush(f); }
}

void rt_error(Model *m, int line, const char *fmt, ...)
{
  char b[1024];
  int n = snprintf(b, sizeof b, "%s:%d: ", m->file, line);
  va_list ap;
  va_start(ap, fmt);
  n += vsnprintf(b + n, sizeof b - n - 1, fmt, ap);
  va_end(ap);
  if(n > (int)sizeof b - 2) n = sizeof b - 2;
  b[n++] = '\n';
  out_write(m, 2, b, n);
}

static int open_streams(Model *m)
{
  JNIEnv *env = m->env;
  for(int w = 1; w < 3; w++) {
    Stream *o = &m->out[w];
    const char *n = m->defs[w];
    memset(o, 0, sizeof *o);
    if(!n) continue;
    if(!strncmp(n, "java:", 5)) {
      jobject j = jstream_open(m, 2, n + 5);
      if(!j) { fprintf(stderr, "%s: cannot open stream `%s'\n", m->file, n); return RT_IOERR; }
      o->j = (*env)->NewGlobalRef(env, j);
    } else {
      char *p = expand(n);
      o->f = fopen(p, "w");
      free(p);
      if(!o->f) { fprintf(stderr, "%s: cannot open stream `%s'\n", m->file, n); return RT_IOERR; }
    }
  }
  return 0;
}

static void close_streams(Model *m)
{
  for(int w = 1; w < 3; w++) {
    Stream *o = &m->out[w];
    if(o->j) (*m->env)->DeleteGlobalRef(m->env, o->j);
    if(o->f) fclose(o->f);
    memset(o, 0, sizeof *o);
  }
}

/* ---- loading ---- */
JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMModel_mmloadmod(JNIEnv *env, jclass c, jstring name,
    jstring srcpath, jstring dirpath, jstring params, jstring lic)
{
  char *n = cstr(env, name), *p = expand(n);
  long size;
  int code;
  char *text = read_file(p, &size);
  Model *m = text ? parse_model(text, n, stderr, &code) : NULL;
  free(text); free(p);
  if(!m) { free(n); return 0; }
  m->file = n; m->size = size; m->number = ++nloaded;
  m->main.stat = 4; m->cur = m->sel = &m->main;
  for(int i = 0; i < 3; i++) m->defs[i] = xstrdup(g_defs[i]);
  for(int i = 0; i < m->nuses; i++) mod_use(m->uses[i]);
  run_reset(m);
  pthread_mutex_lock(&lock);
  g_models = grow(g_models, g_nmodels, &gcap, sizeof(Model *));
  g_models[g_nmodels++] = m;
  pthread_mutex_unlock(&lock);
  return (jlong)(intptr_t)m;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_mmunloadmod(JNIEnv *env, jclass c, jlong ref)
{
  pthread_mutex_lock(&lock);
  for(int i = 0; i < g_nmodels; i++)
    if(g_models[i] == P(ref)) { g_models[i] = g_models[--g_nmodels]; break; }
  mod_release(0);
  pthread_mutex_unlock(&lock);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_mmgetnblndx(JNIEnv *env, jclass c, jlong ref) { return P(ref)->nst; }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModel_getName(JNIEnv *env, jobject self) { return jstr(env, model_of(env, self)->name); }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModel_getSysComment(JNIEnv *env, jobject self) { return jstr(env, model_of(env, self)->from); }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModel_getUserComment(JNIEnv *env, jobject self) { return jstr(env, ""); }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModel_getKeyFingerprint(JNIEnv *env, jobject self) { return jstr(env, ""); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_getNumber(JNIEnv *env, jobject self) { return model_of(env, self)->number; }
JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMModel_getSize(JNIEnv *env, jobject self) { return model_of(env, self)->size; }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_getsecstat(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_getmodversion(JNIEnv *env, jobject self) { return model_of(env, self)->version; }

/* ---- running ---- */
void run_reset(Model *m)
{
  for(int i = 0; i < m->nid; i++) ident_create(m, &m->id[i], 0);
  memset(&m->main, 0, sizeof m->main);
  m->main.stat = 4; m->cur = m->sel = &m->main;
}

/* NAME=value,... as XPRMModel.setExecParam writes it */
static int apply_params(Model *m, const char *s)
{
  while(*s) {
    while(*s == ' ' || *s == ',') s++;
    if(!*s) break;
    const char *e = strchr(s, '=');
    if(!e) return RT_ERROR;
    char *name = strndup(s, e - s), *v = malloc(strlen(e) + 1), *d = v;
    s = e + 1;
    while(*s == ' ') s++;
    if(*s == '\'') { for(s++; *s && *s != '\''; ) *d++ = *s++; if(*s) s++; }
    else if(*s == '"') {
      for(s++; *s && *s != '"'; s++) { if(*s == '\\' && (s[1] == '=' || s[1] == '"')) s++; *d++ = *s; }
      if(*s) s++;
    } else while(*s && *s != ',') *d++ = *s++;
    *d = 0;
    int i = find_ident(m, name), bad = 0;
    if(i >= 0 && m->id[i].kind == K_PARAM) {
      Ident *p = &m->id[i];
      char *end = v;
      if(p->elt == T_INT) p->v.i = strtol(v, &end, 10);
      else if(p->elt == T_REAL) p->v.r = strtod(v, &end);
      else if(p->elt == T_BOOL) { p->v.i = !strcmp(v, "true") || !strcmp(v, "1"); end = p->v.i || !strcmp(v, "false") || !strcmp(v, "0") ? v + strlen(v) : v; }
      else { p->v.s = xstrdup(v); end = v + strlen(v); }
      bad = (!*v && p->elt != T_STR) || *end;
      if(bad) rt_error(m, 0, "invalid value `%s' for parameter `%s'", v, name);
    }
    free(name); free(v);
    if(bad) return RT_ERROR;
  }
  return 0;
}

/* the debugger's call before statement li; RT_BREAK to stop */
static int debug_hook(Model *m, int li)
{
  JNIEnv *env = m->env;
  int n = 0;
  for(int b = 0; b < m->nbrk && !n; b++) if(m->brk[b] == li) n = b + 1;
  if(!(n || m->step == 1 || (m->step == 2 && m->depth <= m->stepdepth) || m->runto == li)) return 0;
  m->runto = 0;
  jobject loc = jnew(env, "com/pelriza/XPRMLocation", "(Lcom/pelriza/XPRMModel;I)V", m->jmod, li);
  jmethodID d = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, m->jdbg), "debug", "(ILcom/pelriza/XPRMLocation;)Lcom/pelriza/XPRMLocation;");
  jobject a = (*env)->CallObjectMethod(env, m->jdbg, d, n, loc);
  if((*env)->ExceptionCheck(env)) return RT_BREAK;
  int r = a ? (*env)->GetIntField(env, a, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, a), "lineIndex", "I")) : 0;
  m->step = 0;
  if(r == -3) { m->stop = 1; return RT_BREAK; }
  if(r == -2) { m->step = 2; m->stepdepth = m->depth; }
  else if(r == -1) m->step = 1;
  else if(r > 0) m->runto = r;
  return 0;
}

static char *writeln_text(Model *m, Stmt *s)
{
  char *out = xstrdup(""), b[64];
  for(int i = 2; i < s->nt - 1; i++) {
    Tok *t = &s->t[i];
    char *x = NULL;
    int neg = is_sym(t, "-");
    if(neg) t++, i++;
    if(t->k == TK_STR) x = xstrdup(t->s);
    else if(t->k == TK_INT) { sprintf(b, "%ld", neg ? -t->i : t->i); x = xstrdup(b); }
    else if(t->k == TK_REAL) { sprintf(b, "%g", neg ? -t->r : t->r); x = xstrdup(b); }
    else if(is_id(t, "getobjval")) { sprintf(b, "%g", prob_of(m)->obj); x = xstrdup(b); }
    else if(t->k == TK_ID) { Ident *d = &m->id[find_ident(m, t->s)]; x = val_str(m, d->tc, d->v); }
    if(!x) continue;
    out = realloc(out, strlen(out) + strlen(x) + 2);
    strcat(out, x);
    free(x);
  }
  strcat(out, "\n");
  return out;
}

static int exec_stmt(Model *m, Stmt *s)
{
  Tok *t = s->t;
  switch(s->kind) {
  case ST_WRITELN: {
    char *x = writeln_text(m, s);
    out_write(m, 1, x, strlen(x));
    free(x);
    return 0;
  }
  case ST_EXIT:
    m->result = t[2].k == TK_ID ? m->id[find_ident(m, t[2].s)].v.i : lit_val(m, &t[2], T_INT, NULL) == 2 ? -t[3].i : t[2].i;
    m->exited = 1;
    return 0;
  case ST_CALL: {
    int id = find_ident(m, t[0].s), r;
    if(m->depth >= 63) { rt_error(m, s->line, "too many nested calls"); return RT_ERROR; }
    m->depth++;
    r = exec_stmts(m, id);
    m->depth--;
    return r;
  }
  case ST_ASSIGN: {
    Ident *d = &m->id[find_ident(m, t[0].s)];
    int nix = 0, pos = 2;
    if(is_sym(&t[1], "(")) { nix = ndx_count(t, s->nt, 1); for(pos = 1; !is_sym(&t[pos], ")"); pos++); pos += 2; }
    if(assign(m, d, nix ? &t[2] : NULL, nix, &t[pos])) { rt_error(m, s->line, "invalid value for `%s'", d->name); return RT_ERROR; }
    return 0;
  }
  case ST_INITFROM: case ST_INITTO:
    return init_block(m, s);
  }
  return mp_stmt(m, s);
}

int exec_stmts(Model *m, int proc)
{
  for(int i = 0; i < m->nst; i++) {
    if(m->st[i].proc != proc) continue;
    if(m->stop) return RT_BREAK;
    m->stack[m->depth] = i + 1;
    int r = m->jdbg ? debug_hook(m, i + 1) : 0;
    if(!r && m->stop) r = RT_BREAK;
    if(!r) r = exec_stmt(m, &m->st[i]);
    if(r || m->exited) return r;
  }
  return 0;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_mmrun(JNIEnv *env, jobject self, jlong ref, jstring params, jobject dbg, jobject bind)
{
  Model *m = P(ref);
  m->env = env; m->jmod = self; m->jdbg = dbg; m->jbind = bind;
  m->stop = 0; m->exited = 0; m->verbose = 0; m->maxtime = 0; m->result = 0; m->depth = 0; m->step = 0; m->runto = 0;
  m->running = 1;
  int r = open_streams(m);
  if(!r) {
    for(int i = 0; i < m->nid; i++) if(m->id[i].kind == K_PARAM) ident_create(m, &m->id[i], 1);
    char *p = cstr(env, params);
    r = apply_params(m, p ? p : "");
    free(p);
  }
  if(!r) {
    for(int i = 0; i < m->nid; i++) if(m->id[i].kind != K_PARAM) ident_create(m, &m->id[i], 1);
    memset(&m->main, 0, sizeof m->main);
    m->main.stat = 4; m->cur = m->sel = &m->main;
    r = exec_stmts(m, -1);
  }
  close_streams(m);
  jset(env, self, "result", "I", m->result);
  m->running = 0; m->jdbg = NULL;
  return r;
}

JNIEXPORT void JNICALL Java_com_pelriza_XPRMModel_mmreset(JNIEnv *env, jclass c, jlong ref) { run_reset(P(ref)); }
JNIEXPORT void JNICALL Java_com_pelriza_XPRMModel_stop(JNIEnv *env, jobject self) { model_of(env, self)->stop = 1; }
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRMModel_isRunning(JNIEnv *env, jobject self) { return model_of(env, self)->running; }

/* ---- debugger ---- */
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_mmsetbrkp(JNIEnv *env, jclass c, jlong ref, jint li)
{
  Model *m = P(ref);
  if(li < 1 || li > m->nst) return -1;
  for(int b = 0; b < m->nbrk; b++) if(m->brk[b] == li) return b + 1;
  m->brk = realloc(m->brk, (m->nbrk + 1) * sizeof(int));
  m->brk[m->nbrk++] = li;
  return m->nbrk;
}

JNIEXPORT void JNICALL Java_com_pelriza_XPRMModel_mmclsbrkp(JNIEnv *env, jclass c, jlong ref, jint li)
{
  Model *m = P(ref);
  for(int b = 0; b < m->nbrk; b++) if(li < 0 || m->brk[b] == li) m->brk[b] = 0;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_mmsetstlev(JNIEnv *env, jclass c, jlong ref, jint level)
{
  Model *m = P(ref);
  return m->running && level >= 0 && level <= m->depth ? m->stack[m->depth - level] : -1;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMLocation_mmgetline(JNIEnv *env, jclass c, jlong ref, jint li)
{ Model *m = P(ref); return li >= 1 && li <= m->nst ? m->st[li - 1].line : 0; }

JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMLocation_mmgetfile(JNIEnv *env, jclass c, jlong ref, jint li)
{ return jstr(env, P(ref)->file); }
