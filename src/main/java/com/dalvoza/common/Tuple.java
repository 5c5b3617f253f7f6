package com.dalvoza.common;

/**
 * A tuple with two elements, named a and b. Tuples of tuples are allowed, as well.
 */
public final class Tuple<A, B>{
    public static <A, B> Tuple<A, B> make(A a, B b){
        return new Tuple<A, B>(a, b);
    }

    /**
     * Create a new instance of {@link Tuple}
     */
    private Tuple(A a, B b){
        this.a = a;
        this.b = b;
    }

    /** {@inheritDoc} */
    public int hashCode(){
        // Combines 31*(hash(a)+31) + hash(b), with null counting as 0; two null elements give
        // 31*31 = 961. This must stay consistent with equals.
        return 31*((this.a==null?0:this.a.hashCode()) + 31) + (this.b==null?0:this.b.hashCode());
    }

    /** {@inheritDoc} */
    public boolean equals(Object o){
        boolean equals;

        if(this == o)
            equals = true;
        else if(o == null || !(o instanceof Tuple))
            equals = false;
        else{
            Tuple<?, ?> that = (Tuple<?, ?>)o;
            // Any Tuple with equal elements is equal, whatever its type parameters.
            equals = this.equals(that.a, that.b);
        }
        return equals;
    }

    /**
     * Compares just the a and b values, ignoring the types.
     */
    public boolean equals(Object a, Object b){
        boolean equals;

        equals = this.a == null ? a == null : this.a.equals(a);
        if(equals)
            equals = this.b == null ? b == null : this.b.equals(b);
        return equals;
    }

    /**
     * These fields are public and mutable, so changing one alters hashCode. Don't change a tuple
     * while it is used as a map key or set member.
     */
    public A a;
    public B b;
}
