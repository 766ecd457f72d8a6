/* Stand-in for the Mosel engine: `initializations from` and `to` blocks
   over files, Java streams (mmjava's drivers java: and jraw:) and the
   initialisation callbacks. Not the engine. */
#include "mosel.h"
#include <stdlib.h>
#include <string.h>

/* ---- strings kept by id for the stand-in's lifetime ---- */
static char **strs;
static int nstrs, scap;

static long str_id(const char *s)
{
  strs = grow(strs, nstrs, &scap, sizeof(char *));
  strs[nstrs++] = xstrdup(s ? s : "");
  return nstrs;
}

JNIEXPORT jstring JNICALL Java_com_pelriza_mmjava_Mosel_makeString(JNIEnv *env, jclass c, jlong id)
{ return id > 0 && id <= nstrs ? jstr(env, strs[id - 1]) : NULL; }

JNIEXPORT jlong JNICALL Java_com_pelriza_mmjava_Mosel_storeString(JNIEnv *env, jclass c, jlong ctx, jstring s)
{
  char *x = cstr(env, s);
  long id = str_id(x);
  free(x);
  return id;
}

/* ---- receiving the tokens of one item: 0 taken, 1 doesn't fit, 2 past its end ---- */
enum { C_SKIP, C_OPENLST, C_CLOSELST, C_OPENNDX, C_CLOSENDX, C_VAL = 100 };
typedef struct { int k, vt; Val v; } Item;
typedef struct {
  Model *m; Ident *d;
  int state, inndx, nk, havek, haspos, posend, fld;
  Val kv[MAXD]; int kt[MAXD]; int k[MAXD];
  Rec *rec;
} Feed;

static int conv(int t, Item *x, Val *v)
{
  if(x->k != C_VAL) return 1;
  if(t == T_INT && x->vt == T_INT) v->i = x->v.i;
  else if(t == T_REAL && (x->vt == T_INT || x->vt == T_REAL)) v->r = x->vt == T_INT ? x->v.i : x->v.r;
  else if(t == T_BOOL && (x->vt == T_BOOL || (x->vt == T_INT && (x->v.i == 0 || x->v.i == 1)))) v->i = x->v.i;
  else if(t == T_STR && x->vt == T_STR) v->s = xstrdup(x->v.s);
  else if(t == T_TEXT && x->vt == T_STR) { Text *tx = calloc(1, sizeof(Text)); tx->s = xstrdup(x->v.s); v->p = tx; }
  else return 1;
  return 0;
}

static int rec_field(Feed *f, Item *x)
{
  RType *rt = &f->m->rt[f->rec->t - T_REC0];
  if(x->k == C_CLOSELST) { f->rec = NULL; return 0; }
  if(f->fld >= rt->nf) return 2;
  return conv(rt->ft[f->fld], x, &f->rec->f[f->fld]) ? 1 : (f->fld++, 0);
}

/* the cell that the next value goes to */
static Cell *next_cell(Feed *f, Arr *a)
{
  if(!f->havek) {
    if(!f->haspos) { f->haspos = 1; f->posend = !arr_first(a, f->k, 0); }
    if(f->posend) return NULL;
  }
  return arr_cell(a, f->k, 1);
}

static void advance(Feed *f, Arr *a)
{
  if(!f->haspos) { f->haspos = 1; f->posend = !arr_first(a, f->k, 0); }
  else f->posend = !arr_next(a, f->k, 0);
  f->havek = 0;
}

