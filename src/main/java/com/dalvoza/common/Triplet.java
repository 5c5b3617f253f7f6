/*
 * Value holder for three items, any of which may be null, with field-by-field equality and
 * hashing.
 */
package com.dalvoza.common;

// supports up to 3 elements
public final class Triplet <A, B, C> {
    public static <A, B, C> Triplet<A, B, C> make(A a, B b, C c) {
        return new Triplet<A, B, C>(a, b, c);
    }

    private Triplet(A a, B b, C c) {
        this.a = a; this.b = b; this.c = c;
    }

    /**
     * The fields are public and mutable, and hashCode and equals read their current values.
     * Changing one after storing the triplet in a hash collection breaks lookup.
     */
    public A a;
    public B b;
    public C c;

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starts from 1 and multiplies by 31 before adding each field's hash; three nulls give
        // 29791.
        result = prime * result + ((a == null) ? 0 : a.hashCode());
        result = prime * result + ((b == null) ? 0 : b.hashCode());
        result = prime * result + ((c == null) ? 0 : c.hashCode());
        return result;
    }
    public boolean equals(Object object) {
        if(this == object)
            return true;
        // Any Triplet passes regardless of its type arguments; the comparison is element by
        // element through the three-argument equals.
        if(object == null || !(object instanceof Triplet))
            return false;
        @SuppressWarnings("rawtypes")
        Triplet other = (Triplet) object;
        return this.equals(other.a, other.b, other.c);
    }

    @SuppressWarnings("rawtypes")
    public boolean equals(Object a, Object b, Object c) {
        return (this.a == null ? a == null : this.a.equals(a))
                && (this.b == null ? b == null : this.b.equals(b))
                && (this.c == null ? c == null : this.c.equals(c));
    }
}
