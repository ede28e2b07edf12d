package engine;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the native engine library whenever an instance is created and records whether it was found.
 */
public abstract class EngineLoader {
    @NotNull
    public static final String TAG = "Component";
    private static boolean libraryFound = false;

    /**
     * Each construction retries the load; a failure only prints the stack trace and leaves
     * libraryFound unchanged, so an earlier success stays recorded.
     */
    public EngineLoader() {
        try {
            System.loadLibrary("engine");
            libraryFound = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
