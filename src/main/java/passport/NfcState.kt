package passport

/** Whether the person skipped the chip read in this verification; the submit then leaves NFC out. */
class NfcState private constructor() {
    @Volatile
    var skipped = false
    /**
     * Delegates to skipped, so both names read and write one volatile field.
     */
    var nfcSkipped: Boolean by ::skipped

    companion object {
        private val instance = NfcState()

        @JvmStatic
        fun getInstance(): NfcState = instance
    }
}
