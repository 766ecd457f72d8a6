/* Stand-in for the Mosel engine: module mmxprs's problems, constraints and
   solutions; the solving itself is GLPK's. Not the engine. */
#include "mosel.h"
#include <glpk.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define P(r) ((void *)(intptr_t)(r))

Prob *prob_of(Model *m) { return m->running ? m->cur : m->sel; }

/* the mpvar or linctr that a term names; NULL for an absent cell */
static void *term_ref(Model *m, Term *t)
{
  Ident *d = &m->id[t->id];
  if(!t->nix) return d->v.p;
  Arr *a = d->v.p;
  int k[MAXD];
  if(lit_ndx(m, a, t->ix, t->nix, k, a->dyn)) return NULL;
  return arr_cell(a, k, 1)->v.p;
}

/* LINEXPR at t[*pos] as columns and coefficients, linctrs expanded */
static int linear(Model *m, Stmt *s, int *pos, Var ***v, double **a, int *n, int *op, double *rhs)
{
  Term *tm; int nt;
  parse_lin(m, s->t, s->nt, pos, &tm, &nt, op, rhs);
  *v = NULL; *a = NULL; *n = 0;
  for(int i = 0; i < nt; i++) {
    void *r = term_ref(m, &tm[i]);
    if(!r) { free(tm); rt_error(m, s->line, "index out of range"); return RT_ERROR; }
    Ctr *c = r; Var *x = r;
    int isc = m->id[tm[i].id].elt == T_LINCTR, cnt = isc ? c->n : 1;
    for(int j = 0; j < cnt; j++) {
      Var *y = isc ? c->v[j] : x;
      double b = tm[i].a * (isc ? c->a[j] : 1);
      int k;
      for(k = 0; k < *n && (*v)[k] != y; k++);
      if(k == *n) {
        *v = realloc(*v, (*n + 1) * sizeof(Var *)); *a = realloc(*a, (*n + 1) * sizeof(double));
        (*v)[k] = y; (*a)[k] = 0; (*n)++;
      }
      (*a)[k] += b;
    }
  }
  free(tm);
  return 0;
}

/* a variable's column in p, -1 if none */
static int col_of(Prob *p, Var *x)
{
  for(int j = 0; j < p->nv; j++) if(p->v[j] == x) return j;
  return -1;
}

/* x's solution (rc: reduced cost) in the problem worked on, 0 if it has none */
double var_sol(Model *m, Var *x, int rc)
{
  Prob *p = prob_of(m);
  int j = col_of(p, x);
  return j < 0 || j >= p->ns ? 0 : rc ? p->xrc[j] : p->xs[j];
}

/* a row's activity from its solve; any other linctr's expression at the solution */
double ctr_act(Model *m, Ctr *c)
{
  double s = 0;
  if(c->pb) return c->act;
  for(int j = 0; j < c->n; j++) s += c->a[j] * var_sol(m, c->v[j], 0);
  return s;
}

static void add_var(Prob *p, Var *x)
{
  if(col_of(p, x) >= 0) return;
  p->v = realloc(p->v, (p->nv + 1) * sizeof(Var *));
  if(!x->pb) x->pb = p;
  p->v[p->nv++] = x;
}

static glp_prob *build(Prob *p)
{
  glp_prob *g = glp_create_prob();
  glp_set_obj_dir(g, p->max ? GLP_MAX : GLP_MIN);
  if(p->nv) glp_add_cols(g, p->nv);
  for(int j = 0; j < p->nv; j++) {
    char b[32];
    sprintf(b, "C%d", j);
    glp_set_col_name(g, j + 1, b);
    glp_set_col_bnds(g, j + 1, GLP_LO, 0, 0);
    if(p->v[j]->isint) glp_set_col_kind(g, j + 1, GLP_IV);
  }
  for(int j = 0; j < p->no; j++) glp_set_obj_coef(g, col_of(p, p->ov[j]) + 1, p->oa[j]);
  if(p->nc) glp_add_rows(g, p->nc);
  for(int i = 0; i < p->nc; i++) {
    Ctr *c = p->c[i];
    int ind[c->n + 1];
    char b[32];
    sprintf(b, "R%d", i);
    glp_set_row_name(g, i + 1, b);
    for(int j = 0; j < c->n; j++) ind[j + 1] = col_of(p, c->v[j]) + 1;
    glp_set_mat_row(g, i + 1, c->n, ind, c->a - 1);
    glp_set_row_bnds(g, i + 1, c->op == 1 ? GLP_UP : c->op == 2 ? GLP_LO : GLP_FX, c->rhs, c->rhs);
  }
  return g;
}

