package app.nfc.passport

/**
 * The outcome of a call to the SDK's server: [ResultSuccess] with the parsed body as [data], or
 * [ResultError] with the server's or the SDK's [message].
 */
sealed class ApiResult(val data: Any?) {
    /**
     * This is null for ResultSuccess; only ResultError carries a message.
     */
    val message: String? get() = (this as? ResultError)?.exception
}
