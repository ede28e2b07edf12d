package hashing;

public abstract class BooleanHashUtil {

    /**
     * Collapses a boolean into the running hash (Boolean.hashCode() = 1231 for true,
     * 1237 for false).
     */
    public static int combineBooleanHash(int result, int factor, boolean value) {
        // Overflow wraps silently, as usual for hash mixing.
        return (Boolean.hashCode(value) + result) * factor;
    }
}
