package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DataTest {
  /** A Java object read and written through jraw: by its fields. */
  public static class Item {
    public int ind;
    public double val;
    public String name;
    public boolean on;
  }

  public static ByteArrayOutputStream STATIC_OUT = new ByteArrayOutputStream();

  static final String DECLS = String.join("\n", "uses 'mmjava'", "declarations", "  R = 1..3", "  i: integer",
      "  S: set of string", "  A: array(R) of real", "  D: dynamic array(S, R) of integer", "  L: list of integer",
      "  T = record", "    id: integer", "    label: string", "  end-record", "  rec: T", "  lab: string",
      "end-declarations");

  @TempDir Path dir;
  XPRM mosel;
  String cwd;
  final ByteArrayOutputStream err = new ByteArrayOutputStream();

  @BeforeEach
  void setUp() throws Exception {
    mosel = Env.mosel();
    cwd = mosel.getDefaultWorkDir();
    mosel.setDefaultWorkDir(dir.toString());
  }

  @AfterEach
  void tearDown() {
    mosel.setDefaultWorkDir(cwd);
  }

  private XPRMModel model(String... body) throws Exception {
    List<String> lines = new ArrayList<>(List.of("model data", DECLS));
    lines.addAll(Arrays.asList(body));
    lines.add("end-model");
    XPRMModel m = Env.load(mosel, dir, lines.toArray(new String[0]));
    m.bind("err", err);
    m.setDefaultStream(XPRMModel.F_ERROR, "java:err");
    return m;
  }

  @Test
  void filesInTheTextFormat() throws Exception {
    Files.writeString(dir.resolve("data.txt"), "i: 5\nS: ['p' 'q']\nA: [(2) 7.5 (3) 1]\n"
        + "D: [('x' 1) 3 ('y' 2) 4]\nrec: [9 \"it's\"]\nL: [1, 2, 3]\nlabel: 'hey'\n");
    XPRMModel m = model("initializations from 'data.txt'", "  i", "  S", "  A", "  D", "  rec", "  L",
        "  lab as 'label'", "end-initializations",
        "initializations to 'out.txt'", "  i", "  S", "  A", "  D", "  rec", "  L", "end-initializations");
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus());
    assertEquals("5", m.findIdentifier("i").toString());
    assertEquals("{p,q,x,y}", m.findIdentifier("S").toString());
    assertEquals("[0.0,7.5,1.0]", m.findIdentifier("A").toString());
    assertEquals("[3,4]", m.findIdentifier("D").toString());
    assertEquals("[9,it's]", m.findIdentifier("rec").toString());
    assertEquals("hey", m.findIdentifier("lab").toString());
    assertEquals("i: 5\nS: ['p' 'q' 'x' 'y']\nA: [(1) 0 (2) 7.5 (3) 1]\nD: [('x' 1) 3 ('y' 2) 4]\n"
        + "rec: [9 \"it's\"]\nL: [1 2 3]\n", Files.readString(dir.resolve("out.txt")));

    Files.writeString(dir.resolve("data.txt"), "A: [1 * 3]\n");
    m = model("initializations from 'data.txt'", "  A", "end-initializations");
    m.run();
    assertEquals("[1.0,0.0,3.0]", m.findIdentifier("A").toString());
  }

  @Test
  void javaStreamsInTheTextFormat() throws Exception {
    XPRMModel m = model("initializations from 'java:in'", "  i", "end-initializations",
        "initializations from 'java:rewind,buf'", "  A", "end-initializations",
        "initializations to 'java:out'", "  i", "end-initializations",
        "initializations to 'java:print'", "  A", "end-initializations",
        "initializations to 'java:com.pelriza.DataTest.STATIC_OUT'", "  i", "end-initializations");
    ByteBuffer buf = ByteBuffer.wrap("A: [1 2 3]".getBytes());
    buf.position(3);
    ByteArrayOutputStream out = new ByteArrayOutputStream(), printed = new ByteArrayOutputStream();
    STATIC_OUT.reset();
    m.bind("in", new ByteArrayInputStream("i: 6".getBytes()));
    m.bind("buf", buf);
    m.bind("out", out);
    XPRM.bind("print", new PrintStream(printed));
    try {
      m.run();
    } finally {
      XPRM.unbind("print");
    }
    assertEquals(XPRMModel.RT_OK, m.getExecStatus(), err.toString());
    assertEquals("[1.0,2.0,3.0]", m.findIdentifier("A").toString());
    assertEquals("i: 6\n", out.toString());
    assertEquals("A: [(1) 1 (2) 2 (3) 3]\n", printed.toString());
    assertEquals("i: 6\n", STATIC_OUT.toString());
  }

  @Test
  void bindingsAndUnboundNames() throws Exception {
    XPRMModel m = model("initializations from 'java:in'", "  i", "end-initializations");
    assertThrows(IllegalArgumentException.class, () -> m.bind(null, "x"));
    assertThrows(IllegalArgumentException.class, () -> m.bind("", "x"));
    assertThrows(IllegalArgumentException.class, () -> m.bind("a.b", "x"));
    assertThrows(IllegalArgumentException.class, () -> XPRM.bind("in", null));
    m.run();
    assertEquals(XPRMModel.RT_IOERR, m.getExecStatus());
    assertTrue(err.toString().contains("java:in"), err.toString());
    XPRM.bind("in", new ByteArrayInputStream("i: 1".getBytes()));
    try {
      assertThrows(IllegalArgumentException.class, () -> XPRM.bind("in", "again"));
      m.bind("in", new ByteArrayInputStream("i: 2".getBytes()));
      m.run();
      assertEquals("2", m.findIdentifier("i").toString());
      m.unbind("in");
      m.run();
      assertEquals("1", m.findIdentifier("i").toString());
    } finally {
      XPRM.unbind("in");
    }
    m.run();
    assertEquals(XPRMModel.RT_IOERR, m.getExecStatus());
    m.bind("in", new ByteArrayInputStream("i: 3".getBytes()));
    m.unbindAll();
    XPRM.unbindAll();
    m.run();
    assertEquals(XPRMModel.RT_IOERR, m.getExecStatus());
  }

  @Test
  void rawJavaArraysAndObjects() throws Exception {
    XPRMModel m = model("declarations", "  IA: array(R) of integer", "  BA: array(R) of boolean",
        "  SA: array(R) of string", "  R30 = 1..30", "  O: array(R30) of real", "end-declarations",
        "initializations from 'jraw:'", "  IA as 'ints'", "  BA as 'noindex,bools'",
        "  SA as 'noindex,strs'", "  A as 'noindex,reals'", "  O as 'items(ind,val)'", "  rec as 'one(ind,name)'",
        "end-initializations",
        "initializations to 'jraw:'", "  IA as 'iout'", "  SA as 'noindex,sout'", "  BA as 'noindex,bout'",
        "  A as 'noindex,rout'", "  O as 'oout(ind,val)'", "  rec as 'two(ind,name)'",
        "end-initializations");
    Item[] items = new Item[30], oout = new Item[30];
    for (int k = 0; k < 30; k++) {
      items[k] = new Item();
      items[k].ind = k + 1;
      items[k].val = k + 0.5;
      oout[k] = new Item();
    }
    Item one = new Item(), two = new Item();
    one.ind = 9;
    one.name = "nine";
    int[] iout = new int[6];
    String[] sout = new String[3];
    boolean[] bout = new boolean[3];
    double[] rout = new double[3];
    m.bind("ints", new int[] {1, 4, 3, 6});
    m.bind("bools", new boolean[] {true, false, true});
    m.bind("strs", new String[] {"a", "b", "c"});
    m.bind("reals", new double[] {2, 0.25});
    m.bind("items", items);
    m.bind("one", one);
    for (Object[] b : new Object[][] {{"iout", iout}, {"sout", sout}, {"bout", bout}, {"rout", rout},
        {"oout", oout}, {"two", two}})
      m.bind((String) b[0], b[1]);
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus(), err.toString());
    assertEquals("[4,0,6]", m.findIdentifier("IA").toString());
    assertEquals("[true,false,true]", m.findIdentifier("BA").toString());
    assertEquals("[a,b,c]", m.findIdentifier("SA").toString());
    assertEquals("[2.0,0.25,0.0]", m.findIdentifier("A").toString());
    assertEquals(29.5, ((XPRMArray) m.findIdentifier("O")).getAsReal(30));
    assertEquals("[9,nine]", m.findIdentifier("rec").toString());
    assertArrayEquals(new int[] {1, 4, 2, 0, 3, 6}, iout);
    assertArrayEquals(new String[] {"a", "b", "c"}, sout);
    assertArrayEquals(new boolean[] {true, false, true}, bout);
    assertArrayEquals(new double[] {2, 0.25, 0}, rout);
    assertEquals(30, oout[29].ind);
    assertEquals(29.5, oout[29].val);
    assertEquals(9, two.ind);
    assertEquals("nine", two.name);
  }

  @Test
  void initialisationCallbacks() throws Exception {
    XPRMModel m = model("initializations from 'java:init'", "  i", "  S", "  D", "end-initializations",
        "initializations to 'java:init'", "  i", "  D", "end-initializations");
    List<String> errors = new ArrayList<>(), received = new ArrayList<>();
    class Init implements XPRMInitializationFrom, XPRMInitializationTo {
      public boolean initializeFrom(XPRMInitializeContext c, String label, XPRMTyped type) {
        try {
          if (label.equals("i")) c.send(42);
          else if (label.equals("S")) {
            c.sendControl(XPRMInitializeContext.CONTROL_OPENLST);
            c.send("a");
            c.send("b");
            c.sendControl(XPRMInitializeContext.CONTROL_CLOSELST);
          } else {
            c.sendControl(XPRMInitializeContext.CONTROL_OPENLST);
            c.sendControl(XPRMInitializeContext.CONTROL_OPENNDX);
            c.send("b");
            c.send(2);
            c.sendControl(XPRMInitializeContext.CONTROL_CLOSENDX);
            c.send(7);
            c.sendControl(XPRMInitializeContext.CONTROL_CLOSELST);
          }
          return true;
        } catch (IOException e) {
          errors.add(e.getMessage());
          return false;
        }
      }

      public boolean initializeTo(String label, XPRMValue value) {
        received.add(label + "=" + value);
        return true;
      }
    }
    m.bind("init", new Init());
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus(), err.toString() + errors);
    assertEquals("42", m.findIdentifier("i").toString());
    assertEquals("{a,b}", m.findIdentifier("S").toString());
    assertEquals(7, ((XPRMArray) m.findIdentifier("D")).getAsInteger(2, 2));
    assertEquals(Arrays.asList("i=42", "D=[7]"), received);
  }

  @Test
  void callbackTokensThatDoNotFit() throws Exception {
    XPRMModel m = model("initializations from 'java:init'", "  i", "end-initializations");
    List<String> errors = new ArrayList<>();
    Object[][] sends = {{1, 2}, {"x"}, {XPRMInitializeContext.CONTROL_OPENLST}};
    for (Object[] s : sends) {
      m.unbindAll();
      m.bind("init", (XPRMInitializationFrom) (c, label, type) -> {
        try {
          for (Object o : s)
            if (o instanceof String) c.send((String) o);
            else if (s.length == 1 && !(o instanceof String)) c.sendControl((Integer) o);
            else c.send((Integer) o);
          return true;
        } catch (IOException e) {
          errors.add(e.getMessage());
          return false;
        }
      });
      m.bind("err", err);
      m.run();
      assertEquals(XPRMModel.RT_IOERR, m.getExecStatus());
    }
    assertEquals(Arrays.asList("Too many input data", "Unexpected token", "Unexpected token"), errors);
  }
}
