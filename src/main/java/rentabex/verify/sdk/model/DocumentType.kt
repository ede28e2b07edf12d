package rentabex.verify.sdk.model

/**
 * The document a verification is for. [value] is the type the server receives and that picks the MRZ
 * lines sent: 1 the Oman ID card, 2 passports, 3/5/7 three-line ID cards, 4 the Saudi card.
 */
enum class DocumentType(val value: Int, val displayName: String) {
    OMAN_ID(1, "Oman ID"),
    INTERNATIONAL_PASSPORT(2, "International Passport"),
    BAHRAIN_ID(3, "Bahrain ID"),
    KSA_ID(4, "KSA ID"),
    UAE_ID(5, "UAE ID"),
    QATAR_ID(6, "Qatar ID"),
    KUWAIT_ID(7, "Kuwait ID"),
    /**
     * Value 0 matches none of the server's types 1 to 7; ScanState uses it before a type is known.
     */
    OTHER(0, "Other");

    companion object {
        /** The scanning screens' names for the host's types: the ID card is the Oman ID, the e-passport the passport. */
        @JvmField val ID_CARD = OMAN_ID
        @JvmField val E_PASSPORT = INTERNATIONAL_PASSPORT
    }
}
