package com.a.b.a;

import com.renmelor.codec.protocol.JceException;

/**
 * Base of the tagged wire structs: writeTo writes the fields by tag, readFrom reads them back.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    /**
     * A fresh, empty struct of the same class; the reader fills it, so samples stay untouched.
     */
    public JceStruct newInit() {
        try {
            // Needs a no-argument constructor it can reach; otherwise JceException.
            return getClass().newInstance();
        } catch (Exception ex) {
            throw new JceException("cannot create " + getClass().getName());
        }
    }
}