static int feed(Feed *f, Item *x)
{
  Ident *d = f->d;
  int st = d->tc & MSK_STR;
  if(f->state == 2) return 2;
  if(st == S_REF) {
    if(d->elt == T_TEXT) { Val v; if(conv(T_STR, x, &v)) return 1; ((Text *)d->v.p)->s = v.s; }
    else if(conv(d->elt, x, &d->v)) return 1;
    f->state = 2;
    return 0;
  }
  if(f->state == 0) {
    if(x->k != C_OPENLST) return 1;
    f->state = 1;
    if(st == S_SET) ((Set *)d->v.p)->n = 0;
    if(st == S_LIST) ((List *)d->v.p)->n = 0;
    if(st == S_REC) { f->rec = d->v.p; f->fld = 0; }
    return 0;
  }
  if(st == S_REC) { int r = rec_field(f, x); if(!f->rec) f->state = 2; return r; }
  if(x->k == C_CLOSELST && !f->rec && !f->inndx) { f->state = 2; return 0; }
  if(st == S_SET || st == S_LIST) {
    Val v;
    if(conv(d->elt, x, &v)) return 1;
    if(st == S_SET) set_add(d->v.p, v);
    else { List *l = d->v.p; l->e = grow(l->e, l->n, &l->cap, sizeof(Val)); l->e[l->n++] = v; }
    return 0;
  }
  Arr *a = d->v.p;
  if(f->rec) { int r = rec_field(f, x); if(!f->rec) advance(f, a); return r; }
  if(f->inndx) {
    if(x->k == C_CLOSENDX) {
      if(f->nk != a->dim) return 1;
      for(int i = 0; i < a->dim; i++) {
        Set *s = a->ix[i];
        f->k[i] = set_index(s, f->kv[i]);
        if(f->k[i] < 0 && (s->t & G_GEN) && a->dyn) f->k[i] = set_add(s, f->kv[i]);
        if(f->k[i] < 0) return 1;
      }
      f->inndx = 0; f->havek = f->haspos = 1; f->posend = 0;
      return 0;
    }
    if(f->nk >= a->dim || conv(a->ix[f->nk]->t & 0xfff, x, &f->kv[f->nk])) return 1;
    f->nk++;
    return 0;
  }
  if(x->k == C_OPENNDX && !f->havek) { f->inndx = 1; f->nk = 0; return 0; }
  if(x->k == C_SKIP) { if(!f->havek && f->haspos && f->posend) return 2; advance(f, a); return 0; }
  if(x->k == C_OPENLST && a->t >= T_REC0) {
    Cell *c = next_cell(f, a);
    if(!c) return 2;
    f->rec = c->v.p; f->fld = 0;
    return 0;
  }
  Val v;
  if(a->t >= T_REC0 || conv(a->t, x, &v)) return 1;
  Cell *c = next_cell(f, a);
  if(!c) return 2;
  c->v = v;
  advance(f, a);
  return 0;
}

/* ---- the text format: LABEL: VALUE entries ---- */
static int text_item(Tok *t, int *i, Item *x)
{
  Tok *k = &t[*i];
  int neg = is_sym(k, "-");
  if(neg) k++, (*i)++;
  (*i)++;
  x->k = C_VAL;
  if(k->k == TK_INT) { x->vt = T_INT; x->v.i = neg ? -k->i : k->i; }
  else if(k->k == TK_REAL) { x->vt = T_REAL; x->v.r = neg ? -k->r : k->r; }
  else if(k->k == TK_STR || (k->k == TK_ID && !is_id(k, "true") && !is_id(k, "false"))) { x->vt = T_STR; x->v.s = k->s; }
  else if(k->k == TK_ID) { x->vt = T_BOOL; x->v.i = is_id(k, "true"); }
  else {
    static const char *c = "*[]()";
    const char *p = k->k == TK_SYM && k->s[1] == 0 ? strchr(c, k->s[0]) : NULL;
    if(!p) return -1;
    x->k = p - c;
  }
  return 0;
}

static int read_text(Model *m, Stmt *s, const char *text)
{
  Tok *t; int nt;
  if(tokenize(text, &t, &nt)) { rt_error(m, s->line, "syntax error in data"); return RT_IOERR; }
  for(int n = 0; n < s->nitems; n++) {
    Feed f = {m, &m->id[s->iid[n]]};
    int i, depth = 0, r = 0;
    for(i = 0; i + 1 < nt; i++) {
      if(t[i].k == TK_SYM && strchr("[(", t[i].s[0])) depth++;
      if(t[i].k == TK_SYM && strchr("])", t[i].s[0])) depth--;
      if(!depth && (t[i].k == TK_ID || t[i].k == TK_STR) && is_sym(&t[i + 1], ":") && !strcmp(t[i].s, s->lab[n])) break;
    }
    if(i + 1 >= nt) { rt_error(m, s->line, "no data for `%s'", s->lab[n]); return RT_IOERR; }
    for(i += 2; !r && f.state != 2 && i < nt; ) {
      Item x;
      if(is_sym(&t[i], ",")) { i++; continue; }
      if(text_item(t, &i, &x)) r = 1;
      else r = feed(&f, &x);
    }
    if(r || f.state != 2) { rt_error(m, s->line, "invalid data for `%s'", s->lab[n]); return RT_IOERR; }
  }
  return 0;
}

