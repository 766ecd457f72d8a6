/* Stand-in for the Mosel engine: the parser of the model subset, shared by
   the loader (libxprm_rtJ) and the compiler (libxprm_mcJ). Not the engine. */
#include "mosel.h"
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

char *xstrdup(const char *s) { return s ? strdup(s) : NULL; }

void *grow(void *p, int n, int *cap, int size)
{
  if(n < *cap) return p;
  *cap = *cap ? *cap * 2 : 8;
  p = realloc(p, (size_t)*cap * size);
  memset((char *)p + (size_t)n * size, 0, (size_t)(*cap - n) * size);
  return p;
}

char *read_file(const char *name, long *size)
{
  FILE *f = fopen(name, "rb");
  if(!f) return NULL;
  fseek(f, 0, SEEK_END);
  long n = ftell(f);
  rewind(f);
  char *s = malloc(n + 1);
  if(n < 0 || fread(s, 1, n, f) != (size_t)n) { fclose(f); free(s); return NULL; }
  fclose(f);
  s[n] = 0;
  if(size) *size = n;
  return s;
}

int is_sym(Tok *t, const char *s) { return t->k == TK_SYM && !strcmp(t->s, s); }
int is_id(Tok *t, const char *s) { return t->k == TK_ID && !strcmp(t->s, s); }

/* Splits one line into tokens (ending with TK_END); -1 for a bad string */
int tokenize(const char *s, Tok **out, int *n)
{
  Tok *t = NULL; int cap = 0; *n = 0;
  for(;;) {
    while(isspace((unsigned char)*s)) s++;
    t = grow(t, *n, &cap, sizeof(Tok));
    Tok *k = &t[*n];
    if(!*s) { k->k = TK_END; break; }
    const char *b = s;
    if(isalpha((unsigned char)*s) || *s == '_') {
      while(isalnum((unsigned char)*s) || *s == '_') s++;
      if(s - b == 3 && !strncmp(b, "end", 3) && *s == '-' && isalpha((unsigned char)s[1]))
        for(s++; isalpha((unsigned char)*s); s++);
      k->k = TK_ID; k->s = strndup(b, s - b);
    } else if(isdigit((unsigned char)*s) || (*s == '.' && isdigit((unsigned char)s[1]))) {
      char *e; long i = strtol(s, &e, 10);
      if(*e == '.' && e[1] == '.') { k->k = TK_INT; k->i = i; k->r = i; s = e; }
      else {
        double r = strtod(s, (char **)&s);
        if(s == e) { k->k = TK_INT; k->i = i; k->r = i; }
        else { k->k = TK_REAL; k->r = r; }
      }
    } else if(*s == '"' || *s == '\'') {
      char q = *s++, *buf = malloc(strlen(s) + 1), *d = buf;
      while(*s && *s != q) {
        if(q == '"' && *s == '\\' && s[1]) {
          s++;
          *d++ = *s == 'n' ? '\n' : *s == 't' ? '\t' : *s;
          s++;
        } else *d++ = *s++;
      }
      if(!*s) { free(buf); free(t); return -1; }
      s++; *d = 0; k->k = TK_STR; k->s = buf;
    } else {
      static const char *two[] = {":=", "<=", ">=", ".."};
      int l = 1;
      for(int i = 0; i < 4; i++) if(!strncmp(s, two[i], 2)) l = 2;
      if(l == 1 && !strchr("=()[]{},:+-*/", *s)) { free(t); return -1; }
      k->k = TK_SYM; k->s = strndup(s, l); s += l;
    }
    (*n)++;
  }
  *out = t;
  return 0;
}

int find_ident(Model *m, const char *name)
{
  for(int i = 0; i < m->nid; i++) if(!strcmp(m->id[i].name, name)) return i;
  return -1;
}

static const char *basic[] = {"", "integer", "real", "string", "boolean", "mpvar", "linctr", "text", "mpproblem"};

