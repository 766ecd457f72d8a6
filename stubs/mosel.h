/* Stand-in for the Mosel engine's native libraries: not the engine. Shared
   definitions of the model subset described in shared/standin.md. */
#ifndef MOSEL_H
#define MOSEL_H
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

enum { T_INT = 1, T_REAL, T_STR, T_BOOL, T_MPVAR, T_LINCTR, T_TEXT, T_PROB, T_REC0 };
#define S_REF 0x1000
#define S_ARR 0x2000
#define S_SET 0x3000
#define S_LIST 0x4000
#define S_PROC 0x5000
#define S_UTYP 0x8000
#define S_NTYP 0x9000
#define S_REC 0xa000
#define S_PROB 0xb000
#define G_DYN 0x20000
#define G_GEN 0x40000
#define MSK_STR 0x1f000
#define MAXD 8
enum { RT_OK = 0, RT_ERROR = 11, RT_IOERR = 13, RT_BREAK = 14 };

enum { TK_END, TK_ID, TK_INT, TK_REAL, TK_STR, TK_SYM };
typedef struct { int k; char *s; long i; double r; } Tok;

typedef union { long i; double r; char *s; void *p; } Val;

typedef struct { char *key, *val; } Ann;

/* kinds of identifier */
enum { K_PARAM, K_CONST, K_DECL, K_PROC, K_TYPE };

typedef struct Ident {
  char *name;
  int kind, tc, elt;        /* full type code; element type of arrays, sets, lists */
  int ndim; int ix[MAXD];   /* index sets of an array: identifier numbers */
  Tok *init; int ninit;     /* value of a parameter or constant */
  int local, req, line;
  Ann *ann; int nann;
  char *sig;                /* signature of an array */
  int first, last;          /* procedure body: statement numbers */
  Val v; int isset;         /* run-time value */
} Ident;

typedef struct { char *name; int nf; char **fn; int *ft; } RType;

enum { ST_ASSIGN, ST_LINCTR, ST_ISINT, ST_INITFROM, ST_INITTO, ST_WRITELN,
       ST_MIN, ST_MAX, ST_WITH, ST_ENDDO, ST_SETPARAM, ST_CALL, ST_EXIT };
typedef struct { int kind, line, proc; Tok *t; int nt; int *iid; char **lab; int nitems; } Stmt;
typedef struct { double a; int id; Tok *ix; int nix; } Term;

typedef struct Set { int t; long lo, hi; int n, cap; Val *e; } Set;  /* t: element type | G_GEN | G_DYN */
typedef struct List { int t, n, cap; Val *e; } List;
typedef struct { int k[MAXD]; Val v; } Cell;
typedef struct Arr { int t, dim, dyn; Set *ix[MAXD]; int n, cap; Cell *c; struct Model *m; } Arr;
typedef struct Rec { int t; Val *f; } Rec;
typedef struct Prob Prob;
typedef struct Var { int isint; Prob *pb; } Var;  /* pb: the first problem it joins */
typedef struct Ctr { int n, op, row; struct Var **v; double *a, rhs, act, dual; Prob *pb; } Ctr;
struct Prob { int nv, nc, stat, changed, solved, no, max, ns; Var **v, **ov; Ctr **c; double obj, *oa, *xs, *xrc; };  /* xs, xrc: solution of the ns first columns */
typedef struct Text { char *s; } Text;

typedef struct Stream { FILE *f; jobject j; char *buf; int n, cap; } Stream;

typedef struct Model {
  char *name, *file, *from; long size; int number, version;
  Ident *id; int nid;
  RType *rt; int nrt;
  Stmt *st; int nst;             /* statement i has line index i+1 */
  char **uses; int nuses;
  Ann *ann; int nann;
  char *defs[3];                 /* default streams: input, output, error */
  /* run time */
  volatile int running, stop;
  int result, status, exited;
  Prob main, *cur, *sel;
  int *brk; int nbrk;            /* breakpoint line index for each number */
  int step, stepdepth, runto;    /* debugger state */
  int stack[64]; int depth;      /* line index of each frame */
  int verbose, maxtime;          /* mmxprs parameters set by setparam */
  Stream out[3];
  JNIEnv *env; jobject jmod, jdbg, jbind;
} Model;

/* parse.c: shared by the loader and the compiler */
Model *parse_model(const char *text, const char *file, FILE *err, int *code);
int tokenize(const char *s, Tok **out, int *n);
int find_ident(Model *m, const char *name);
int type_of_name(Model *m, const char *name);
const char *type_name(Model *m, int t);
char *xstrdup(const char *s);
char *read_file(const char *name, long *size);
void *grow(void *p, int n, int *cap, int size);
int is_sym(Tok *t, const char *s);
int is_id(Tok *t, const char *s);
int lit_val(Model *m, Tok *t, int type, Val *v);
int parse_lin(Model *m, Tok *t, int nt, int *pos, Term **terms, int *n, int *op, double *rhs);
int ndx_count(Tok *t, int nt, int pos);

/* runtime (libxprm_rtJ) */
extern char *g_workdir, *g_defs[3];
extern int g_nmodels; extern Model **g_models;
char *expand(const char *name);
Model *model_of(JNIEnv *env, jobject self);
jlong jfield_j(JNIEnv *env, jobject o, const char *name);
void jset(JNIEnv *env, jobject o, const char *name, const char *sig, ...);
jobject jnew(JNIEnv *env, const char *cls, const char *sig, ...);
jstring jstr(JNIEnv *env, const char *s);
char *cstr(JNIEnv *env, jstring s);
void jthrow(JNIEnv *env, const char *cls, const char *msg);
void rt_error(Model *m, int line, const char *fmt, ...);
void out_write(Model *m, int which, const char *s, int len);
int jstream_write(Model *m, jobject s, const char *buf, int len);
char *jstream_read(Model *m, jobject s, int *len);
jobject jstream_open(Model *m, int flags, const char *name);
void run_reset(Model *m);
int exec_stmts(Model *m, int proc);
/* value.c */
void ident_create(Model *m, Ident *d, int fresh);
Val val_new(Model *m, int t);
int val_eq(int t, Val a, Val b);
char *val_str(Model *m, int t, Val v);
int set_size(Set *s);
int set_first(Set *s);
int set_last(Set *s);
int set_index(Set *s, Val v);
Val set_elt(Set *s, int idx);
int set_add(Set *s, Val v);
Cell *arr_cell(Arr *a, int *k, int create);
int arr_first(Arr *a, int *k, int te);
int arr_next(Arr *a, int *k, int te);
int arr_size(Arr *a);
Val cell_get(Arr *a, int *k);
int lit_ndx(Model *m, Arr *a, Tok *t, int nix, int *k, int add);
int assign(Model *m, Ident *d, Tok *ix, int nix, Tok *t);
jobject mkvalue(JNIEnv *env, jobject jmod, Model *m, int tc, Val v);
jobject mkident(JNIEnv *env, jobject jmod, Model *m, Ident *d);
/* data.c */
int init_block(Model *m, Stmt *s);
/* solve.c */
int mp_stmt(Model *m, Stmt *s);
Prob *prob_of(Model *m);
double var_sol(Model *m, Var *x, int rc);
double ctr_act(Model *m, Ctr *c);
/* module.c */
void mod_use(const char *name);
void mod_release(int all);
#endif
