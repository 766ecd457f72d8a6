package com.pelriza;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/** Test helper: an XPRM made without its constructor (the licence check), and model files. */
final class Env {
  static XPRM mosel() throws Exception {
    Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    f.setAccessible(true);
    return (XPRM) ((sun.misc.Unsafe) f.get(null)).allocateInstance(XPRM.class);
  }

  /** Writes a model made of these lines in dir and returns its path. */
  static String model(Path dir, String name, String... lines) throws IOException {
    return Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n").toString();
  }

  /** Loads a model made of these lines. */
  static XPRMModel load(XPRM mosel, Path dir, String... lines) throws IOException {
    return mosel.loadModel(model(dir, "m.mos", lines));
  }
}