int type_of_name(Model *m, const char *name)
{
  for(int i = 1; i < T_REC0; i++) if(!strcmp(basic[i], name)) return i;
  for(int i = 0; i < m->nrt; i++) if(!strcmp(m->rt[i].name, name)) return T_REC0 + i;
  return 0;
}

const char *type_name(Model *m, int t)
{
  if(t > 0 && t < T_REC0) return basic[t];
  if(m && t >= T_REC0 && t < T_REC0 + m->nrt) return m->rt[t - T_REC0].name;
  return "native unknown type";
}

/* A literal of type `type` at t: the count of tokens it takes, -1 if none */
int lit_val(Model *m, Tok *t, int type, Val *v)
{
  int neg = is_sym(t, "-");
  Tok *k = neg ? t + 1 : t;
  switch(type) {
  case T_INT:
    if(k->k != TK_INT) return -1;
    if(v) v->i = neg ? -k->i : k->i;
    return neg + 1;
  case T_REAL:
    if(k->k != TK_INT && k->k != TK_REAL) return -1;
    if(v) v->r = neg ? -k->r : k->r;
    return neg + 1;
  case T_STR: case T_TEXT:
    if(neg || t->k != TK_STR) return -1;
    if(v && type == T_STR) v->s = xstrdup(t->s);
    if(v && type == T_TEXT) { Text *x = malloc(sizeof(Text)); x->s = xstrdup(t->s); v->p = x; }
    return 1;
  case T_BOOL:
    if(neg || !(is_id(t, "true") || is_id(t, "false"))) return -1;
    if(v) v->i = is_id(t, "true");
    return 1;
  }
  return -1;
}

/* Number of index tokens inside ( ) starting at pos (pos at '('): commas + 1 */
int ndx_count(Tok *t, int nt, int pos)
{
  int c = 1;
  for(int i = pos + 1; i < nt && !is_sym(&t[i], ")"); i++) if(is_sym(&t[i], ",")) c++;
  return c;
}

/* A reference to a variable: ID or ID(literal, ...); its identifier number or -1 */
static int var_ref(Model *m, Tok *t, int nt, int *pos, Tok **ix, int *nix)
{
  if(t[*pos].k != TK_ID) return -1;
  int id = find_ident(m, t[(*pos)++].s);
  *ix = NULL; *nix = 0;
  if(is_sym(&t[*pos], "(")) {
    *ix = &t[*pos + 1];
    for((*pos)++; *pos < nt && !is_sym(&t[*pos], ")"); (*pos)++)
      if(!is_sym(&t[*pos], ",")) (*nix)++;
    (*pos)++;
  }
  return id < 0 ? -2 : id;
}

/* LINEXPR [op NUMBER]: terms [NUMBER*]VAR joined by + and -; 0, 1 syntax, 2 semantic */
int parse_lin(Model *m, Tok *t, int nt, int *pos, Term **terms, int *n, int *op, double *rhs)
{
  int cap = 0; *terms = NULL; *n = 0; *op = 0;
  for(;;) {
    double a = 1;
    if(is_sym(&t[*pos], "-")) { a = -1; (*pos)++; }
    else if(*n && is_sym(&t[*pos], "+")) (*pos)++;
    else if(*n) break;
    if(t[*pos].k == TK_INT || t[*pos].k == TK_REAL) {
      a *= t[*pos].r; (*pos)++;
      if(!is_sym(&t[(*pos)++], "*")) return 1;
    }
    Tok *ix; int nix, id = var_ref(m, t, nt, pos, &ix, &nix);
    if(id == -1) return 1;
    if(id < 0) return 2;
    Ident *d = &m->id[id];
    if((d->elt != T_MPVAR && d->elt != T_LINCTR) || d->ndim != nix) return 2;
    *terms = grow(*terms, *n, &cap, sizeof(Term));
    (*terms)[(*n)++] = (Term){a, id, ix, nix};
  }
  static const char *ops[] = {"<=", ">=", "="};
  for(int i = 0; i < 3; i++)
    if(is_sym(&t[*pos], ops[i])) {
      int neg = is_sym(&t[++*pos], "-");
      Tok *k = &t[*pos + neg];
      if(k->k != TK_INT && k->k != TK_REAL) return 1;
      *op = i + 1; *rhs = neg ? -k->r : k->r; *pos += neg + 1;
    }
  return 0;
}

