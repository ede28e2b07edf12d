package app.nfc.passport

/** Whether a chip supports a security feature (BAC, SAC/PACE, AA, EAC, CA). */
enum class FeatureState {
    PRESENT,
    NOT_PRESENT,
    /**
     * PassportSession only ever sets PRESENT or NOT_PRESENT; it never assigns UNKNOWN.
     */
    UNKNOWN
}
