package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValuesTest {
  @TempDir Path dir;
  XPRMModel m;

  @BeforeEach
  void load() throws Exception {
    // The model is only loaded here. Each test calls run() itself, and
    // identifierBeforeAndAfterRunAndAfterReset inspects values before running.
    m = Env.load(Env.mosel(), dir, "model values", "uses 'mmsystem'",
        "parameters", "  N = 3", "  W = 'w'", "end-parameters",
        "declarations", "  C = 2.5", "  F = true", "  CS = {'a', 'b'}", "  R = 1..N",
        "  i: integer", "  s: string", "  S: set of string", "  IS: set of integer", "  RS: set of real",
        "  BS: set of boolean", "  L: list of integer", "  LR: list of real", "  LS: list of string",
        "  LB: list of boolean", "  A: array(R) of real", "  D: dynamic array(S, R) of integer",
        "  B: array(R, R) of boolean", "  Q: array(R, R, R, R) of string", "  Z: array(S, R, R) of integer",
        "  T = record", "    id: integer", "    label: string", "  end-record",
        "  rec: T", "  RA: array(S) of T", "  x: mpvar", "  X: array(R) of mpvar", "  K: array(R) of linctr",
        "end-declarations",
        "i := 4", "s := 'four'", "S := {'p', 'q', 'r'}", "IS := {3, 1, 2}", "RS := {1.5, 2}", "BS := {true}",
        "L := [1, 2, 3]", "LR := [0.5]", "LS := ['u', 'v']", "LB := [false, true]", "A := [1.5, 2, 3]",
        "D('q', 2) := 7", "D('r', 1) := 8", "B(1, 2) := true", "Q(1, 1, 1, 2) := 'z'", "Z('q', 1, 2) := 5",
        "rec := [4, 'four']", "RA('p') := [1, 'one']", "end-model");
  }

  /**
   * The iterator yields XPRMIdentifier objects, and a different element type fails on the cast.
   */
  private List<String> names(Iterator it) {
    List<String> r = new ArrayList<>();
    while (it.hasNext()) r.add(((XPRMIdentifier) it.next()).getName());
    return r;
  }

  @Test
  void findAndListIdentifiers() {
    m.run();
    assertEquals(XPRMModel.RT_OK, m.getExecStatus());
    String[][] classes = {
      {"N", "XPRMDIntRef"}, {"W", "XPRMDStrRef"}, {"C", "XPRMDRealRef"}, {"F", "XPRMDBoolRef"},
      {"CS", "XPRMDSetOfStr"}, {"R", "XPRMDSetOfInt"}, {"RS", "XPRMDSetOfReals"}, {"BS", "XPRMDSetOfBool"},
      {"L", "XPRMDList"}, {"A", "XPRMDArrayOfReals"}, {"D", "XPRMDArrayOfInt"}, {"B", "XPRMDArrayOfBool"},
      {"Q", "XPRMDArrayOfStr"}, {"X", "XPRMDArrayOfRef"}, {"rec", "XPRMDRecord"}, {"T", "XPRMUserType"},
      {"x", "XPRMDMPVar"}};
    for (String[] c : classes)
      assertEquals(c[1], m.findIdentifier(c[0]).getClass().getSimpleName(), c[0]);
    assertEquals("4", m.findIdentifier("i").toString());
    assertEquals("four", ((XPRMValue) m.findIdentifier("s")).asString());
    assertThrows(NoSuchElementException.class, () -> m.findIdentifier("nothing"));
    List<String> all = names(m.identifiers());
    // Identifiers are listed in declaration order, with the parameters first.
    assertEquals(Arrays.asList("N", "W", "C", "F", "CS", "R", "i"), all.subList(0, 7));
    // The local list is the full list without the two parameters N and W.
    assertEquals(all.subList(2, all.size()), names(m.localIdentifiers()));
    List<String> params = new ArrayList<>();
    for (Iterator it = m.parameters(); it.hasNext(); ) {
      XPRMParameter p = (XPRMParameter) it.next();
      params.add(p.getName() + "=" + p.getValue());
    }
    assertEquals(Arrays.asList("N=3", "W=w"), params);
    int t = m.findTypeCode("T");
    assertTrue(t > 6);
    assertEquals("T", m.expandType(t).getTypeName());
    assertTrue(m.expandType(t) instanceof XPRMUserType);
    // "text" is not declared in the model. It is found through the module named in "uses".
    assertEquals("text", m.expandType(m.findTypeCode("text")).getTypeName());
    assertEquals("T", ((XPRMRecord) m.findIdentifier("rec")).getTypeName());
    assertThrows(NoSuchElementException.class, () -> m.findTypeCode("nothing"));
  }

  @Test
  void identifierBeforeAndAfterRunAndAfterReset() {
    XPRMArray a = (XPRMArray) m.findIdentifier("A");
    assertFalse(a.isInitialised());
    assertEquals("array(R) of real", a.getSignature());
    // R is a constant, so it is already evaluated before run(), while i still holds its default of
    // 0.
    assertEquals("{1..3}", m.findIdentifier("R").toString());
    assertEquals("0", m.findIdentifier("i").toString());
    assertEquals(0, a.getSize());
    assertNull(a.getIndexSets());
    XPRMSet s = (XPRMSet) m.findIdentifier("S");
    assertEquals(0, s.getSize());
    assertEquals(0, s.getLastIndex());
    assertEquals(-1, s.getIndex("p"));
    // Set positions start at 1, so an empty set has no position 1 to read.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> s.get(1));
    assertEquals(0, ((XPRMList) m.findIdentifier("L")).getSize());
    m.run();
    assertEquals("[1.5,2.0,3.0]", m.findIdentifier("A").toString());
    assertEquals("4", m.findIdentifier("i").toString());
    m.reset();
    assertFalse(((XPRMArray) m.findIdentifier("A")).isInitialised());
    // reset() returns A and i to their unexecuted state, as before the first run.
    assertEquals("0", m.findIdentifier("i").toString());
  }

  @Test
  void sets() {
    m.run();
    XPRMSet s = (XPRMSet) m.findIdentifier("S");
    assertEquals(3, s.getSize());
    assertEquals(1, s.getFirstIndex());
    assertEquals(3, s.getLastIndex());
    assertEquals("q", s.getAsString(2));
    assertEquals("q", s.get(2).asString());
    assertEquals(2, s.getIndex("q"));
    assertEquals(-1, s.getIndex("zz"));
    assertFalse(s.isRange());
    assertTrue(s.isDynamic());
    assertEquals("{p,q,r}", s.toString());
    XPRMSet r = (XPRMSet) m.findIdentifier("R");
    assertTrue(r.isRange());
    assertEquals(3, r.getLastIndex());
    assertEquals(2, r.getIndex(2));
    assertEquals(-1, r.getIndex(4));
    assertEquals("{1..3}", r.toString());
    XPRMSet is = (XPRMSet) m.findIdentifier("IS");
    assertEquals(1, is.getAsInteger(2));
    // Positions follow insertion order, not sorted order. For IS := {3, 1, 2}, position 1 holds 3
    // and position 2 holds 1.
    assertEquals(1, is.getIndex(3));
    assertEquals(2.0, ((XPRMSet) m.findIdentifier("RS")).getAsReal(2));
    assertEquals(2, ((XPRMSet) m.findIdentifier("RS")).getIndex(2.0));
    assertTrue(((XPRMSet) m.findIdentifier("BS")).getAsBoolean(1));
    assertEquals(1, ((XPRMSet) m.findIdentifier("BS")).getIndex(true));
    // Typed getters do not convert, so reading a string set as integers throws.
    assertThrows(RuntimeException.class, () -> s.getAsInteger(1));
    assertThrows(RuntimeException.class, () -> r.getIndex("a"));
    assertTrue(s.isInitialised());
  }

  @Test
  void lists() {
    m.run();
    XPRMList l = (XPRMList) m.findIdentifier("L");
    assertEquals(3, l.getSize());
    assertEquals("[1,2,3]", l.toString());
    XPRMListElements e = l.elements();
    assertEquals(1, e.nextAsInteger());
    assertEquals(2, e.nextAsInteger());
    assertEquals(3, e.nextAsInteger());
    assertFalse(e.hasNext());
    assertThrows(NoSuchElementException.class, e::nextAsInteger);
    // An element iterator is single-pass. elements() starts a fresh one from the first entry.
    e = l.elements();
    assertEquals(1, ((XPRMValue) e.next()).asInteger());
    assertEquals("Not a list of strings", assertThrows(RuntimeException.class, l.elements()::nextAsString).getMessage());
    assertEquals(0.5, ((XPRMList) m.findIdentifier("LR")).elements().nextAsReal());
    XPRMListElements s = ((XPRMList) m.findIdentifier("LS")).elements();
    assertEquals("u", s.nextAsString());
    assertEquals("v", s.nextAsString());
    XPRMListElements b = ((XPRMList) m.findIdentifier("LB")).elements();
    assertFalse(b.nextAsBoolean());
    assertTrue(b.nextAsBoolean());
  }

  @Test
  void arrays() {
    m.run();
    XPRMArray a = (XPRMArray) m.findIdentifier("A");
    assertEquals(1, a.getDimension());
    assertEquals(3, a.getSize());
    assertEquals(2.0, a.getAsReal(2));
    assertEquals(2.0, a.getAsReal(new int[] {2}));
    assertEquals(3.0, a.get(3).asReal());
    assertFalse(a.isDynamic());
    XPRMArray b = (XPRMArray) m.findIdentifier("B");
    assertTrue(b.getAsBoolean(1, 2));
    assertTrue(b.get(new int[] {1, 2}).asBoolean());
    // A static array counts every cell, 3 * 3 = 9, even though only B(1, 2) was assigned.
    assertEquals(9, b.getSize());
    XPRMArray z = (XPRMArray) m.findIdentifier("Z");
    // Indices are positions within the index sets, so Z('q', 1, 2) is read at [2, 1, 2].
    assertEquals(5, z.getAsInteger(2, 1, 2));
    assertEquals("5", z.get(2, 1, 2).toString());
    XPRMArray q = (XPRMArray) m.findIdentifier("Q");
    assertEquals("z", q.getAsString(new int[] {1, 1, 1, 2}));
    assertEquals(4, q.getDimension());
    assertArrayEquals(new int[] {3, 3, 3, 3}, q.getLastIndex());

    XPRMArray d = (XPRMArray) m.findIdentifier("D");
    assertTrue(d.isDynamic());
    assertEquals(2, d.getSize());
    assertEquals("[7,8]", d.toString());
    assertArrayEquals(new int[] {1, 1}, d.getFirstIndex());
    // getFirstIndex is the first tuple of the index sets. getFirstTEIndex is the first existing
    // entry, D('q', 2) = [2, 2].
    assertArrayEquals(new int[] {2, 2}, d.getFirstTEIndex());
    assertEquals("{p,q,r}", d.getIndexSets()[0].toString());
    assertEquals("{1..3}", d.getIndexSets()[1].toString());
    int n = 0;
    for (Iterator it = d.indices(false); it.hasNext(); it.next()) n++;
    // With false, every tuple of S x R is visited, 3 * 3 = 9. With true, only the two assigned
    // entries are visited.
    assertEquals(9, n);
    List<String> te = new ArrayList<>();
    for (Iterator it = d.indices(true); it.hasNext(); ) te.add(Arrays.toString((int[]) it.next()));
    assertEquals(Arrays.asList("[2, 2]", "[3, 1]"), te);
    int[] k = d.getFirstIndex();
    // The last index varies fastest, so [1, 1] advances to [1, 2].
    assertTrue(d.nextIndex(k));
    assertArrayEquals(new int[] {1, 2}, k);

    XPRMArray x = (XPRMArray) m.findIdentifier("X");
    assertTrue(x.get(1) instanceof XPRMMPVar);
    assertTrue(((XPRMArray) m.findIdentifier("K")).get(2) instanceof XPRMLinCtr);
    assertEquals("mpvar", x.getTypeName());
  }

  @Test
  void arrayErrors() {
    m.run();
    XPRMArray a = (XPRMArray) m.findIdentifier("A");
    // A is one-dimensional, so any index tuple of another length throws.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.get(1, 1));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.getAsReal(new int[] {1, 1}));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.nextIndex(new int[2]));
    // 9 is outside R = 1..3.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.getAsReal(9));
    assertThrows(RuntimeException.class, () -> a.getAsInteger(1));
    assertThrows(RuntimeException.class, () -> a.getAsString(1));
  }

  @Test
  void recordsAndUserTypes() {
    m.run();
    XPRMUserType t = (XPRMUserType) m.findIdentifier("T");
    assertSame(t, t.expand());
    List<String> fields = new ArrayList<>();
    for (Iterator it = t.fields(); it.hasNext(); ) {
      XPRMRecordField f = (XPRMRecordField) it.next();
      fields.add(f.getName() + ":" + f.getTypeName());
    }
    assertEquals(Arrays.asList("id:integer", "label:string"), fields);
    XPRMRecord r = (XPRMRecord) m.findIdentifier("rec");
    XPRMRecordFields f = r.fields();
    // The fields come in declaration order. These handles are used again for RA's entries, which
    // share type T.
    XPRMRecordField id = (XPRMRecordField) f.next(), label = (XPRMRecordField) f.next();
    assertEquals(4, r.getValueAsInteger(id));
    assertEquals("four", r.getValueAsString(label));
    assertEquals("4", r.getValue(id).toString());
    assertEquals("[4,four]", r.toString());
    assertThrows(RuntimeException.class, () -> r.getValueAsString(id));
    assertThrows(RuntimeException.class, () -> r.getValueAsReal(label));
    XPRMArray ra = (XPRMArray) m.findIdentifier("RA");
    // RA('p') is at position 1 of S = {p, q, r}.
    assertEquals("[1,one]", ra.get(1).toString());
    assertEquals("one", ra.get(1).asRecord().getValueAsString(label));
  }
}