/* ---- the model parser ---- */

typedef struct { Model *m; const char *file; FILE *err; int line, code; } P;

static int fail(P *p, int code, const char *msg, const char *what)
{
  if(!p->code) {
    p->code = code;
    if(p->err) fprintf(p->err, "%s:%d: %s%s%s\n", p->file, p->line, msg, what ? ": " : "", what ? what : "");
  }
  return -1;
}

static int is_basic(int t) { return t >= T_INT && t <= T_BOOL; }

/* TYPE at t[*pos]: sets tc, elt, the index sets; -1 on error */
static int parse_type(P *p, Tok *t, int *pos, Ident *d)
{
  Model *m = p->m;
  int dyn = 0, tt;
  if(is_id(&t[*pos], "dynamic")) { dyn = G_DYN; (*pos)++; if(!is_id(&t[*pos], "array")) return fail(p, 1, "syntax error", NULL); }
  if(is_id(&t[*pos], "set") || is_id(&t[*pos], "list")) {
    int set = is_id(&t[(*pos)++], "set");
    if(!is_id(&t[(*pos)++], "of") || t[*pos].k != TK_ID) return fail(p, 1, "syntax error", NULL);
    tt = type_of_name(m, t[(*pos)++].s);
    if(!is_basic(tt) && !(set && tt == T_TEXT)) return fail(p, 2, "wrong type", t[*pos - 1].s);
    d->elt = tt; d->tc = set ? S_SET | G_DYN | G_GEN | tt : S_LIST | tt;
    return 0;
  }
  if(is_id(&t[*pos], "range")) { (*pos)++; d->elt = T_INT; d->tc = S_SET | G_DYN | T_INT; return 0; }
  if(is_id(&t[*pos], "array")) {
    (*pos)++;
    if(!is_sym(&t[(*pos)++], "(")) return fail(p, 1, "syntax error", NULL);
    char sig[512] = "array(";
    for(d->ndim = 0;; ) {
      if(t[*pos].k != TK_ID || d->ndim == MAXD) return fail(p, 1, "syntax error", NULL);
      int s = find_ident(m, t[*pos].s);
      if(s < 0) return fail(p, 2, "undeclared identifier", t[*pos].s);
      if((m->id[s].tc & MSK_STR) != S_SET) return fail(p, 2, "wrong type", t[*pos].s);
      d->ix[d->ndim++] = s;
      strcat(sig, t[(*pos)++].s);
      if(is_sym(&t[*pos], ")")) break;
      if(!is_sym(&t[(*pos)++], ",")) return fail(p, 1, "syntax error", NULL);
      strcat(sig, ",");
    }
    (*pos)++;
    if(!is_id(&t[(*pos)++], "of") || t[*pos].k != TK_ID) return fail(p, 1, "syntax error", NULL);
    tt = type_of_name(m, t[(*pos)++].s);
    if(!tt || tt == T_PROB) return fail(p, 2, "wrong type", t[*pos - 1].s);
    d->elt = tt; d->tc = S_ARR | dyn | tt;
    strcat(sig, ") of "); strcat(sig, type_name(m, tt));
    d->sig = xstrdup(sig);
    return 0;
  }
  if(dyn || t[*pos].k != TK_ID) return fail(p, 1, "syntax error", NULL);
  tt = type_of_name(m, t[(*pos)++].s);
  if(!tt) return fail(p, 2, "unknown type", t[*pos - 1].s);
  d->elt = tt;
  d->tc = tt == T_PROB ? S_PROB | tt : tt >= T_REC0 ? S_REC | tt : S_REF | tt;
  return 0;
}

