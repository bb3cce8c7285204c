package com.a.b.a;

import com.renmelor.codec.protocol.JceException;

/**
 * Base of the tagged wire structs: a(f) writes the fields by tag, a(e) reads them back.
 */
public abstract class g {

    public abstract void a(f out);

    public abstract void a(e in);

    /**
     * A fresh, empty struct of the same class; the reader fills it, so samples stay untouched.
     */
    public g ay() {
        try {
            return getClass().newInstance();
        } catch (Exception ex) {
            throw new JceException("cannot create " + getClass().getName());
        }
    }
}
