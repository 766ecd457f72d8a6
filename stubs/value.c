/* Stand-in for the Mosel engine: values (scalars, sets, lists, arrays,
   records), their creation and their Java objects. Not the engine. */
#include "mosel.h"
#include <stdlib.h>
#include <string.h>

#define ET(t) ((t) & 0xfff)
#define RANGE(s) (!((s)->t & G_GEN))

Val val_new(Model *m, int t)
{
  Val v = {0};
  if(t == T_STR) v.s = xstrdup("");
  else if(t == T_MPVAR) { v.p = calloc(1, sizeof(Var)); }
  else if(t == T_LINCTR) { Ctr *c = calloc(1, sizeof(Ctr)); c->row = -1; v.p = c; }
  else if(t == T_TEXT) { Text *x = calloc(1, sizeof(Text)); x->s = xstrdup(""); v.p = x; }
  else if(t == T_PROB) { Prob *p = calloc(1, sizeof(Prob)); p->stat = 4; v.p = p; }
  else if(t >= T_REC0) {
    RType *r = &m->rt[t - T_REC0];
    Rec *x = calloc(1, sizeof(Rec));
    x->t = t; x->f = calloc(r->nf, sizeof(Val));
    for(int i = 0; i < r->nf; i++) {
      int ft = r->ft[i];
      if((ft & MSK_STR) == S_SET) { Set *s = calloc(1, sizeof(Set)); s->t = ET(ft) | G_GEN | G_DYN; x->f[i].p = s; }
      else if((ft & MSK_STR) == S_LIST) { List *l = calloc(1, sizeof(List)); l->t = ET(ft); x->f[i].p = l; }
      else x->f[i] = val_new(m, ft);
    }
    v.p = x;
  }
  return v;
}

int val_eq(int t, Val a, Val b)
{
  t = ET(t);
  if(t == T_REAL) return a.r == b.r;
  if(t == T_STR) return !strcmp(a.s, b.s);
  if(t == T_TEXT) return !strcmp(((Text *)a.p)->s, ((Text *)b.p)->s);
  return a.i == b.i;
}

/* ---- sets: a range holds lo..hi, any other set its elements in order ---- */
int set_size(Set *s) { return RANGE(s) ? (s->hi >= s->lo ? s->hi - s->lo + 1 : 0) : s->n; }
int set_first(Set *s) { return RANGE(s) ? s->lo : 1; }
int set_last(Set *s) { return RANGE(s) ? s->hi : s->n; }

int set_index(Set *s, Val v)
{
  if(RANGE(s)) return v.i >= s->lo && v.i <= s->hi ? v.i : -1;
  for(int i = 0; i < s->n; i++) if(val_eq(s->t, s->e[i], v)) return i + 1;
  return -1;
}

Val set_elt(Set *s, int idx)
{
  if(RANGE(s)) return (Val){.i = idx};
  return s->e[idx - 1];
}

int set_add(Set *s, Val v)
{
  int i = set_index(s, v);
  if(i >= 0) return i;
  if(RANGE(s)) {
    if(s->hi < s->lo) s->lo = s->hi = v.i;
    else if(v.i < s->lo) s->lo = v.i; else s->hi = v.i;
    return v.i;
  }
  s->e = grow(s->e, s->n, &s->cap, sizeof(Val));
  s->e[s->n++] = v;
  return s->n;
}

/* ---- arrays: cells sorted by their index tuple ---- */
static int kcmp(Arr *a, const int *x, const int *y)
{
  for(int i = 0; i < a->dim; i++) if(x[i] != y[i]) return x[i] < y[i] ? -1 : 1;
  return 0;
}

Cell *arr_cell(Arr *a, int *k, int create)
{
  int lo = 0, hi = a->n;
  while(lo < hi) {
    int mid = (lo + hi) / 2, c = kcmp(a, a->c[mid].k, k);
    if(!c) return &a->c[mid];
    if(c < 0) lo = mid + 1; else hi = mid;
  }
  if(!create) return NULL;
  a->c = grow(a->c, a->n, &a->cap, sizeof(Cell));
  memmove(&a->c[lo + 1], &a->c[lo], (a->n - lo) * sizeof(Cell));
  a->n++;
  memset(&a->c[lo], 0, sizeof(Cell));
  memcpy(a->c[lo].k, k, a->dim * sizeof(int));
  a->c[lo].v = val_new(a->m, a->t);
  return &a->c[lo];
}

/* first index tuple: of every tuple, or (te) of the cells that exist */
int arr_first(Arr *a, int *k, int te)
{
  if(te && a->dyn) {
    if(!a->n) return 0;
    memcpy(k, a->c[0].k, a->dim * sizeof(int));
    return 1;
  }
  for(int i = 0; i < a->dim; i++) {
    if(!set_size(a->ix[i])) return 0;
    k[i] = set_first(a->ix[i]);
  }
  return 1;
}