static Ident *new_ident(P *p, const char *name, int kind, Ann **ann, int *nann)
{
  Model *m = p->m;
  if(find_ident(m, name) >= 0) { fail(p, 2, "identifier already declared", name); return NULL; }
  static int cap;
  if(!m->nid) cap = 0;
  m->id = grow(m->id, m->nid, &cap, sizeof(Ident));
  Ident *d = &m->id[m->nid++];
  d->name = xstrdup(name); d->kind = kind; d->line = p->line;
  d->ann = *ann; d->nann = *nann; *ann = NULL; *nann = 0;
  return d;
}

/* the literal(s) of a constant or parameter: sets tc */
static int const_value(P *p, Tok *t, int nt, Ident *d, int param)
{
  Model *m = p->m;
  d->init = t; d->ninit = nt;
  if(!param && is_sym(&t[0], "{")) {
    int tt = 0;
    for(int i = 1; !is_sym(&t[i], "}"); ) {
      if(t[i].k == TK_END) return fail(p, 1, "syntax error", NULL);
      int k = 0;
      for(int c = T_INT; c <= T_BOOL && k <= 0; c++) if((k = lit_val(m, &t[i], c, NULL)) > 0) { if(!tt || (tt == T_INT && c == T_REAL)) tt = c; }
      if(k <= 0) return fail(p, 1, "syntax error", NULL);
      i += k;
      if(is_sym(&t[i], ",")) i++;
    }
    d->elt = tt ? tt : T_INT; d->tc = S_SET | G_GEN | d->elt;
    return 0;
  }
  if(!param && nt == 3 && is_sym(&t[1], "..")) {
    for(int i = 0; i < 3; i += 2)
      if(t[i].k == TK_ID) {
        int s = find_ident(m, t[i].s);
        if(s < 0) return fail(p, 2, "undeclared identifier", t[i].s);
        if(m->id[s].tc != (S_REF | T_INT) || m->id[s].kind > K_CONST) return fail(p, 2, "wrong type", t[i].s);
      } else if(t[i].k != TK_INT) return fail(p, 1, "syntax error", NULL);
    d->elt = T_INT; d->tc = S_SET | T_INT;
    return 0;
  }
  for(int c = T_INT; c <= T_BOOL; c++) {
    int k = lit_val(m, t, c, NULL);
    if(k > 0 && t[k].k == TK_END) { d->elt = c; d->tc = S_REF | c; return 0; }
  }
  return fail(p, 1, "syntax error", NULL);
}

static const char *modules[] = {"mmsystem", "mmjava", "mmxprs"};

/* a value for an identifier of type d (the right-hand side of :=); count of tokens or -1 */
static int check_value(P *p, Ident *d, int elt_only, Tok *t)
{
  Model *m = p->m;
  int st = d->tc & MSK_STR, i;
  if(elt_only || st == S_REF) {
    if(d->elt >= T_REC0) st = S_REC;
    else {
      int k = lit_val(m, t, d->elt, NULL);
      return k > 0 ? k : fail(p, t->k == TK_SYM && !is_sym(t, "-") ? 1 : 2, "wrong type", d->name);
    }
  }
  if(t->k == TK_SYM && !is_sym(t, "{") && !is_sym(t, "[")) return fail(p, 1, "syntax error", NULL);
  const char *open = st == S_SET ? "{" : "[", *close = st == S_SET ? "}" : "]";
  if(!is_sym(t, open)) return fail(p, 2, "wrong type", d->name);
  int field = 0;
  for(i = 1; !is_sym(&t[i], close); ) {
    if(t[i].k == TK_END) return fail(p, 1, "syntax error", NULL);
    int k;
    if(st == S_REC) {
      RType *r = &m->rt[d->elt - T_REC0];
      if(field >= r->nf || !is_basic(r->ft[field])) return fail(p, 2, "wrong type", d->name);
      k = lit_val(m, &t[i], r->ft[field++], NULL);
    } else if(st == S_ARR && d->elt >= T_REC0) {
      Ident e = *d; e.tc = S_REC | d->elt;
      k = check_value(p, &e, 0, &t[i]);
    } else k = lit_val(m, &t[i], d->elt, NULL);
    if(k <= 0) return fail(p, 2, "wrong type", d->name);
    i += k;
    if(is_sym(&t[i], ",")) i++;
  }
  return i + 1;
}