typedef struct { char *b; int n, cap; } Buf;

static void put(Buf *b, const void *p, int n)
{
  while(b->n + n + 1 > b->cap) b->b = realloc(b->b, b->cap = b->cap ? 2 * b->cap : 256);
  memcpy(b->b + b->n, p, n);
  b->n += n;
  b->b[b->n] = 0;
}

static void puts_(Buf *b, const char *s) { put(b, s, strlen(s)); }

static void text_val(Buf *b, Model *m, int t, Val v)
{
  char x[64];
  if(t == T_STR || t == T_TEXT) {
    const char *s = t == T_STR ? v.s : ((Text *)v.p)->s;
    if(!strchr(s, '\'')) { puts_(b, "'"); puts_(b, s); puts_(b, "'"); return; }
    puts_(b, "\"");  /* a quote inside: double quotes, escaping " and \\ */
    for(; *s; s++) { if(*s == '"' || *s == '\\') puts_(b, "\\"); put(b, s, 1); }
    puts_(b, "\"");
    return;
  }
  if(t >= T_REC0) {
    RType *rt = &m->rt[t - T_REC0];
    puts_(b, "[");
    for(int i = 0; i < rt->nf; i++) { if(i) puts_(b, " "); text_val(b, m, rt->ft[i], ((Rec *)v.p)->f[i]); }
    puts_(b, "]");
    return;
  }
  if(t == T_REAL) snprintf(x, sizeof x, "%.15g", v.r);
  else if(t == T_MPVAR) snprintf(x, sizeof x, "%.15g", var_sol(m, v.p, 0));
  else if(t == T_LINCTR) snprintf(x, sizeof x, "%.15g", ctr_act(m, v.p));
  else if(t == T_BOOL) strcpy(x, v.i ? "true" : "false");
  else snprintf(x, sizeof x, "%ld", v.i);
  puts_(b, x);
}

static void text_ident(Buf *b, Model *m, Ident *d, const char *label)
{
  int st = d->tc & MSK_STR;
  puts_(b, label); puts_(b, ": ");
  if(st == S_REF || st == S_REC) text_val(b, m, d->elt, d->v);
  else {
    puts_(b, "[");
    if(st == S_SET) {
      Set *s = d->v.p;
      for(int i = set_first(s); set_size(s) && i <= set_last(s); i++) { if(i > set_first(s)) puts_(b, " "); text_val(b, m, d->elt, set_elt(s, i)); }
    } else if(st == S_LIST) {
      List *l = d->v.p;
      for(int i = 0; i < l->n; i++) { if(i) puts_(b, " "); text_val(b, m, d->elt, l->e[i]); }
    } else {
      Arr *a = d->v.p; int k[MAXD];
      for(int more = arr_first(a, k, 1), f = 1; more; more = arr_next(a, k, 1), f = 0) {
        puts_(b, f ? "(" : " (");
        for(int i = 0; i < a->dim; i++) { if(i) puts_(b, " "); text_val(b, m, a->ix[i]->t & 0xfff, set_elt(a->ix[i], k[i])); }
        puts_(b, ") ");
        text_val(b, m, a->t, cell_get(a, k));
      }
    }
    puts_(b, "]");
  }
  puts_(b, "\n");
}

/* ---- jraw: binary records in native byte order ---- */
static void raw_put(Buf *b, Model *m, int t, Val v)
{
  if(t == T_INT) { int i = v.i; put(b, &i, 4); }
  else if(t == T_REAL) put(b, &v.r, 8);
  else if(t == T_BOOL) { char c = v.i != 0; put(b, &c, 1); }
  else if(t == T_STR || t == T_TEXT) { jlong id = str_id(t == T_STR ? v.s : ((Text *)v.p)->s); put(b, &id, 8); }
  else if(t == T_MPVAR) { double x = var_sol(m, v.p, 0); put(b, &x, 8); }
  else if(t >= T_REC0) { RType *rt = &m->rt[t - T_REC0]; for(int i = 0; i < rt->nf; i++) raw_put(b, m, rt->ft[i], ((Rec *)v.p)->f[i]); }
}