static int solve(Model *m, Prob *p, int max)
{
  glp_prob *g = build(p);
  glp_smcp sm; glp_iocp io;
  int mip = 0;
  for(int j = 0; j < p->nv; j++) mip |= p->v[j]->isint;
  glp_init_smcp(&sm);
  sm.msg_lev = m->verbose ? GLP_MSG_ON : GLP_MSG_OFF;
  if(m->maxtime > 0) sm.tm_lim = m->maxtime * 1000;
  int r = glp_simplex(g, &sm), st = glp_get_status(g);
  p->stat = r ? 10 : st == GLP_OPT ? 2 : st == GLP_NOFEAS ? 6 : st == GLP_UNBND ? 8 : 10;
  int avail = p->stat == 2;
  if(mip && p->stat == 2) {
    glp_init_iocp(&io);
    io.msg_lev = sm.msg_lev; io.tm_lim = sm.tm_lim;
    r = glp_intopt(g, &io);
    st = glp_mip_status(g);
    p->stat = !r && st == GLP_OPT ? 2 : st == GLP_NOFEAS ? 6 : 10;
    avail = st == GLP_OPT || st == GLP_FEAS;
  }
  p->solved = 1 + avail; p->changed = 0;
  p->obj = !avail ? 0 : mip ? glp_mip_obj_val(g) : glp_get_obj_val(g);
  p->ns = p->nv;
  p->xs = realloc(p->xs, p->nv * sizeof(double)); p->xrc = realloc(p->xrc, p->nv * sizeof(double));
  for(int j = 0; j < p->nv; j++) {
    p->xs[j] = !avail ? 0 : mip ? glp_mip_col_val(g, j + 1) : glp_get_col_prim(g, j + 1);
    p->xrc[j] = avail && !mip ? glp_get_col_dual(g, j + 1) : 0;
  }
  for(int i = 0; i < p->nc; i++) {
    Ctr *c = p->c[i];
    c->act = !avail ? 0 : mip ? glp_mip_row_val(g, i + 1) : glp_get_row_prim(g, i + 1);
    c->dual = avail && !mip ? glp_get_row_dual(g, i + 1) : 0;
  }
  glp_delete_prob(g);
  return 0;
}

static Var *var_at(Model *m, Stmt *s, int *pos)
{
  Term t = {1, find_ident(m, s->t[0].s), NULL, 0};
  if(is_sym(&s->t[1], "(")) { t.ix = &s->t[2]; t.nix = ndx_count(s->t, s->nt, 1); for(*pos = 1; !is_sym(&s->t[*pos], ")"); (*pos)++); (*pos)++; }
  else *pos = 1;
  return term_ref(m, &t);
}

int mp_stmt(Model *m, Stmt *s)
{
  Tok *t = s->t;
  int pos, op, n;
  double rhs = 0, *a;
  Var **v;
  switch(s->kind) {
  case ST_WITH: m->cur = m->id[find_ident(m, t[1].s)].v.p; return 0;
  case ST_ENDDO: m->cur = &m->main; return 0;
  case ST_SETPARAM:
    if(!strcasecmp(t[2].s, "XPRS_VERBOSE") && lit_val(m, &t[4], T_BOOL, NULL) > 0) m->verbose = is_id(&t[4], "true");
    else if(!strcasecmp(t[2].s, "XPRS_MAXTIME") && lit_val(m, &t[4], T_INT, NULL) > 0) { Val x; lit_val(m, &t[4], T_INT, &x); m->maxtime = x.i; }
    else { rt_error(m, s->line, "invalid parameter `%s'", t[2].s); return RT_ERROR; }
    return 0;
  case ST_ISINT: {
    Var *x = var_at(m, s, &pos);
    if(!x) { rt_error(m, s->line, "index out of range"); return RT_ERROR; }
    x->isint = 1;
    if(x->pb && x->pb->solved) x->pb->changed = 1;
    return 0;
  }
  case ST_LINCTR: {
    Ctr *c = (Ctr *)var_at(m, s, &pos);
    pos++;
    if(!c) { rt_error(m, s->line, "index out of range"); return RT_ERROR; }
    if(linear(m, s, &pos, &v, &a, &n, &op, &rhs)) return RT_ERROR;
    free(c->v); free(c->a);
    c->v = v; c->a = a; c->n = n; c->op = op; c->rhs = rhs;
    if(op && !c->pb) {
      Prob *p = m->cur;
      p->c = realloc(p->c, (p->nc + 1) * sizeof(Ctr *));
      c->pb = p; c->row = p->nc; p->c[p->nc++] = c;
    }
    if(c->pb) {
      for(int j = 0; j < n; j++) add_var(c->pb, v[j]);
      if(c->pb->solved) c->pb->changed = 1;
    }
    return 0;
  }
  }
  /* ST_MIN, ST_MAX */
  Prob *p = m->cur;
  pos = 2;
  if(linear(m, s, &pos, &v, &a, &n, &op, &rhs)) return RT_ERROR;
  for(int j = 0; j < n; j++) add_var(p, v[j]);
  free(p->ov); free(p->oa);
  p->ov = v; p->oa = a; p->no = n; p->max = s->kind == ST_MAX;
  return solve(m, p, p->max);
}