int arr_next(Arr *a, int *k, int te)
{
  if(te && a->dyn) {
    int lo = 0, hi = a->n;
    while(lo < hi) { int mid = (lo + hi) / 2; if(kcmp(a, a->c[mid].k, k) <= 0) lo = mid + 1; else hi = mid; }
    if(lo >= a->n) return 0;
    memcpy(k, a->c[lo].k, a->dim * sizeof(int));
    return 1;
  }
  for(int i = a->dim - 1; i >= 0; i--) {
    if(k[i] < set_last(a->ix[i])) { k[i]++; return 1; }
    k[i] = set_first(a->ix[i]);
  }
  return 0;
}

int arr_size(Arr *a)
{
  if(a->dyn) return a->n;
  int n = 1;
  for(int i = 0; i < a->dim; i++) n *= set_size(a->ix[i]);
  return n;
}

static int in_bounds(Arr *a, int *k)
{
  for(int i = 0; i < a->dim; i++) if(k[i] < set_first(a->ix[i]) || k[i] > set_last(a->ix[i])) return 0;
  return 1;
}

/* the value of a cell; a dense array's absent mpvar, linctr or record cell is created */
Val cell_get(Arr *a, int *k)
{
  Cell *c = arr_cell(a, k, 0);
  if(c) return c->v;
  if(!a->dyn && (a->t == T_MPVAR || a->t == T_LINCTR || a->t >= T_REC0)) return arr_cell(a, k, 1)->v;
  Val v = {0};
  if(a->t == T_STR) v.s = "";
  return v;
}

/* index literals (separated by commas) to an index tuple; add: new elements join their set */
int lit_ndx(Model *m, Arr *a, Tok *t, int nix, int *k, int add)
{
  for(int i = 0, p = 0; i < a->dim; i++) {
    Set *s = a->ix[i];
    Val v;
    int n = lit_val(m, &t[p], ET(s->t), &v);
    if(n < 0) return -1;
    p += n + 1;
    k[i] = set_index(s, v);
    if(k[i] < 0 && add && !RANGE(s)) k[i] = set_add(s, v);
    if(k[i] < 0) return -1;
  }
  return 0;
}

/* ---- creation of the declared identifiers ---- */
static Set *new_set(int t) { Set *s = calloc(1, sizeof(Set)); s->t = t; s->lo = 1; return s; }

static int assign_lits(Model *m, int st, int elt, Val *dst, Tok *t);

void ident_create(Model *m, Ident *d, int fresh)
{
  int st = d->tc & MSK_STR;
  d->v = (Val){0}; d->isset = 0;
  if(d->kind == K_PARAM) { lit_val(m, d->init, d->elt, &d->v); d->isset = 1; return; }
  if(d->kind == K_CONST) {
    if(st == S_REF) lit_val(m, d->init, d->elt, &d->v);
    else {
      Set *s = new_set(d->tc & ~(S_SET | G_DYN));
      if(is_sym(&d->init[0], "{")) {
        Val v; v.p = s;
        assign_lits(m, S_SET, d->elt, &v, d->init);
      } else {
        long b[2];
        for(int i = 0; i < 2; i++) {
          Tok *k = &d->init[2 * i];
          b[i] = k->k == TK_ID ? m->id[find_ident(m, k->s)].v.i : k->i;
        }
        s->lo = b[0]; s->hi = b[1];
      }
      d->v.p = s;
    }
    d->isset = 1;
    return;
  }
  if(d->kind != K_DECL || !fresh) return;
  d->isset = 1;
  if(st == S_SET) d->v.p = new_set(d->tc & ~S_SET);
  else if(st == S_LIST) { List *l = calloc(1, sizeof(List)); l->t = d->elt; d->v.p = l; }
  else if(st == S_ARR) {
    Arr *a = calloc(1, sizeof(Arr));
    a->t = d->elt; a->dim = d->ndim; a->dyn = (d->tc & G_DYN) != 0; a->m = m;
    for(int i = 0; i < d->ndim; i++) a->ix[i] = m->id[d->ix[i]].v.p;
    d->v.p = a;
  } else d->v = val_new(m, d->elt);
}

/* ---- assignments of literals ---- */
static int assign_rec(Model *m, Rec *r, Tok *t)
{
  RType *rt = &m->rt[r->t - T_REC0];
  int i = 1;
  for(int f = 0; f < rt->nf && !is_sym(&t[i], "]"); f++) {
    int n = lit_val(m, &t[i], rt->ft[f], &r->f[f]);
    if(n < 0) return -1;
    i += n;
    if(is_sym(&t[i], ",")) i++;
  }
  return is_sym(&t[i], "]") ? i + 1 : -1;
}

