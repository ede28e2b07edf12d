package rentabex.verify.sdk.model

/** Whether `initialize` has succeeded; `verify` and `getVerificationResult` need INITIALIZED. */
enum class SDKStatus {
    NOT_INITIALIZED,
    INITIALIZED,
    /**
     * Not INITIALIZED either, so verify stays unavailable after a failed initialize.
     */
    FAILED
}
