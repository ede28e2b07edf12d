package rentabex.verify.sdk.model

/**
 * Tells the host app how `initialize` ended: success, or failure with the server's or the SDK's message.
 */
interface AuthCallback {
    /**
     * message may be null; success alone tells the outcome.
     */
    fun initializeResponse(success: Boolean, message: String?)
}