/* ---- natives ---- */
JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_getpbstat(JNIEnv *env, jobject self)
{
  Prob *p = prob_of(model_of(env, self));
  return p->stat | (p->solved == 2) | (p->changed ? 0x10 : 0);
}

JNIEXPORT jdouble JNICALL Java_com_pelriza_XPRMModel_getObjectiveValue(JNIEnv *env, jobject self) { return prob_of(model_of(env, self))->obj; }

JNIEXPORT jdouble JNICALL Java_com_pelriza_XPRMMPVar_getsol(JNIEnv *env, jobject self, jlong mod, jlong ref, jint mode)
{ return ref ? var_sol(P(mod), P(ref), mode != 1) : 0; }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMMPVar_getnum(JNIEnv *env, jobject self, jlong mod, jlong ref)
{ return ref ? col_of(prob_of(P(mod)), P(ref)) : -1; }

JNIEXPORT jdouble JNICALL Java_com_pelriza_XPRMLinCtr_getsol(JNIEnv *env, jobject self, jlong mod, jlong ref, jint mode)
{
  Ctr *c = P(ref);
  if(!c) return 0;
  double act = ctr_act(P(mod), c);
  return mode == 3 ? act : mode == 2 ? act - c->rhs : mode == 1 ? c->dual : c->rhs - act;
}

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMLinCtr_getnum(JNIEnv *env, jobject self, jlong mod, jlong ref)
{ Ctr *c = P(ref); return c && c->pb ? c->row : -1; }

JNIEXPORT jint JNICALL Java_com_pelriza_XPRMModel_mmselprob(JNIEnv *env, jobject self, jint type, jlong ref)
{
  Model *m = model_of(env, self);
  if(!type && !ref) m->sel = &m->main;
  else if((type & 0xfff) == T_PROB && ref) m->sel = P(ref);
  else return 1;
  return 0;
}

JNIEXPORT void JNICALL Java_com_pelriza_XPRMModel_exportProblem(JNIEnv *env, jobject self, jstring name, jstring opt)
{
  char *n = cstr(env, name), *o = cstr(env, opt), *f = expand(n);
  Model *m = model_of(env, self);
  glp_prob *g = build(m->sel);
  int out = glp_term_out(m->verbose ? GLP_ON : GLP_OFF);
  int r = o && strchr(o, 'm') ? glp_write_mps(g, GLP_MPS_FILE, NULL, f) : glp_write_lp(g, NULL, f);
  glp_term_out(out);
  glp_delete_prob(g);
  if(r) jthrow(env, "java/io/IOException", f);
  free(n); free(o); free(f);
}

JNIEXPORT jobject JNICALL Java_com_pelriza_XPRMProblemComps_mmgetnextpcomp(JNIEnv *env, jobject self, jobject jmod, jint type, jlong ref)
{
  if(ref) return NULL;
  jset(env, self, "ref", "J", (jlong)1);
  return jnew(env, "com/pelriza/XPRMNativeType", "(Lcom/pelriza/XPRMModel;Ljava/lang/String;II)V", jmod, jstr(env, "mpproblem"), T_PROB, 0x203);
}
