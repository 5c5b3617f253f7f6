// Stand-in for com.android.internal.util.Predicate, a hidden platform interface that later SDKs
// dropped; the app's filters implement it.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