/* {…} or […] into a set, list, array or record; the count of tokens taken or -1 */
static int assign_lits(Model *m, int st, int elt, Val *dst, Tok *t)
{
  int i = 1, k[MAXD], more = 1;
  const char *close = st == S_SET ? "}" : "]";
  if(st == S_REC) return assign_rec(m, dst->p, t);
  if(st == S_SET) { Set *s = dst->p; s->n = 0; if(RANGE(s)) { s->lo = 1; s->hi = 0; } }
  if(st == S_LIST) ((List *)dst->p)->n = 0;
  if(st == S_ARR) more = arr_first(dst->p, k, 0);
  while(!is_sym(&t[i], close)) {
    Val v = {0};
    int n;
    if(st == S_ARR) {
      Arr *a = dst->p;
      if(!more) return -1;
      Cell *c = arr_cell(a, k, 1);
      n = elt >= T_REC0 ? assign_rec(m, c->v.p, &t[i]) : lit_val(m, &t[i], elt, &c->v);
      more = arr_next(a, k, 0);
    } else n = lit_val(m, &t[i], elt, &v);
    if(n < 0) return -1;
    if(st == S_SET) set_add(dst->p, v);
    if(st == S_LIST) {
      List *l = dst->p;
      l->e = grow(l->e, l->n, &l->cap, sizeof(Val));
      l->e[l->n++] = v;
    }
    i += n;
    if(is_sym(&t[i], ",")) i++;
  }
  return i + 1;
}

int assign(Model *m, Ident *d, Tok *ix, int nix, Tok *t)
{
  int st = d->tc & MSK_STR;
  if(nix) {
    Arr *a = d->v.p;
    int k[MAXD];
    if(lit_ndx(m, a, ix, nix, k, a->dyn)) return -1;
    Cell *c = arr_cell(a, k, 1);
    if(d->elt >= T_REC0) return assign_rec(m, c->v.p, t) < 0 ? -1 : 0;
    return lit_val(m, t, d->elt, &c->v) < 0 ? -1 : 0;
  }
  if(d->elt == T_TEXT && st == S_REF) return lit_val(m, t, T_STR, (Val *)&((Text *)d->v.p)->s) < 0 ? -1 : 0;
  if(st == S_REF) return lit_val(m, t, d->elt, &d->v) < 0 ? -1 : 0;
  return assign_lits(m, st, d->elt, &d->v, t) < 0 ? -1 : 0;
}

/* ---- text of a value, as writeln prints it ---- */
static void cat(char **s, const char *a)
{
  *s = realloc(*s, strlen(*s) + strlen(a) + 1);
  strcat(*s, a);
}

static void catv(char **s, Model *m, int tc, Val v) { char *x = val_str(m, tc, v); cat(s, x); free(x); }

char *val_str(Model *m, int tc, Val v)
{
  char b[64], *s;
  int st = tc & MSK_STR, t = ET(tc);
  if(st == S_SET || st == S_LIST || st == S_ARR || t >= T_REC0) {
    s = xstrdup(st == S_SET ? "{" : "[");
    if(st == S_SET) {
      Set *x = v.p;
      for(int i = set_first(x); set_size(x) && i <= set_last(x); i++) { if(i > set_first(x)) cat(&s, ","); catv(&s, m, t, set_elt(x, i)); }
    } else if(st == S_LIST) {
      List *x = v.p;
      for(int i = 0; i < x->n; i++) { if(i) cat(&s, ","); catv(&s, m, t, x->e[i]); }
    } else if(st == S_ARR) {
      Arr *a = v.p; int k[MAXD];
      for(int more = arr_first(a, k, 1), f = 1; more; more = arr_next(a, k, 1), f = 0) { if(!f) cat(&s, ","); catv(&s, m, t, cell_get(a, k)); }
    } else {
      Rec *r = v.p; RType *rt = &m->rt[t - T_REC0];
      for(int i = 0; i < rt->nf; i++) { if(i) cat(&s, ","); catv(&s, m, rt->ft[i], r->f[i]); }
    }
    cat(&s, st == S_SET ? "}" : "]");
    return s;
  }
  switch(t) {
  case T_INT: sprintf(b, "%ld", v.i); break;
  case T_REAL: sprintf(b, "%g", v.r); break;
  case T_STR: return xstrdup(v.s);
  case T_BOOL: return xstrdup(v.i ? "true" : "false");
  case T_TEXT: return xstrdup(((Text *)v.p)->s);
  case T_MPVAR: sprintf(b, "%g", var_sol(m, v.p, 0)); break;
  case T_LINCTR: sprintf(b, "%g", ctr_act(m, v.p)); break;
  default: return xstrdup("");
  }
  return xstrdup(b);
}

