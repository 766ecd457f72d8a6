package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugTest {
  @TempDir Path dir;
  XPRMModel m;
  final List<String> calls = new ArrayList<>();

  @BeforeEach
  void load() throws Exception {
    m = Env.load(Env.mosel(), dir, "model dbg", "declarations", "  i: integer", "end-declarations",
        "procedure inc", "  i := 1", "  i := 2", "end-procedure",
        "i := 10", "inc", "writeln('i=', i)", "i := 20", "end-model");
  }

  /** A debugger that records each call as "n@index" and answers through the function. */
  private void debugWith(BiFunction<Integer, XPRMLocation, XPRMLocation> answer) {
    m.debugger = (n, loc) -> {
      calls.add(n + "@" + loc.lineIndex);
      return answer.apply(n, loc);
    };
  }

  @Test
  void proceduresOfAModel() {
    XPRMProcedure p = (XPRMProcedure) m.findIdentifier("inc");
    assertEquals("procedure", p.getStructName());
    assertEquals(0, p.getNbParameters());
    assertEquals("", p.getParameterTypes());
    assertNull(p.next());
    XPRMLocation loc = p.findLocation();
    assertEquals(1, loc.lineIndex);
    assertEquals(6, loc.getLine());
    assertTrue(loc.toString().endsWith("m.mos:6"));
    assertEquals(6, m.lastLineIndex);
    m.run();
    assertEquals("20", m.findIdentifier("i").toString());
  }

  @Test
  void breakpointsStepNextAndRunTo() {
    assertEquals(-1, m.setBreakpoint(m.getLocation(0)));
    assertThrows(RuntimeException.class, () -> m.getLocation(7));
    assertThrows(RuntimeException.class, () -> m.getLocation(-1));
    int b = m.setBreakpoint(m.getLocation(4));
    assertTrue(b > 0);
    List<String> frames = new ArrayList<>();
    debugWith((n, loc) -> {
      switch (calls.size()) {
        case 1: return XPRMDebugger.DBG_STEP;
        case 2:
          for (int level = 0; level < 3; level++) {
            XPRMLocation f = m.setStackFrame(level);
            frames.add(f == null ? "null" : String.valueOf(f.lineIndex));
          }
          return XPRMDebugger.DBG_NEXT;
        case 3: return XPRMDebugger.DBG_NEXT;
        case 4: return m.getLocation(6);
        default: return XPRMDebugger.DBG_CONT;
      }
    });
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus());
    assertEquals(List.of(b + "@4", "0@1", "0@2", "0@5", "0@6"), calls);
    assertEquals(List.of("1", "4", "null"), frames);

    calls.clear();
    debugWith((n, loc) -> XPRMDebugger.DBG_NEXT);
    m.run();
    assertEquals(List.of(b + "@4", "0@5", "0@6"), calls);

    calls.clear();
    m.clearBreakpoint(m.getLocation(4));
    m.setBreakpoint(m.getLocation(3));
    m.setBreakpoint(m.getLocation(6));
    debugWith((n, loc) -> XPRMDebugger.DBG_CONT);
    m.run();
    assertEquals(2, calls.size());
    calls.clear();
    m.clearAllBreakpoints();
    m.run();
    assertTrue(calls.isEmpty());
  }

  @Test
  void stopFromTheDebuggerCall() {
    m.setBreakpoint(m.getLocation(4));
    debugWith((n, loc) -> XPRMDebugger.DBG_STOP);
    m.run();
    assertEquals(XPRMModel.RT_BREAK, m.getExecStatus());
    assertEquals("10", m.findIdentifier("i").toString());
    debugWith((n, loc) -> {
      assertTrue(m.isRunning());
      assertEquals("Model already running", assertThrows(RuntimeException.class, m::run).getMessage());
      assertEquals("Model running", assertThrows(RuntimeException.class, m::reset).getMessage());
      m.stop();
      return XPRMDebugger.DBG_CONT;
    });
    m.run();
    assertEquals(XPRMModel.RT_BREAK, m.getExecStatus());
    assertFalse(m.isRunning());
  }

  @Test
  void stopFromAnotherThread() throws Exception {
    CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
    m.setBreakpoint(m.getLocation(4));
    m.debugger = (n, loc) -> {
      reached.countDown();
      try {
        release.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      return XPRMDebugger.DBG_CONT;
    };
    Thread t = new Thread(m);
    t.start();
    reached.await();
    assertTrue(m.isRunning());
    m.stop();
    release.countDown();
    t.join();
    assertFalse(m.isRunning());
    assertEquals(XPRMModel.RT_BREAK, m.getExecStatus());
    assertEquals("10", m.findIdentifier("i").toString());
  }
}
