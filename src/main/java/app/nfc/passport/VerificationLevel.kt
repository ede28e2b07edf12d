package app.nfc.passport

/** The outcome of one check of a read passport (access control, signatures, hashes, chip authentication). */
enum class VerificationLevel {
    SUCCEEDED,
    FAILED,
    /**
     * Kept apart from FAILED: nothing to check is not a negative outcome.
     */
    NOT_PRESENT,
    NOT_CHECKED,
    UNKNOWN
}
