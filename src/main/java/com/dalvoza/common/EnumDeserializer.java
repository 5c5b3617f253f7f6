package com.dalvoza.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Reads any enum from its constant name, ignoring case, underscores and spaces, so "inProcess"
 * and "IN_PROCESS" both match. Null, blank and unknown values read as null.
 */
@SuppressWarnings("rawtypes")
public final class EnumDeserializer implements JsonDeserializer<Enum> {

    public static final EnumDeserializer INSTANCE = new EnumDeserializer();

    private EnumDeserializer() {
    }

    @Override
    public Enum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }
        String wanted = normalize(json.getAsString());
        if (wanted.length() == 0 || !(typeOfT instanceof Class)) {
            return null;
        }
        Class<?> cls = (Class<?>) typeOfT;
        // A constant with a body is an anonymous subclass of its enum.
        if (!cls.isEnum() && cls.getSuperclass() != null && cls.getSuperclass().isEnum()) {
            cls = cls.getSuperclass();
        }
        Object[] constants = cls.getEnumConstants();
        if (constants == null) {
            return null;
        }
        for (Object c : constants) {
            if (normalize(((Enum) c).name()).equals(wanted)) {
                return (Enum) c;
            }
        }
        return null;
    }

    private static String normalize(String s) {
        return s.replace("_", "").replace(" ", "").toLowerCase(Locale.ENGLISH);
    }
}