/* checks a statement's tokens and fills in its kind */
static void statement(P *p, Stmt *s)
{
  Model *m = p->m;
  Tok *t = s->t;
  int pos = 0, id;
  const char *w = t[0].s;
  if(t[0].k != TK_ID) { fail(p, 1, "syntax error", NULL); return; }
  if(!strcmp(w, "writeln")) {
    s->kind = ST_WRITELN;
    if(!is_sym(&t[1], "(")) { fail(p, 1, "syntax error", NULL); return; }
    for(pos = 2; !is_sym(&t[pos], ")"); pos++) {
      if(t[pos].k == TK_END) { fail(p, 1, "syntax error", NULL); return; }
      if(t[pos].k == TK_ID && !is_id(&t[pos], "getobjval") && find_ident(m, t[pos].s) < 0) { fail(p, 2, "undeclared identifier", t[pos].s); return; }
      if(is_sym(&t[pos], "-")) continue;
      if(!is_sym(&t[pos + 1], ")") && !is_sym(&t[++pos], ",")) { fail(p, 1, "syntax error", NULL); return; }
    }
    pos++;
  } else if(!strcmp(w, "minimize") || !strcmp(w, "maximize")) {
    Term *tm; int n, op; double rhs;
    s->kind = w[1] == 'i' ? ST_MIN : ST_MAX;
    pos = 2;
    if(!is_sym(&t[1], "(")) { fail(p, 1, "syntax error", NULL); return; }
    int r = parse_lin(m, t, s->nt, &pos, &tm, &n, &op, &rhs);
    free(tm);
    if(r || op) { fail(p, r == 2 ? 2 : 1, r == 2 ? "wrong type" : "syntax error", NULL); return; }
    if(!is_sym(&t[pos++], ")")) { fail(p, 1, "syntax error", NULL); return; }
  } else if(!strcmp(w, "with")) {
    s->kind = ST_WITH;
    if(t[1].k != TK_ID || !is_id(&t[2], "do")) { fail(p, 1, "syntax error", NULL); return; }
    if((id = find_ident(m, t[1].s)) < 0) { fail(p, 2, "undeclared identifier", t[1].s); return; }
    if(m->id[id].elt != T_PROB || m->id[id].ndim) { fail(p, 2, "wrong type", t[1].s); return; }
    pos = 3;
  } else if(!strcmp(w, "end-do")) { s->kind = ST_ENDDO; pos = 1; }
  else if(!strcmp(w, "setparam")) {
    s->kind = ST_SETPARAM;
    if(!is_sym(&t[1], "(") || t[2].k != TK_STR || !is_sym(&t[3], ",")) { fail(p, 1, "syntax error", NULL); return; }
    pos = 4;
    int k = -1;
    for(int c = T_INT; c <= T_BOOL && k < 0; c++) k = lit_val(m, &t[pos], c, NULL);
    if(k < 0 || !is_sym(&t[pos + k], ")")) { fail(p, 1, "syntax error", NULL); return; }
    pos += k + 1;
  } else if(!strcmp(w, "exit")) {
    s->kind = ST_EXIT;
    int k = lit_val(m, &t[2], T_INT, NULL);
    if(!is_sym(&t[1], "(") || (k < 0 && t[2].k != TK_ID)) { fail(p, 1, "syntax error", NULL); return; }
    if(k < 0 && ((id = find_ident(m, t[2].s)) < 0 || m->id[id].tc != (S_REF | T_INT))) { fail(p, 2, id < 0 ? "undeclared identifier" : "wrong type", t[2].s); return; }
    pos = 2 + (k < 0 ? 1 : k);
    if(!is_sym(&t[pos++], ")")) { fail(p, 1, "syntax error", NULL); return; }
  } else if(t[1].k == TK_END) { s->kind = ST_CALL; pos = 1; }
  else {
    Tok *ix; int nix;
    id = var_ref(m, t, s->nt, &pos, &ix, &nix);
    if(id == -1) { fail(p, 1, "syntax error", NULL); return; }
    if(is_id(&t[pos], "is_integer")) {
      s->kind = ST_ISINT;
      if(id < 0) { fail(p, 2, "undeclared identifier", w); return; }
      if(m->id[id].elt != T_MPVAR || m->id[id].ndim != nix) { fail(p, 2, "wrong type", w); return; }
      pos++;
    } else {
      if(!is_sym(&t[pos++], ":=")) { fail(p, 1, "syntax error", NULL); return; }
      if(id < 0) { fail(p, 2, "undeclared identifier", w); return; }
      Ident *d = &m->id[id];
      if(d->kind != K_DECL || (nix && d->ndim != nix) || (nix && (d->tc & MSK_STR) != S_ARR)) { fail(p, 2, "wrong type", w); return; }
      if(d->elt == T_LINCTR && (nix || !d->ndim)) {
        Term *tm; int n, op; double rhs;
        s->kind = ST_LINCTR;
        int r = parse_lin(m, t, s->nt, &pos, &tm, &n, &op, &rhs);
        free(tm);
        if(r) { fail(p, r, r == 2 ? "wrong type" : "syntax error", NULL); return; }
      } else {
        s->kind = ST_ASSIGN;
        if(d->elt == T_MPVAR || d->elt == T_PROB || d->elt == T_LINCTR) { fail(p, 2, "wrong type", w); return; }
        int k = check_value(p, d, nix > 0, &t[pos]);
        if(k < 0) return;
        pos += k;
      }
    }
  }
  if(t[pos].k != TK_END) fail(p, 1, "syntax error", NULL);
}