/* ---- Java objects ---- */
#define JL(p) ((jlong)(intptr_t)(p))
#define P(r) ((void *)(intptr_t)(r))
static const char *suf[][2] = {{"Int", "Integers"}, {"Reals", "Reals"}, {"Str", "Strings"}, {"Bool", "Booleans"}, {"Ref", "References"}};
static int sufi(int t) { return t >= T_INT && t <= T_BOOL ? t - 1 : 4; }

jobject mkvalue(JNIEnv *env, jobject jmod, Model *m, int tc, Val v)
{
  int st = tc & MSK_STR, t = ET(tc);
  char cls[64];
  const char *ms = "(Lcom/pelriza/XPRMModel;IJ)V";
  if(st == S_SET) { sprintf(cls, "com/pelriza/XPRMSetOf%s", suf[sufi(t)][1]); return jnew(env, cls, ms, jmod, tc, JL(v.p)); }
  if(st == S_ARR) { sprintf(cls, "com/pelriza/XPRMArrayOf%s", suf[sufi(t)][1]); return jnew(env, cls, ms, jmod, tc, JL(v.p)); }
  if(st == S_LIST) return jnew(env, "com/pelriza/XPRMList", ms, jmod, tc, JL(v.p));
  switch(t) {
  case T_INT: return jnew(env, "com/pelriza/XPRMIntRef", "(I)V", (int)v.i);
  case T_REAL: return jnew(env, "com/pelriza/XPRMRealRef", "(D)V", v.r);
  case T_STR: return jnew(env, "com/pelriza/XPRMStrRef", "(Ljava/lang/String;)V", jstr(env, v.s));
  case T_BOOL: return jnew(env, "com/pelriza/XPRMBoolRef", "(Z)V", (jboolean)(v.i != 0));
  case T_MPVAR: return jnew(env, "com/pelriza/XPRMMPVar", "(Lcom/pelriza/XPRMModel;J)V", jmod, JL(v.p));
  case T_LINCTR: return jnew(env, "com/pelriza/XPRMLinCtr", "(Lcom/pelriza/XPRMModel;J)V", jmod, JL(v.p));
  case T_TEXT: return jnew(env, "com/pelriza/XPRMExternal", "(Lcom/pelriza/XPRMModel;JI)V", jmod, JL(v.p), t);
  case T_PROB: return jnew(env, "com/pelriza/XPRMProblem", ms, jmod, S_PROB | t, JL(v.p));
  }
  return jnew(env, "com/pelriza/XPRMRecord", ms, jmod, S_REC | t, JL(v.p));
}

jobject mkident(JNIEnv *env, jobject jmod, Model *m, Ident *d)
{
  int st = d->tc & MSK_STR, t = d->elt;
  jstring n = jstr(env, d->name);
  char cls[64];
  Val v = d->v;
  const char *ns = "(Ljava/lang/String;Lcom/pelriza/XPRMModel;IJ)V", *mn = "(Lcom/pelriza/XPRMModel;Ljava/lang/String;IJ)V";
  if(d->kind == K_PROC) return jnew(env, "com/pelriza/XPRMProcedure", "(Lcom/pelriza/XPRMModel;JLjava/lang/String;)V", jmod, (jlong)(d - m->id + 1), n);
  if(d->kind == K_TYPE) return jnew(env, "com/pelriza/XPRMUserType", "(Lcom/pelriza/XPRMModel;Ljava/lang/String;II)V", jmod, n, t, S_REC | t);
  if(st == S_SET) { sprintf(cls, "com/pelriza/XPRMDSetOf%s", suf[sufi(t)][0]); return jnew(env, cls, ns, n, jmod, d->tc, JL(v.p)); }
  if(st == S_ARR) {
    sprintf(cls, "com/pelriza/XPRMDArrayOf%s", suf[sufi(t)][0]);
    if(!d->isset) return jnew(env, cls, "(Ljava/lang/String;Lcom/pelriza/XPRMModel;ILjava/lang/String;)V", n, jmod, d->tc, jstr(env, d->sig));
    return jnew(env, cls, ns, n, jmod, d->tc, JL(v.p));
  }
  if(st == S_LIST) return jnew(env, "com/pelriza/XPRMDList", mn, jmod, n, d->tc, JL(v.p));
  if(st == S_REC) return jnew(env, "com/pelriza/XPRMDRecord", mn, jmod, n, d->tc, JL(v.p));
  if(st == S_PROB) return jnew(env, "com/pelriza/XPRMDProblem", mn, jmod, n, d->tc, JL(v.p));
  switch(t) {
  case T_INT: return jnew(env, "com/pelriza/XPRMDIntRef", "(Ljava/lang/String;I)V", n, (int)v.i);
  case T_REAL: return jnew(env, "com/pelriza/XPRMDRealRef", "(Ljava/lang/String;D)V", n, v.r);
  case T_STR: return jnew(env, "com/pelriza/XPRMDStrRef", "(Ljava/lang/String;Ljava/lang/String;)V", n, jstr(env, d->isset ? v.s : ""));
  case T_BOOL: return jnew(env, "com/pelriza/XPRMDBoolRef", "(Ljava/lang/String;Z)V", n, (jboolean)(v.i != 0));
  case T_MPVAR: return jnew(env, "com/pelriza/XPRMDMPVar", "(Ljava/lang/String;Lcom/pelriza/XPRMModel;J)V", n, jmod, JL(v.p));
  case T_LINCTR: return jnew(env, "com/pelriza/XPRMDLinCtr", "(Ljava/lang/String;Lcom/pelriza/XPRMModel;J)V", n, jmod, JL(v.p));
  }
  return jnew(env, "com/pelriza/XPRMDExternal", "(Lcom/pelriza/XPRMModel;Ljava/lang/String;IJ)V", jmod, n, t, JL(v.p));
}

