package engine;

public abstract class HashUtil {

    /**
     * Adds the string's hash code to [result] and multiplies the sum by [factor].
     */
    public static int combineStringHash(String str, int result, int factor) {
        // Overflow wraps silently; this is ordinary int hash mixing, so wrapping is harmless.
        return (str.hashCode() + result) * factor;
    }
}