static void raw_ident(Buf *b, Model *m, Ident *d, int noindex)
{
  int st = d->tc & MSK_STR;
  if(st == S_SET) { Set *s = d->v.p; for(int i = set_first(s); set_size(s) && i <= set_last(s); i++) raw_put(b, m, d->elt, set_elt(s, i)); }
  else if(st == S_LIST) { List *l = d->v.p; for(int i = 0; i < l->n; i++) raw_put(b, m, d->elt, l->e[i]); }
  else if(st == S_ARR) {
    Arr *a = d->v.p; int k[MAXD];
    for(int more = arr_first(a, k, 1); more; more = arr_next(a, k, 1)) {
      for(int i = 0; !noindex && i < a->dim; i++) raw_put(b, m, a->ix[i]->t & 0xfff, set_elt(a->ix[i], k[i]));
      raw_put(b, m, a->t, cell_get(a, k));
    }
  } else raw_put(b, m, d->elt, d->v);
}

/* one value of type t from the bytes at *p as an item for feed(); -1 at the end */
static int raw_get(char **p, char *end, int t, Item *x)
{
  int n = t == T_INT ? 4 : t == T_BOOL ? 1 : 8;
  if(*p + n > end) return -1;
  x->k = C_VAL; x->vt = t == T_TEXT ? T_STR : t;
  if(t == T_INT) { int i; memcpy(&i, *p, 4); x->v.i = i; }
  else if(t == T_REAL) memcpy(&x->v.r, *p, 8);
  else if(t == T_BOOL) x->v.i = **p != 0;
  else { jlong id; memcpy(&id, *p, 8); x->v.s = id > 0 && id <= nstrs ? strs[id - 1] : ""; }
  *p += n;
  return 0;
}

static int raw_read(Model *m, Ident *d, char *p, char *end, int noindex)
{
  Feed f = {m, d};
  int st = d->tc & MSK_STR, r = 0, t = d->elt;
  Item x = {C_OPENLST};
  if(st != S_REF && (r = feed(&f, &x))) return r;
  while(!r && p < end) {
    if(st == S_ARR && !noindex) {
      Arr *a = d->v.p;
      x.k = C_OPENNDX; feed(&f, &x);
      for(int i = 0; !r && i < a->dim; i++) r = raw_get(&p, end, a->ix[i]->t & 0xfff, &x) || feed(&f, &x);
      x.k = C_CLOSENDX;
      if(!r) r = feed(&f, &x);
    }
    if(t >= T_REC0) {
      RType *rt = &m->rt[t - T_REC0];
      x.k = C_OPENLST;
      if(st != S_REC && !r) r = feed(&f, &x);
      for(int i = 0; !r && i < rt->nf; i++) r = raw_get(&p, end, rt->ft[i], &x) || feed(&f, &x);
      x.k = C_CLOSELST;
      if(!r) r = feed(&f, &x);
    } else if(!r) r = raw_get(&p, end, t, &x) ? 1 : feed(&f, &x);
    if(st == S_REF || st == S_REC) break;
  }
  x.k = C_CLOSELST;
  if(!r && st != S_REF && st != S_REC) r = feed(&f, &x);
  return r;
}

static int raw_block(Model *m, Stmt *s, int out)
{
  JNIEnv *env = m->env;
  for(int n = 0; n < s->nitems; n++) {
    const char *lab = s->lab[n];
    int noindex = !strncmp(lab, "noindex,", 8);
    if(noindex) lab += 8;
    jobject j = jstream_open(m, 0x20 | 1 | 0x40000000 | (out ? 2 : 0), lab);
    if(!j) { rt_error(m, s->line, "cannot open `jraw:%s'", lab); return RT_IOERR; }
    Ident *d = &m->id[s->iid[n]];
    int r = 0;
    if(out) {
      Buf b = {0};
      raw_ident(&b, m, d, noindex);
      for(int o = 0; !r && o < b.n; o += 256) r = jstream_write(m, j, b.b + o, b.n - o < 256 ? b.n - o : 256) < 0;
      free(b.b);
    } else {
      int len;
      char *p = jstream_read(m, j, &len);
      r = !p || raw_read(m, d, p, p + len, noindex);
      free(p);
    }
    (*env)->DeleteLocalRef(env, j);
    if(r) { rt_error(m, s->line, "cannot transfer `%s'", s->lab[n]); return RT_IOERR; }
  }
  return 0;
}

