// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

/**
 * Integer-to-enum lookups.
 */
public class EnumUtil {

    /**
     * An enum with an integer code; the code is the ordinal unless the enum overrides it.
     */
    public interface IEnumValue {
        default int getValue() {
            return ((Enum<?>) this).ordinal();
        }
    }

    /**
     * The constant whose code (getValue() for IEnumValue constants, else the ordinal) equals
     * value; null or no match gives defaultValue.
     */
    public static <T> T valueOf(T[] values, Integer value, T defaultValue) {
        if (value == null || values == null) {
            return defaultValue;
        }
        for (T item : values) {
            if (item != null && codeOf(item) == value) {
                return item;
            }
        }
        return defaultValue;
    }

    /**
     * The constant with that code, or null.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> type, Integer value) {
        return valueOf(type.getEnumConstants(), value, null);
    }

    /**
     * Looks among the constants of defaultValue's enum.
     */
    public static <T extends Enum<T>> T valueOf(Integer value, T defaultValue) {
        return valueOf(defaultValue.getDeclaringClass().getEnumConstants(), value, defaultValue);
    }

    private static int codeOf(Object item) {
        if (item instanceof IEnumValue) {
            return ((IEnumValue) item).getValue();
        }
        return ((Enum<?>) item).ordinal();
    }
}
