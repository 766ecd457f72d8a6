package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModulesTest {
  @TempDir Path dir;
  XPRM mosel;

  @BeforeEach
  void freshEnvironment() throws Exception {
    mosel = Env.mosel();
    mosel.finalize();
  }

  private List<String> list(Iterator it) {
    List<String> r = new ArrayList<>();
    while (it.hasNext()) r.add(it.next().toString());
    return r;
  }

  @Test
  void loadFindListAndUnloadModules() throws Exception {
    XPRMModule sys = mosel.loadModule("mmsystem");
    assertEquals("mmsystem", sys.getName());
    assertEquals("1.0.0", sys.getVersion().toString());
    assertEquals(0, sys.getNumberOfReferences());
    assertEquals("", sys.getCertificate());
    assertEquals("", sys.getPath());
    assertEquals(0, sys.getPriority());
    assertThrows(FileNotFoundException.class, () -> mosel.loadModule("mmnothing"));
    assertThrows(NoSuchElementException.class, () -> mosel.findModule("mmxprs"));
    XPRMModel m = Env.load(mosel, dir, "model uses", "uses 'mmxprs'", "end-model");
    XPRMModule xprs = mosel.findModule("mmxprs");
    assertEquals(sys.getNumber() + 1, xprs.getNumber());
    assertEquals(1, xprs.getNumberOfReferences());
    List<String> names = new ArrayList<>();
    for (Iterator it = mosel.modules(); it.hasNext(); ) names.add(((XPRMModule) it.next()).getName());
    assertEquals(List.of("mmsystem", "mmxprs"), names);

    mosel.flushModules();
    assertThrows(NoSuchElementException.class, () -> mosel.findModule("mmsystem"));
    assertEquals("mmxprs", mosel.findModule("mmxprs").getName());
    m.finalize();
    assertEquals("mmxprs", mosel.findModule("mmxprs").getName());
    m = Env.load(mosel, dir, "model uses", "uses 'mmxprs'", "end-model");
    mosel.setAutoUnloadModules(true);
    try {
      m.finalize();
      assertThrows(NoSuchElementException.class, () -> mosel.findModule("mmxprs"));
    } finally {
      mosel.setAutoUnloadModules(false);
    }
  }

  @Test
  void whatAModuleExports() throws Exception {
    XPRMModule xprs = mosel.loadModule("mmxprs");
    List<String> procs = new ArrayList<>();
    for (Iterator it = xprs.procedures(); it.hasNext(); ) {
      XPRMProcedure p = (XPRMProcedure) it.next();
      procs.add(p.getName() + ":" + p.getStructName() + ":" + p.getTypeName() + ":" + p.getParameterTypes());
    }
    assertEquals(List.of("minimize:procedure::c", "maximize:procedure::c", "getobjval:function:real:",
        "getprob:function:mpproblem:"), procs);
    XPRMConstants cs = xprs.constants();
    XPRMConstant solver = (XPRMConstant) cs.next(), mip = (XPRMConstant) cs.next();
    assertEquals("XPRS_SOLVER", solver.getName());
    assertTrue(solver.asString().startsWith("GLPK "));
    assertTrue(mip.asBoolean());
    assertFalse(cs.hasNext());
    XPRMNativeType t = (XPRMNativeType) xprs.types().next();
    assertEquals("mpproblem", t.getName());
    assertTrue(t.isProblem() && t.hasCreate() && t.hasDelete());
    assertFalse(t.hasToString());
    XPRMNativeType text = (XPRMNativeType) mosel.loadModule("mmsystem").types().next();
    assertTrue(text.hasToString() && text.hasFromString() && text.hasCopy() && !text.isProblem());

    XPRMModel m = Env.load(mosel, dir, "model p", "uses 'mmxprs'", "setparam('xprs_maxtime', 5)", "end-model");
    m.run();
    List<String> params = new ArrayList<>();
    for (Iterator it = xprs.parameters(); it.hasNext(); ) {
      XPRMParameter p = (XPRMParameter) it.next();
      assertTrue(p.isReadable() && p.isWriteable());
      assertFalse(p.getDescription().isEmpty());
      params.add(p.getName() + "=" + p.getValue(m));
    }
    assertEquals(List.of("XPRS_VERBOSE=false", "XPRS_MAXTIME=5"), params);
  }

  @Test
  void ioDrivers() throws Exception {
    assertTrue(list(mosel.IODrivers()).isEmpty());
    XPRMModule java = mosel.loadModule("mmjava");
    mosel.loadModule("mmxprs");
    List<String> drivers = new ArrayList<>();
    for (Iterator it = mosel.IODrivers(); it.hasNext(); ) {
      XPRMIODriver d = (XPRMIODriver) it.next();
      drivers.add(d.getName() + "@" + d.getModuleName());
      assertEquals("mmjava", d.getModule().getName());
      assertFalse(d.getInfo().isEmpty());
    }
    assertEquals(List.of("java@mmjava", "jraw@mmjava"), drivers);
    assertEquals(2, list(java.IODrivers()).size());
    assertTrue(list(mosel.findModule("mmxprs").IODrivers()).isEmpty());
  }

  @Test
  void dependenciesRequirementsAndAnnotations() throws Exception {
    XPRMModel m = Env.load(mosel, dir, "!@doc.title Values", "!@doc.author me", "!@docs other",
        "model ann", "uses 'mmsystem', 'mmxprs'",
        "requirements", "  ext: integer", "end-requirements",
        "declarations", "  !@doc.descr the count", "  !@doc 'n'", "  n: integer", "  k: integer",
        "  !@doc the m", "  m: integer", "end-declarations", "end-model");
    List<String> deps = new ArrayList<>();
    for (Iterator it = m.dependencies(); it.hasNext(); ) {
      XPRMDependency d = (XPRMDependency) it.next();
      deps.add(d.name + " " + d.version + " " + d.isPackage);
    }
    assertEquals(List.of("mmsystem 1.0.0 false", "mmxprs 1.0.0 false"), deps);
    assertEquals(List.of("0"), list(m.requirements()));
    assertEquals("ext", ((XPRMIdentifier) m.requirements().next()).getName());
    XPRMAnnotation[] a = m.getAnnotations("doc");
    assertEquals(2, a.length);
    assertEquals("doc.title", a[0].name);
    assertEquals("Values", a[0].value);
    assertEquals(3, m.getAnnotations(null).length);
    assertEquals(1, m.getAnnotations("doc.author").length);
    assertEquals(2, m.getAnnotations("n", "doc").length);
    assertEquals("'n'", m.getAnnotations(m.findIdentifier("n"), "doc")[1].value);
    assertEquals(0, m.getAnnotations("k", null).length);
    assertEquals("the m", m.getAnnotations("m", null)[0].value);
    Iterator it = m.annotatedIdentifiers();
    assertEquals("n", ((XPRMIdentifier) it.next()).getName());
    assertEquals("m", ((XPRMIdentifier) it.next()).getName());
    assertFalse(it.hasNext());

    XPRMModel plain = Env.load(mosel, dir, "model plain", "end-model");
    assertFalse(plain.dependencies().hasNext());
    assertEquals(0, plain.getAnnotations(null).length);
    assertFalse(plain.annotatedIdentifiers().hasNext());
  }

  @Test
  void theTextType() throws Exception {
    XPRMModel m = Env.load(mosel, dir, "model text", "uses 'mmsystem'", "declarations", "  tx: text",
        "  TS: set of text", "end-declarations", "tx := 'b'", "TS := {'a', 'b'}", "end-model");
    m.run();
    XPRMExternal tx = (XPRMExternal) m.findIdentifier("tx");
    assertEquals("b", tx.toString());
    assertEquals("text", tx.getTypeName());
    XPRMSet ts = (XPRMSet) m.findIdentifier("TS");
    assertEquals(2, ts.getIndex(tx));
    assertEquals("{a,b}", ts.toString());
    XPRMTyped t = m.expandType(tx.getTypeCode());
    assertTrue(t instanceof XPRMNativeType);
    assertEquals("text", t.getTypeName());
    assertEquals("Problem selection failed", assertThrows(RuntimeException.class, () -> m.selectProblem(tx)).getMessage());
  }
}
