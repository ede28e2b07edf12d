/*
 * Offers several level-named logging methods that all forward to one companion function, which
 * does nothing; the tag argument is not kept.
 */
package app.nfc.passport

class MessageLogger(tag: String) {
    fun log(message: String) = Companion.log(message)

    fun debug(message: String) = Companion.log(message)

    fun error(message: String) = Companion.log(message)

    fun d(message: String) = Companion.log(message)

    fun e(message: String) = Companion.log(message)

    companion object {
        fun log(message: String) {
            // Logging is disabled.
        }
    }
}
