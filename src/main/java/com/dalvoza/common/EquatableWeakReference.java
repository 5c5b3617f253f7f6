package com.dalvoza.common;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Equality and hash follow the referent, so this matches another Reference or the bare object.
 * Once cleared, it equals only itself and hashes to 0.
 */
public class EquatableWeakReference<T> extends WeakReference<T> {

    public EquatableWeakReference(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // use a local so the referent can't be cleared between the check and the use
        T me = get();
        if (me == null)
            return false;
        return (obj instanceof Reference)
                    ? me.equals(((Reference)obj).get())
                    : me.equals(obj);
    }

    @Override
    public int hashCode() {
        T me = get();
        return me == null ? 0 : me.hashCode();
    }
}
