package com.dalvoza.common;

/**
 * Base64 coding with the flags of android.util.Base64 (2 = NO_WRAP), to which it delegates.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
