package app.nfc.passport

/**
 * The tag is taken but not stored, and log discards every message.
 */
class MessageLogger(tag: String) {
    companion object {
        @JvmStatic
        fun log(message: String) {
            // Logging is disabled.
        }
    }
}
