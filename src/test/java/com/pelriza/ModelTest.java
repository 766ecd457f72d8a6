package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelTest {
  static final String[] HELLO = {
    "model hello", "version 1.2.3", "parameters", "  N = 3", "  S = 'none'", "  R = 0.5", "  B = false",
    "end-parameters", "declarations", "  total: integer", "end-declarations",
    "total := 10", "writeln(\"N=\", N, \" S=\", S, \" R=\", R, \" B=\", B)", "exit(N)", "end-model"};

  @TempDir Path dir;

  @Test
  void compileEachFormThenLoadAndReadModelInfo() throws Exception {
    XPRM mosel = Env.mosel();
    String src = Env.model(dir, "hello.mos", HELLO);
    mosel.compile(src);
    mosel.compile(dir.toString(), "hello.mos");
    mosel.compile(dir.toString(), "hello.mos", "b3.bim");
    mosel.compile(dir.toString(), "hello.mos", "b4.bim", null);
    mosel.compile(dir.toString(), "hello.mos", "b7.bim", null, null, null, null);
    for (String bim : new String[] {"hello.bim", "b3.bim", "b4.bim", "b7.bim"})
      assertTrue(Files.exists(dir.resolve(bim)), bim);

    XPRMModel bim = mosel.loadModel(dir.resolve("hello.bim").toString());
    XPRMModel source = mosel.loadModel(src, null, null, null, null);
    assertEquals("hello", bim.getName());
    assertEquals("1.2.3", bim.getVersion().toString());
    assertEquals(bim.getNumber() + 1, source.getNumber());
    assertEquals(Files.size(dir.resolve("hello.bim")), bim.getSize());
    assertTrue(bim.getSysComment().endsWith("hello.mos"));
    assertEquals("", bim.getUserComment());
    assertEquals("", bim.getKeyFingerprint());
    assertFalse(bim.isEncrypted() || bim.isSigned() || bim.isSignatureVerified() || bim.isSignatureChecked());
    assertEquals(3, bim.lastLineIndex);
    bim.finalize();
    assertThrows(IOException.class, () -> mosel.loadModel(dir.resolve("missing.bim").toString()));
  }

  @Test
  void compileErrorsGiveTheirCodes() throws Exception {
    XPRM mosel = Env.mosel();
    String[][] bad = {
      {"model m", "declarations", "x: integer", "end-declarations", "x := := 1", "end-model"},
      {"model m", "x := 1", "end-model"},
      {"model m", "uses \"mmnothing\"", "end-model"}};
    int[] codes = {1, 2, 2};
    for (int i = 0; i < bad.length; i++) {
      String src = Env.model(dir, "bad" + i + ".mos", bad[i]);
      XPRMCompileException e = assertThrows(XPRMCompileException.class, () -> mosel.compile(src));
      assertEquals(codes[i], e.getErrorCode());
    }
    assertEquals("Parsing failed", assertThrows(XPRMCompileException.class,
        () -> mosel.compile(Env.model(dir, "p.mos", "model m", "end")))
        .getMessage());
    Env.model(dir, "ok.mos", HELLO);
    XPRMCompileException e = assertThrows(XPRMCompileException.class,
        () -> mosel.compile(dir.toString(), "ok.mos", "no/such/dir/ok.bim"));
    assertEquals(3, e.getErrorCode());
    assertEquals("Writing of BIM file failed", e.getMessage());
  }

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private String runWith(XPRMModel m) throws IOException {
    out.reset();
    m.setDefaultStream(XPRMModel.F_OUTPUT, "java:out");
    m.run();
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void runWithExecutionParameters() throws Exception {
    XPRMModel m = Env.load(Env.mosel(), dir, HELLO);
    m.bind("out", out);
    assertFalse(m.isRunning());
    assertEquals("0", m.findIdentifier("total").toString());
    m.setExecParam("N", 7);
    m.setExecParam("R", 2.5);
    m.setExecParam("B", true);
    m.setExecParam("S", "a=\"b\"");
    assertEquals("N=7 S=a=\"b\" R=2.5 B=true\n", runWith(m));
    assertEquals(XPRMModel.RT_OK, m.getExecStatus());
    assertEquals(7, m.getResult());
    assertEquals(7, m.getExitCode());
    assertEquals("10", m.findIdentifier("total").toString());
    m.reset();
    assertEquals("0", m.findIdentifier("total").toString());
    assertEquals("3", m.findIdentifier("N").toString());

    m.clearExecParams();
    m.setExecParam("B", true);
    assertEquals("N=3 S=none R=0.5 B=true\n", runWith(m));
    m.setExecParam("S", "");
    assertEquals("N=3 S= R=0.5 B=true\n", runWith(m));
    m.setExecParam("N", "three");
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    m.bind("err", err);
    m.setDefaultStream(XPRMModel.F_ERROR, "java:err");
    m.run();
    assertEquals(XPRMModel.RT_ERROR, m.getExecStatus());
    assertTrue(err.toString().contains("parameter `N'"), err.toString());
  }

  @Test
  void resetExecParamRemovesEachForm() throws Exception {
    XPRMModel m = Env.load(Env.mosel(), dir, HELLO);
    m.setExecParam("A", 1);
    m.setExecParam("Q", "x");
    m.setExecParam("E", "a=b");
    m.setExecParam("Z", 2.5);
    assertEquals("A=1,Q='x',E=\"a\\=b\",Z=2.5", m.execParams);
    m.resetExecParam("Q");
    assertEquals("A=1,E=\"a\\=b\",Z=2.5", m.execParams);
    m.resetExecParam("E");
    assertEquals("A=1,Z=2.5", m.execParams);
    m.resetExecParam("Z");
    assertEquals("A=1", m.execParams);
    m.setExecParam("B", false);
    m.resetExecParam("A");
    assertEquals("B=false", m.execParams);
    m.setExecParam("B", true);
    assertEquals("B=true", m.execParams);
    m.clearExecParams();
    m.setExecParam("AB", 1);
    m.setExecParam("B", false);
    m.resetExecParam("B");
    assertEquals("AB=1", m.execParams);
  }

  @Test
  void defaultStreamsCarryOutputAndErrors() throws Exception {
    XPRM mosel = Env.mosel();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream print = new PrintStream(bytes, true);
    XPRM.bind("printed", print);
    try {
      mosel.setDefaultStream(XPRM.F_OUTPUT, "java:printed");
      XPRMModel m = Env.load(mosel, dir, HELLO);
      mosel.setDefaultStream(XPRM.F_OUTPUT, null);
      m.run();
      assertEquals("N=3 S=none R=0.5 B=false\n", bytes.toString());
    } finally {
      XPRM.unbind("printed");
    }
    XPRMModel m = Env.load(mosel, dir, HELLO);
    ByteBuffer buf = ByteBuffer.allocate(64);
    m.bind("buf", buf);
    m.setDefaultStream(XPRMModel.F_OUTPUT | XPRMModel.F_LINBUF, "java:buf");
    m.run();
    assertEquals("N=3", new String(buf.array(), 0, 3));

    m.setDefaultStream(XPRMModel.F_OUTPUT, dir.resolve("out.txt").toString());
    m.run();
    assertEquals("N=3 S=none R=0.5 B=false\n", Files.readString(dir.resolve("out.txt")));
    m.setDefaultStream(XPRMModel.F_OUTPUT, "java:java.lang.System.out");
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus());
    m.setDefaultStream(XPRMModel.F_OUTPUT, "java:nothing");
    m.run();
    assertEquals(XPRMModel.RT_IOERR, m.getExecStatus());
    assertThrows(IOException.class, () -> m.setDefaultStream(XPRMModel.F_ERROR, dir.resolve("no/err.txt").toString()));
    assertThrows(IOException.class, () -> mosel.setDefaultStream(XPRM.F_OUTPUT, dir.resolve("no/out.txt").toString()));
  }

  @Test
  void environmentSettings() throws Exception {
    XPRM mosel = Env.mosel();
    mosel.setModulesPath("/opt/mosel/dso");
    assertEquals("/opt/mosel/dso", mosel.getModulesPath());
    mosel.setLocaleDir("/opt/mosel/locale");
    String cwd = mosel.getDefaultWorkDir();
    mosel.setDefaultWorkDir(dir.toString());
    try {
      assertEquals(dir.toString(), mosel.getDefaultWorkDir());
      Env.model(dir, "rel.mos", HELLO);
      assertEquals("hello", mosel.loadModel("rel.mos").getName());
      mosel.compile("rel.mos");
      mosel.compile(null, "rel.mos", "relb.bim");
      assertTrue(Files.exists(dir.resolve("rel.bim")));
      assertEquals("hello", mosel.loadModel("relb.bim").getName());
      assertEquals(dir + "/data.txt", mosel.expandPath("data.txt"));
    } finally {
      mosel.setDefaultWorkDir(cwd);
    }
    String tmp = mosel.expandPath("tmp:x.txt");
    assertTrue(tmp.endsWith("/x.txt"));
    Path tmpdir = Path.of(tmp).getParent();
    assertTrue(Files.isDirectory(tmpdir));
    assertTrue(mosel.removeTmpDir());
    assertFalse(Files.exists(tmpdir));
    assertFalse(mosel.removeTmpDir());
    assertTrue(mosel.getVersion().getMajor() > 0);
    assertEquals(mosel.getVersion().number, mosel.getVersion(0).number);
    assertThrows(RuntimeException.class, () -> mosel.getVersion(3));
    mosel.finalize();
  }
}
