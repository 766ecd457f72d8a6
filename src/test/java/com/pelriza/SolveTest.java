package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SolveTest {
  @TempDir Path dir;

  /**
   * Asserting RT_OK here makes a Mosel runtime error fail the test at once, before any solver
   * status is read.
   */
  private XPRMModel run(String... lines) throws Exception {
    XPRMModel m = Env.load(Env.mosel(), dir, lines);
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus());
    return m;
  }

  @Test
  void solveAnLpAndReadTheSolution() throws Exception {
    XPRMModel m = run("model lp", "uses 'mmxprs'", "declarations", "  R = 1..2", "  x: mpvar", "  y: array(R) of mpvar",
        "  C1, C2, Profit: linctr", "  K: array(R) of linctr", "end-declarations",
        "C1 := 6*x + 4*y(1) <= 24", "C2 := x + 2*y(1) <= 6", "K(2) := y(2) <= 1", "Profit := 5*x + 4*y(1) - y(2)",
        "maximize(Profit)", "end-model");
    assertEquals(XPRMModel.PB_OPTIMAL, m.getProblemStatus());
    assertTrue(m.solutionAvailable());
    assertTrue(m.problemIsValid());
    // 21 = 5*3 + 4*1.5 - 0. At that point C1 (18 + 6 = 24) and C2 (3 + 3 = 6) are both tight.
    assertEquals(21, m.getObjectiveValue(), 1e-9);
    XPRMMPVar x = (XPRMMPVar) m.findIdentifier("x");
    assertEquals(3, x.getSolution(), 1e-9);
    assertEquals(0, x.getRedCost(), 1e-9);
    assertEquals(0, x.getNumber());
    XPRMArray y = (XPRMArray) m.findIdentifier("y");
    assertEquals(1.5, y.get(1).asMPVar().getSolution(), 1e-9);
    // y(2) has objective coefficient -1, so it stays at 0 with reduced cost -1. That also leaves
    // K(2) a slack of 1.
    assertEquals(-1, y.get(2).asMPVar().getRedCost(), 1e-9);
    XPRMLinCtr c1 = (XPRMLinCtr) m.findIdentifier("C1");
    assertEquals(24, c1.getActivity(), 1e-9);
    assertEquals(0, c1.getSolution(), 1e-9);
    assertEquals(0, c1.getSlack(), 1e-9);
    // Solving 6a + b = 5 and 4a + 2b = 4 gives a C1 dual of a = 0.75 and a C2 dual of b = 0.5.
    assertEquals(0.75, c1.getDual(), 1e-9);
    assertEquals(0, c1.getNumber());
    XPRMLinCtr k2 = ((XPRMArray) m.findIdentifier("K")).get(2).asLinCtr();
    assertEquals(1, k2.getSlack(), 1e-9);
    assertEquals(2, k2.getNumber());
    XPRMLinCtr profit = (XPRMLinCtr) m.findIdentifier("Profit");
    // Profit is the objective and not a constraint, so it has no row number (-1). K(2) is row 2,
    // after C1 and C2.
    assertEquals(-1, profit.getNumber());
    assertEquals(21, profit.getActivity(), 1e-9);
  }

  @Test
  void anIntegerModelIsSolvedAsSuch() throws Exception {
    XPRMModel m = run("model mip", "uses 'mmxprs'", "declarations", "  x, y: mpvar", "  C: linctr", "end-declarations",
        "C := 2*x + 2*y <= 3", "x is_integer", "y is_integer", "maximize(x + y)", "end-model");
    assertEquals(XPRMModel.PB_OPTIMAL, m.getProblemStatus());
    // The LP relaxation would reach 1.5, since x + y <= 1.5. With integer x and y the best is 1.
    assertEquals(1, m.getObjectiveValue(), 1e-9);
  }

  @Test
  void statusBeforeSolveInfeasibleUnboundedAndChanged() throws Exception {
    XPRMModel m = run("model none", "uses 'mmxprs'", "declarations", "  x: mpvar", "  C: linctr", "end-declarations",
        "C := x <= 1", "end-model");
    // No optimisation is called, so the problem stays unfinished and has no solution.
    assertEquals(XPRMModel.PB_UNFINISHED, m.getProblemStatus());
    assertFalse(m.solutionAvailable());
    m = run("model inf", "uses 'mmxprs'", "declarations", "  x: mpvar", "  C: linctr", "end-declarations",
        "C := x <= -1", "minimize(x)", "end-model");
    // An mpvar has a lower bound of 0, so x <= -1 cannot be met.
    assertEquals(XPRMModel.PB_INFEASIBLE, m.getProblemStatus());
    assertFalse(m.solutionAvailable());
    m = run("model unb", "uses 'mmxprs'", "declarations", "  x: mpvar", "  C: linctr", "end-declarations",
        "C := x >= 1", "maximize(x)", "end-model");
    assertEquals(XPRMModel.PB_UNBOUNDED, m.getProblemStatus());
    m = run("model chg", "uses 'mmxprs'", "declarations", "  x: mpvar", "  C: linctr", "end-declarations",
        "C := x <= 1", "maximize(x)", "C := x <= 2", "end-model");
    assertTrue(m.solutionAvailable());
    // Redefining C after the solve keeps the old solution available but marks the problem as no
    // longer valid.
    assertFalse(m.problemIsValid());
  }

  @Test
  void problemsSelectionAndExport() throws Exception {
    XPRMModel m = run("model probs", "uses 'mmxprs'", "declarations", "  x, y: mpvar", "  C, D: linctr",
        "  P: mpproblem", "end-declarations",
        "C := x + y <= 4", "maximize(x)", "with P do", "D := y + x <= 1", "maximize(x)", "end-do", "end-model");
    // The main problem holds only C, so x reaches 4. P holds only D, so x reaches 1 there.
    assertEquals(4, m.getObjectiveValue(), 1e-9);
    XPRMProblem p = (XPRMProblem) m.findIdentifier("P");
    XPRMProblemComps comps = p.components();
    assertEquals("mpproblem", comps.next().toString());
    assertFalse(comps.hasNext());
    XPRMMPVar x = (XPRMMPVar) m.findIdentifier("x");
    m.selectProblem(p);
    assertEquals(1, m.getObjectiveValue(), 1e-9);
    assertEquals(1, x.getSolution(), 1e-9);
    // Column numbers belong to the selected problem, so x is column 1 in P and column 0 in the
    // main problem.
    assertEquals(1, x.getNumber());
    m.exportProblem(dir.resolve("p.lp").toString(), "");
    assertTrue(Files.readString(dir.resolve("p.lp")).contains("Maximize"));
    m.selectMainProblem();
    assertEquals(4, m.getObjectiveValue(), 1e-9);
    assertEquals(4, x.getSolution(), 1e-9);
    assertEquals(0, x.getNumber());
    // An empty flag string writes LP format, which contains "Maximize". The "m" flag writes MPS,
    // which contains "ROWS".
    m.exportProblem(dir.resolve("main.mps").toString(), "m");
    assertTrue(Files.readString(dir.resolve("main.mps")).contains("ROWS"));
    // The parent directory "no" does not exist, so the export fails with an IOException.
    assertThrows(IOException.class, () -> m.exportProblem(dir.resolve("no/p.lp").toString(), ""));
  }
}