enum { B_TOP, B_MODEL, B_PARAMS, B_DECLS, B_REQS, B_RECORD, B_INIT, B_END };

Model *parse_model(const char *text, const char *file, FILE *err, int *code)
{
  Model *m = calloc(1, sizeof(Model));
  P p = {m, file, err, 0, 0};
  Ann *ann = NULL; int nann = 0, acap = 0, stcap = 0, rcap = 0, block = B_TOP, proc = -1;
  RType *rt = NULL;
  Stmt *init = NULL;
  const char *s = text;
  m->name = xstrdup(""); m->from = xstrdup(file);
  if(!strncmp(s, "!BIM ", 5)) {  /* a compiled model: the checked source behind this line */
    const char *e = strchr(s, '\n');
    const char *f = strstr(s, "from ");
    if(f && f < e) { free(m->from); m->from = strndup(f + 5, e - f - 5); }
    s = e ? e + 1 : s + strlen(s);
  }
  while(*s && !p.code) {
    const char *e = strchr(s, '\n');
    if(!e) e = s + strlen(s);
    char *line = strndup(s, e - s);
    s = *e ? e + 1 : e;
    p.line++;
    char q = 0, *c;
    for(c = line; *c; c++) {
      if(q) { if(*c == q) q = 0; }
      else if(*c == '"' || *c == '\'') q = *c;
      else if(*c == '!') break;
    }
    if(*c == '!' && c[1] == '@') {
      char *k = c + 2, *v = k + strcspn(k, " \t");
      if(*v) *v++ = 0;
      while(*v == ' ' || *v == '\t') v++;
      if(!ann) acap = 0;
      ann = grow(ann, nann, &acap, sizeof(Ann));
      ann[nann++] = (Ann){xstrdup(k), xstrdup(v)};
    }
    *c = 0;
    Tok *t; int nt;
    if(tokenize(line, &t, &nt)) { fail(&p, 1, "syntax error", NULL); free(line); break; }
    if(!nt) { free(t); free(line); continue; }
    const char *w = t[0].k == TK_ID ? t[0].s : "";
    switch(block) {
    case B_TOP:
      if(strcmp(w, "model") || !(t[1].k == TK_ID || t[1].k == TK_STR) || nt != 2) { fail(&p, 1, "syntax error", NULL); break; }
      free(m->name); m->name = xstrdup(t[1].s);
      m->ann = ann; m->nann = nann; ann = NULL; nann = acap = 0;
      block = B_MODEL;
      break;
    case B_PARAMS:
    case B_DECLS:
    case B_REQS:
      if(!strcmp(w, "end-parameters") || !strcmp(w, "end-declarations") || !strcmp(w, "end-requirements")) { block = B_MODEL; break; }
      if(t[0].k == TK_ID && is_sym(&t[1], "=")) {
        if(block != B_PARAMS && is_id(&t[2], "record") && nt == 3) {
          Ident *d = new_ident(&p, w, K_TYPE, &ann, &nann);
          if(!d) break;
          m->rt = grow(m->rt, m->nrt, &rcap, sizeof(RType));
          rt = &m->rt[m->nrt++];
          rt->name = xstrdup(w);
          d->elt = T_REC0 + m->nrt - 1; d->tc = S_UTYP | d->elt; d->local = block == B_DECLS;
          block = B_RECORD;
          break;
        }
        Ident *d = new_ident(&p, w, block == B_PARAMS ? K_PARAM : K_CONST, &ann, &nann);
        if(d) { const_value(&p, t + 2, nt - 2, d, block == B_PARAMS); d->local = block == B_DECLS; d->req = block == B_REQS; }
        t = NULL;
        break;
      }
      if(block == B_PARAMS) { fail(&p, 1, "syntax error", NULL); break; }
      {
        int pos = 0, first = m->nid;
        while(t[pos].k == TK_ID) {
          if(!new_ident(&p, t[pos++].s, K_DECL, &ann, &nann)) break;
          if(!is_sym(&t[pos], ",")) break;
          pos++;
        }
        if(p.code) break;
        if(!is_sym(&t[pos++], ":") || m->nid == first) { fail(&p, 1, "syntax error", NULL); break; }
        Ident d = {0};
        if(parse_type(&p, t, &pos, &d) < 0) break;
        if(t[pos].k != TK_END) { fail(&p, 1, "syntax error", NULL); break; }
        for(int i = first; i < m->nid; i++) {
          Ident *x = &m->id[i];
          x->tc = d.tc; x->elt = d.elt; x->ndim = d.ndim; x->sig = d.sig;
          memcpy(x->ix, d.ix, sizeof d.ix);
          x->local = block == B_DECLS; x->req = block == B_REQS;
        }
      }
      break;
    case B_RECORD:
      if(!strcmp(w, "end-record")) { block = B_DECLS; break; }
      if(t[0].k != TK_ID || !is_sym(&t[1], ":")) { fail(&p, 1, "syntax error", NULL); break; }
      {
        Ident d = {0}; int pos = 2;
        if(parse_type(&p, t, &pos, &d) < 0) break;
        int st = d.tc & MSK_STR;
        if(t[pos].k != TK_END || !is_basic(d.elt) || (st != S_REF && st != S_SET && st != S_LIST)) { fail(&p, 2, "wrong type", w); break; }
        rt->fn = realloc(rt->fn, (rt->nf + 1) * sizeof(char *));
        rt->ft = realloc(rt->ft, (rt->nf + 1) * sizeof(int));
        rt->fn[rt->nf] = xstrdup(w);
        rt->ft[rt->nf++] = st == S_REF ? d.elt : (d.tc & ~(G_DYN | G_GEN));
      }
      break;
    case B_INIT:
      if(!strcmp(w, "end-initializations")) { block = B_MODEL; break; }
      {
        int id = find_ident(m, w);
        if(id < 0) { fail(&p, t[0].k == TK_ID ? 2 : 1, t[0].k == TK_ID ? "undeclared identifier" : "syntax error", w); break; }
        const char *lab = w;
        if(nt == 3 && is_id(&t[1], "as") && t[2].k == TK_STR) lab = t[2].s;
        else if(nt != 1) { fail(&p, 1, "syntax error", NULL); break; }
        init->iid = realloc(init->iid, (init->nitems + 1) * sizeof(int));
        init->lab = realloc(init->lab, (init->nitems + 1) * sizeof(char *));
        init->iid[init->nitems] = id;
        init->lab[init->nitems++] = xstrdup(lab);
      }
      break;
    case B_END:
      fail(&p, 1, "syntax error", NULL);
      break;
    default: /* B_MODEL */
      if(!strcmp(w, "end-model")) { block = B_END; break; }
      if(!strcmp(w, "parameters") && nt == 1) { block = B_PARAMS; break; }
      if(!strcmp(w, "declarations") && nt == 1) { block = B_DECLS; break; }
      if(!strcmp(w, "requirements") && nt == 1) { block = B_REQS; break; }
      if(!strcmp(w, "version")) {
        int a = 0, b = 0, c3 = 0;
        if(sscanf(line + strspn(line, " \t") + 7, "%d.%d.%d", &a, &b, &c3) < 1) { fail(&p, 1, "syntax error", NULL); break; }
        m->version = a * 1000000 + b * 1000 + c3;
        break;
      }
      if(!strcmp(w, "uses")) {
        for(int i = 1; i < nt; i += 2) {
          int k;
          if(t[i].k != TK_STR || !(is_sym(&t[i + 1], ",") || i + 1 == nt)) { fail(&p, 1, "syntax error", NULL); break; }
          for(k = 0; k < 3 && strcmp(modules[k], t[i].s); k++);
          if(k == 3) { fail(&p, 2, "unknown module", t[i].s); break; }
          m->uses = realloc(m->uses, (m->nuses + 1) * sizeof(char *));
          m->uses[m->nuses++] = xstrdup(t[i].s);
        }
        break;
      }
      if(!strcmp(w, "procedure")) {
        if(proc >= 0 || nt != 2 || t[1].k != TK_ID) { fail(&p, 1, "syntax error", NULL); break; }
        Ident *d = new_ident(&p, t[1].s, K_PROC, &ann, &nann);
        if(!d) break;
        d->tc = S_PROC; d->first = m->nst + 1; d->last = m->nst;
        proc = m->nid - 1;
        break;
      }
      if(!strcmp(w, "end-procedure")) {
        if(proc < 0 || nt != 1) { fail(&p, 1, "syntax error", NULL); break; }
        m->id[proc].last = m->nst; proc = -1;
        break;
      }
      nann = 0;
      m->st = grow(m->st, m->nst, &stcap, sizeof(Stmt));
      Stmt *st = &m->st[m->nst++];
      st->line = p.line; st->proc = proc; st->t = t; st->nt = nt;
      if(!strcmp(w, "initializations")) {
        if(nt != 3 || !(is_id(&t[1], "from") || is_id(&t[1], "to")) || t[2].k != TK_STR) { fail(&p, 1, "syntax error", NULL); break; }
        st->kind = is_id(&t[1], "from") ? ST_INITFROM : ST_INITTO;
        init = st; block = B_INIT;
      } else statement(&p, st);
      t = NULL;
    }
    if(t) free(t);
    free(line);
  }
  if(!p.code && block != B_END) fail(&p, 1, "syntax error", "end-model expected");
  for(int i = 0; !p.code && i < m->nst; i++)  /* procedures called before their definition */
    if(m->st[i].kind == ST_CALL) {
      int id = find_ident(m, m->st[i].t[0].s);
      p.line = m->st[i].line;
      if(id < 0) fail(&p, 2, "undeclared identifier", m->st[i].t[0].s);
      else if(m->id[id].kind != K_PROC) fail(&p, 2, "wrong type", m->st[i].t[0].s);
    }
  *code = p.code;
  if(p.code) return NULL;  /* the partial model is dropped with the process */
  return m;
}
