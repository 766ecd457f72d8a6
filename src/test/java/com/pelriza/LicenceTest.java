package com.pelriza;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenceTest {
  @Test
  void environmentAndLicenceAreRefused() {
    XPRMLicenseError e = assertThrows(XPRMLicenseError.class, XPRM::new);
    assertEquals("No authorization found for Java interface.", e.getMessage());
    assertEquals(1, e.getErrorCode());
    e = assertThrows(XPRMLicenseError.class, () -> XPRM.license("key"));
    assertEquals("No authorization found for Java interface.", e.getMessage());
  }
}