/* ---- the callbacks of XPRMInitializeContext ---- */
static jint cb(jlong ref, Item x) { return feed((Feed *)(intptr_t)ref, &x); }
JNIEXPORT jint JNICALL Java_com_pelriza_mmjava_MoselInitFrom_cbsint(JNIEnv *env, jclass c, jlong ref, jint v, jboolean nx)
{ return cb(ref, (Item){C_VAL, T_INT, {.i = v}}); }
JNIEXPORT jint JNICALL Java_com_pelriza_mmjava_MoselInitFrom_cbsreal(JNIEnv *env, jclass c, jlong ref, jdouble v, jboolean nx)
{ return cb(ref, (Item){C_VAL, T_REAL, {.r = v}}); }
JNIEXPORT jint JNICALL Java_com_pelriza_mmjava_MoselInitFrom_cbsstring(JNIEnv *env, jclass c, jlong ref, jstring v, jboolean nx)
{
  char *s = cstr(env, v);
  jint r = cb(ref, (Item){C_VAL, T_STR, {.s = s}});
  free(s);
  return r;
}
JNIEXPORT jint JNICALL Java_com_pelriza_mmjava_MoselInitFrom_cbsctrl(JNIEnv *env, jclass c, jlong ref, jint code, jboolean nx)
{ return code == 127 ? 0 : code > C_CLOSENDX ? 1 : cb(ref, (Item){code}); }

/* ---- an initializations block ---- */
static int java_block(Model *m, Stmt *s, const char *name, int out)
{
  JNIEnv *env = m->env;
  jobject j = jstream_open(m, 0x20 | (out ? 2 : 0), name);
  if(!j) { rt_error(m, s->line, "cannot open `java:%s'", name); return RT_IOERR; }
  jclass cf = (*env)->FindClass(env, "com/pelriza/mmjava/MoselInitFrom"), ct = (*env)->FindClass(env, "com/pelriza/mmjava/MoselInitTo");
  int r = 0;
  if((*env)->IsInstanceOf(env, j, cf) || (*env)->IsInstanceOf(env, j, ct)) {
    int from = !out;
    jmethodID t = (*env)->GetMethodID(env, from ? cf : ct, "transfer", from ? "(JLjava/lang/String;I)I" : "(Ljava/lang/String;Lcom/pelriza/XPRMValue;)I");
    for(int n = 0; !r && n < s->nitems; n++) {
      Ident *d = &m->id[s->iid[n]];
      Feed f = {m, d};
      jstring lab = jstr(env, s->lab[n]);
      if(from) r = (*env)->CallIntMethod(env, j, t, (jlong)(intptr_t)&f, lab, d->tc) || f.state != 2;
      else r = (*env)->CallIntMethod(env, j, t, lab, mkident(env, m->jmod, m, d)) != 0;
      if((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = 1; }
      if(r) rt_error(m, s->line, "cannot transfer `%s'", s->lab[n]);
    }
  } else if(out) {
    Buf b = {0};
    for(int n = 0; n < s->nitems; n++) text_ident(&b, m, &m->id[s->iid[n]], s->lab[n]);
    r = b.n && jstream_write(m, j, b.b, b.n) < 0;
    free(b.b);
    if(r) rt_error(m, s->line, "cannot write `java:%s'", name);
  } else {
    int len;
    char *text = jstream_read(m, j, &len);
    if(!text) { rt_error(m, s->line, "cannot read `java:%s'", name); r = 1; }
    else r = read_text(m, s, text);
    free(text);
  }
  return r ? RT_IOERR : 0;
}

int init_block(Model *m, Stmt *s)
{
  const char *src = s->t[2].s;
  int out = s->kind == ST_INITTO;
  if(!strncmp(src, "jraw:", 5)) return raw_block(m, s, out);
  if(!strncmp(src, "java:", 5)) return java_block(m, s, src + 5, out);
  char *p = expand(src);
  int r = 0;
  if(out) {
    Buf b = {0};
    for(int n = 0; n < s->nitems; n++) text_ident(&b, m, &m->id[s->iid[n]], s->lab[n]);
    FILE *f = fopen(p, "w");
    if(!f || (b.n && fwrite(b.b, 1, b.n, f) != (size_t)b.n)) { rt_error(m, s->line, "cannot write `%s'", src); r = RT_IOERR; }
    if(f) fclose(f);
    free(b.b);
  } else {
    char *text = read_file(p, NULL);
    if(!text) { rt_error(m, s->line, "cannot open `%s'", src); r = RT_IOERR; }
    else r = read_text(m, s, text);
    free(text);
  }
  free(p);
  return r;
}