/* ---- natives: model identifiers and types ---- */
JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMModel_findIdentifier(JNIEnv *env, jobject self, jstring name)
{
  Model *m = model_of(env, self);
  char *n = cstr(env, name);
  int i = find_ident(m, n);
  free(n);
  if(i < 0) { jthrow(env, "java/util/NoSuchElementException", NULL); return NULL; }
  return mkident(env, self, m, &m->id[i]);
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_findTypeCode(JNIEnv *env, jobject self, jstring name)
{
  char *n = cstr(env, name);
  int t = type_of_name(model_of(env, self), n);
  free(n);
  if(!t) jthrow(env, "java/util/NoSuchElementException", NULL);
  return t;
}

JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMModel_mmgettypename(JNIEnv *env, jclass c, jlong mod, jint code)
{ return jstr(env, type_name(P(mod), code & 0xfff)); }

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMModel_mmktype(JNIEnv *env, jclass c, jobject jmod, jint code)
{
  Model *m = model_of(env, jmod);
  int t = code & 0xfff;
  if(t >= T_REC0) return jnew(env, "com/pelriza/XPRMUserType", "(Lcom/pelriza/XPRMModel;Ljava/lang/String;II)V", jmod, jstr(env, type_name(m, t)), t, S_REC | t);
  return jnew(env, "com/pelriza/XPRMNativeType", "(Lcom/pelriza/XPRMModel;Ljava/lang/String;II)V", jmod, jstr(env, type_name(m, t)), code, t == T_TEXT ? 0x5ff : 0x203);
}

/* the next identifier after `ref` (a position): all (0), annotated (1), local (2) */
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMIdentifiers_mmgetnextident(JNIEnv *env, jobject self, jlong mod, jlong ref, jint annd)
{
  Model *m = P(mod);
  for(int i = ref; i < m->nid; i++) {
    Ident *d = &m->id[i];
    if(annd == 0 || (annd == 1 && d->nann) || (annd == 2 && d->local)) {
      jset(env, self, "ref", "J", (jlong)i + 1);
      return jstr(env, d->name);
    }
  }
  return NULL;
}

JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMMParameters_mmgetnextparam(JNIEnv *env, jobject self, jlong mod, jlong ref)
{
  Model *m = P(mod);
  for(int i = ref; i < m->nid; i++)
    if(m->id[i].kind == K_PARAM) { jset(env, self, "ref", "J", (jlong)i + 1); return jstr(env, m->id[i].name); }
  return NULL;
}

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMRequirements_mmgetnextreq(JNIEnv *env, jobject self, jobject jmod, jlong ref)
{
  Model *m = model_of(env, jmod);
  for(int i = ref; i < m->nid; i++)
    if(m->id[i].req) { jset(env, self, "ref", "J", (jlong)i + 1); return mkident(env, jmod, m, &m->id[i]); }
  return NULL;
}

/* ---- natives: procedures ---- */
JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMProcedure_mmgetprocinfo(JNIEnv *env, jobject self, jlong ref)
{
  jset(env, self, "type", "I", 0);
  jset(env, self, "nbpar", "I", 0);
  jset(env, self, "partyp", "Ljava/lang/String;", jstr(env, ""));
  return ref;
}

JNIEXPORT jlong JNICALL Java_com_pelriza_XPRMProcedure_mmnextproc(JNIEnv *env, jobject self, jlong ref) { return 0; }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMProcedure_mmfindloc(JNIEnv *env, jclass c, jlong mod, jlong ref)
{
  Ident *d = &((Model *)P(mod))->id[ref - 1];
  return d->first <= d->last ? d->first : -1;
}

/* ---- natives: sets ---- */
/* a set not yet created (ref 0) answers as an empty one */
static Set noset = {G_GEN};
static Set *SR(jlong ref) { return ref ? P(ref) : &noset; }
static Set *S(JNIEnv *env, jobject self) { return SR(jfield_j(env, self, "setRef")); }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSet_getSize(JNIEnv *env, jobject self) { return set_size(S(env, self)); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSet_getFirstIndex(JNIEnv *env, jobject self) { return set_first(S(env, self)); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSet_getLastIndex(JNIEnv *env, jobject self) { return set_last(S(env, self)); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSet_mmgetsettype(JNIEnv *env, jclass c, jlong ref) { return ((Set *)P(ref))->t; }

static int set_check(JNIEnv *env, Set *s, int idx)
{
  if(idx >= set_first(s) && idx <= set_last(s)) return 1;
  jthrow(env, "java/lang/ArrayIndexOutOfBoundsException", "Index out of range");
  return 0;
}

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMSet_mmgetelt(JNIEnv *env, jclass c, jobject jmod, jlong ref, jint idx, jint typ)
{
  Set *s = SR(ref);
  return set_check(env, s, idx) ? mkvalue(env, jmod, model_of(env, jmod), ET(s->t), set_elt(s, idx)) : NULL;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSetOfIntegers_getndx(JNIEnv *env, jclass c, jlong mod, jlong ref, jint v) { return set_index(SR(ref), (Val){.i = v}); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSetOfReals_getndx(JNIEnv *env, jclass c, jlong mod, jlong ref, jdouble v) { return set_index(SR(ref), (Val){.r = v}); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSetOfBooleans_getndx(JNIEnv *env, jclass c, jlong mod, jlong ref, jboolean v) { return set_index(SR(ref), (Val){.i = v}); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSetOfReferences_getndx(JNIEnv *env, jclass c, jlong mod, jlong ref, jlong v) { return set_index(SR(ref), (Val){.p = P(v)}); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSetOfStrings_getndx(JNIEnv *env, jclass c, jlong mod, jlong ref, jstring v)
{
  char *s = cstr(env, v);
  int i = set_index(SR(ref), (Val){.s = s});
  free(s);
  return i;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMSetOfIntegers_getelt(JNIEnv *env, jclass c, jlong mod, jlong ref, jint i) { return set_check(env, SR(ref), i) ? set_elt(SR(ref), i).i : 0; }
JNIEXPORT jdouble JNICALL Java_com_pelriza_XPRMSetOfReals_getelt(JNIEnv *env, jclass c, jlong mod, jlong ref, jint i) { return set_check(env, SR(ref), i) ? set_elt(SR(ref), i).r : 0; }
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRMSetOfBooleans_getelt(JNIEnv *env, jclass c, jlong mod, jlong ref, jint i) { return set_check(env, SR(ref), i) ? set_elt(SR(ref), i).i != 0 : 0; }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMSetOfStrings_getelt(JNIEnv *env, jclass c, jlong mod, jlong ref, jint i) { return set_check(env, SR(ref), i) ? jstr(env, set_elt(SR(ref), i).s) : NULL; }

/* ---- natives: lists ---- */
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMList_mmgetlisttype(JNIEnv *env, jclass c, jlong ref) { return ((List *)P(ref))->t; }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMList_getSize(JNIEnv *env, jobject self) { List *l = P(jfield_j(env, self, "listRef")); return l ? l->n : 0; }

/* the element after position `ref`; this.ref becomes its position, 0 past the end;
   a typed read (t) of a list of another type throws `what` */
static Val *lnext(JNIEnv *env, jobject self, jlong lref, jlong ref, int t, const char *what)
{
  List *l = P(lref);
  if(t && l && l->t != t) { jthrow(env, "java/lang/RuntimeException", what); return NULL; }
  int ok = l && ref < l->n;
  jset(env, self, "ref", "J", ok ? ref + 1 : (jlong)0);
  return ok ? &l->e[ref] : NULL;
}

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMListElements_mmgetnextlelt(JNIEnv *env, jobject self, jobject jmod, jlong l, jlong ref)
{
  Val *v = lnext(env, self, l, ref, 0, NULL);
  return v ? mkvalue(env, jmod, model_of(env, jmod), ((List *)P(l))->t, *v) : NULL;
}
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMListElements_mmgetnextlelti(JNIEnv *env, jobject self, jlong l, jlong ref) { Val *v = lnext(env, self, l, ref, T_INT, "Not a list of integers"); return v ? v->i : 0; }
JNIEXPORT jdouble JNICALL Java_com_pelriza_XPRMListElements_mmgetnextleltr(JNIEnv *env, jobject self, jlong l, jlong ref) { Val *v = lnext(env, self, l, ref, T_REAL, "Not a list of reals"); return v ? v->r : 0; }
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRMListElements_mmgetnextleltb(JNIEnv *env, jobject self, jlong l, jlong ref) { Val *v = lnext(env, self, l, ref, T_BOOL, "Not a list of Booleans"); return v ? v->i != 0 : 0; }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMListElements_mmgetnextlelts(JNIEnv *env, jobject self, jlong l, jlong ref) { Val *v = lnext(env, self, l, ref, T_STR, "Not a list of strings"); return v ? jstr(env, v->s) : NULL; }

/* ---- natives: records ---- */
static int ftype(Rec *r, Model *m, int f) { return m->rt[r->t - T_REC0].ft[f]; }

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMRecordFields_mmgetnextfield(JNIEnv *env, jobject self, jobject jmod, jint type, jlong ref)
{
  Model *m = model_of(env, jmod);
  RType *r = &m->rt[(type & 0xfff) - T_REC0];
  if(ref >= r->nf) return NULL;
  jset(env, self, "ref", "J", ref + 1);
  int ft = r->ft[ref];
  return jnew(env, "com/pelriza/XPRMRecordField", "(Lcom/pelriza/XPRMModel;Ljava/lang/String;II)V", jmod, jstr(env, r->fn[ref]), (int)ref, ft & MSK_STR ? ft : S_REF | ft);
}

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMRecord_getvalany(JNIEnv *env, jclass c, jobject jmod, jlong mod, jint type, jlong rec, jint ft, jint f)
{ Rec *r = P(rec); return mkvalue(env, jmod, P(mod), ftype(r, P(mod), f), r->f[f]); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMRecord_getvalint(JNIEnv *env, jclass c, jlong mod, jint type, jlong rec, jint f) { return ((Rec *)P(rec))->f[f].i; }
JNIEXPORT jdouble JNICALL Java_com_pelriza_XPRMRecord_getvalreal(JNIEnv *env, jclass c, jlong mod, jint type, jlong rec, jint f) { return ((Rec *)P(rec))->f[f].r; }
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMRecord_getvalstring(JNIEnv *env, jclass c, jlong mod, jint type, jlong rec, jint f) { return jstr(env, ((Rec *)P(rec))->f[f].s); }
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRMRecord_getvalbool(JNIEnv *env, jclass c, jlong mod, jint type, jlong rec, jint f) { return ((Rec *)P(rec))->f[f].i != 0; }

/* ---- natives: external (text) values ---- */
JNIEXPORT jstring JNICALL Java_com_pelriza_XPRMExternal_dsotyptostr(JNIEnv *env, jclass c, jlong mod, jlong ref, jint rt)
{ return jstr(env, ref ? ((Text *)P(ref))->s : ""); }

/* ---- natives: arrays ---- */
/* an array not yet created (ref 0) answers as an empty one of no known index set */
static Arr noarr = {.dyn = 1};
static Arr *A(JNIEnv *env, jobject self) { jlong ref = jfield_j(env, self, "arrRef"); return ref ? P(ref) : &noarr; }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMArray_gettype(JNIEnv *env, jclass c, jlong ref) { Arr *a = P(ref); return a->t | (a->dyn ? G_DYN : 0); }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMArray_getdim(JNIEnv *env, jclass c, jlong ref) { return ((Arr *)P(ref))->dim; }
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMArray_getSize(JNIEnv *env, jobject self) { return arr_size(A(env, self)); }

static jintArray jints(JNIEnv *env, int *k, int n)
{
  jintArray r = (*env)->NewIntArray(env, n);
  (*env)->SetIntArrayRegion(env, r, 0, n, k);
  return r;
}

JNIEXPORT jintArray JNICALL Java_com_pelriza_XPRMArray_getFirstIndex(JNIEnv *env, jobject self)
{ Arr *a = A(env, self); int k[MAXD]; arr_first(a, k, 0); return jints(env, k, a->dim); }
JNIEXPORT jintArray JNICALL Java_com_pelriza_XPRMArray_getFirstTEIndex(JNIEnv *env, jobject self)
{ Arr *a = A(env, self); int k[MAXD]; arr_first(a, k, 1); return jints(env, k, a->dim); }
JNIEXPORT jintArray JNICALL Java_com_pelriza_XPRMArray_getLastIndex(JNIEnv *env, jobject self)
{
  Arr *a = A(env, self); int k[MAXD];
  for(int i = 0; i < a->dim; i++) k[i] = set_last(a->ix[i]);
  return jints(env, k, a->dim);
}

JNIEXPORT jobjectArray JNICALL Java_com_pelriza_XPRMArray_getIndexSets(JNIEnv *env, jobject self)
{
  Arr *a = A(env, self);
  if(a == &noarr) return NULL;
  jobject jmod = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "model", "Lcom/pelriza/XPRMModel;"));
  jobjectArray r = (*env)->NewObjectArray(env, a->dim, (*env)->FindClass(env, "com/pelriza/XPRMSet"), NULL);
  for(int i = 0; i < a->dim; i++)
    (*env)->SetObjectArrayElement(env, r, i, mkvalue(env, jmod, a->m, S_SET | a->ix[i]->t, (Val){.p = a->ix[i]}));
  return r;
}

static jboolean nextk(JNIEnv *env, jlong ref, jintArray tab, int te)
{
  Arr *a = P(ref); int k[MAXD];
  (*env)->GetIntArrayRegion(env, tab, 0, a->dim, k);
  int r = arr_next(a, k, te);
  if(r) (*env)->SetIntArrayRegion(env, tab, 0, a->dim, k);
  return r;
}
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRMArray_nextndx(JNIEnv *env, jclass c, jlong ref, jintArray tab) { return nextk(env, ref, tab, 0); }
JNIEXPORT jboolean JNICALL Java_com_pelriza_XPRMArray_nexttendx(JNIEnv *env, jclass c, jlong ref, jintArray tab) { return nextk(env, ref, tab, 1); }

/* the cell at k, or an exception for an index outside the index sets */
static Val *cell(JNIEnv *env, jlong ref, int *k)
{
  static Val v;
  Arr *a = P(ref);
  if(!in_bounds(a, k)) { jthrow(env, "java/lang/ArrayIndexOutOfBoundsException", "Index out of range"); return NULL; }
  v = cell_get(a, k);
  return &v;
}

static Val *cellv(JNIEnv *env, jlong ref, jintArray ndx)
{
  int k[MAXD];
  (*env)->GetIntArrayRegion(env, ndx, 0, ((Arr *)P(ref))->dim, k);
  return cell(env, ref, k);
}

#define CELLK(...) (int[]){__VA_ARGS__}
static jobject cellobj(JNIEnv *env, jobject jmod, jlong ref, Val *v) { return v ? mkvalue(env, jmod, ((Arr *)P(ref))->m, ((Arr *)P(ref))->t, *v) : NULL; }

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMArray_getcell(JNIEnv *env, jclass c, jobject jm, jlong ref, jintArray n, jint t) { return cellobj(env, jm, ref, cellv(env, ref, n)); }
JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMArray_getcell1(JNIEnv *env, jclass c, jobject jm, jlong ref, jint i, jint t) { return cellobj(env, jm, ref, cell(env, ref, CELLK(i))); }
JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMArray_getcell2(JNIEnv *env, jclass c, jobject jm, jlong ref, jint i, jint j, jint t) { return cellobj(env, jm, ref, cell(env, ref, CELLK(i, j))); }
JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMArray_getcell3(JNIEnv *env, jclass c, jobject jm, jlong ref, jint i, jint j, jint k, jint t) { return cellobj(env, jm, ref, cell(env, ref, CELLK(i, j, k))); }

#define TYPED(Cls, jt, expr) \
  static jt Cls##_v(JNIEnv *env, Val *v) { return v ? (expr) : 0; } \
  JNIEXPORT jt JNICALL Java_com_pelriza_XPRMArrayOf##Cls##_getcell(JNIEnv *env, jclass c, jlong ref, jintArray n) { return Cls##_v(env, cellv(env, ref, n)); } \
  JNIEXPORT jt JNICALL Java_com_pelriza_XPRMArrayOf##Cls##_getcell1(JNIEnv *env, jclass c, jlong ref, jint i) { return Cls##_v(env, cell(env, ref, CELLK(i))); } \
  JNIEXPORT jt JNICALL Java_com_pelriza_XPRMArrayOf##Cls##_getcell2(JNIEnv *env, jclass c, jlong ref, jint i, jint j) { return Cls##_v(env, cell(env, ref, CELLK(i, j))); } \
  JNIEXPORT jt JNICALL Java_com_pelriza_XPRMArrayOf##Cls##_getcell3(JNIEnv *env, jclass c, jlong ref, jint i, jint j, jint k) { return Cls##_v(env, cell(env, ref, CELLK(i, j, k))); }
TYPED(Integers, jint, v->i)
TYPED(Reals, jdouble, v->r)
TYPED(Booleans, jboolean, v->i != 0)
TYPED(Strings, jstring, jstr(env, v->s))
