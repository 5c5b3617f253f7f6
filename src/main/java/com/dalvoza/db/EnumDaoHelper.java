/*
 * Stores enums as their ordinals and reads them back, with null mapped to null both ways.
 */
package com.dalvoza.db;

/*package*/ final class EnumDaoHelper {

    private EnumDaoHelper() {
        // non-instantiable
    }

    public static Integer setEnum(Enum<?> enumValue) {
        return enumValue == null ? null : enumValue.ordinal();
    }

    public static <E extends Enum<?>> E getEnum(Class<E> clz, Integer dbValue) {
        E[] enums = clz.getEnumConstants();
        // Ordinals outside the constants read back as null, for example 3 in a three-constant
        // enum.
        return (dbValue == null || dbValue < 0 || dbValue >= enums.length) ? null : enums[dbValue];
    }
}
