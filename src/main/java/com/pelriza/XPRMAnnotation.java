package com.pelriza;

/**
 * An annotation of a model or of one of its identifiers.
 * @see XPRMModel#getAnnotations(String)
 */
public class XPRMAnnotation {
  XPRMAnnotation(String name, String value) {
    this.name=name;
    this.value=value;
  }

  /** The annotation's name (its key). */
  public final String name;
  /** The annotation's value. */
  public final String value;
}
