package com.pelriza;

import java.util.Iterator;

/**
 * Iterator over the parameters of a model or of a module.
 * @see XPRMModel#parameters
 * @see XPRMModule#parameters
 */
public abstract class XPRMParameters implements Iterator{
}
