package app.cardreader

import java.util.Locale

/**
 * OCR clean-up for the machine-readable zone and the card checks the text parsers share. OCR often reads
 * a letter where the MRZ has a digit and the other way round; each position of the zone has one kind.
 */
object CardReaderHelper {
    /**
     * Keys are upper case only: toDigitChars uppercases before lookup, and an unmapped character
     * is kept as it was read.
     */
    private val letterToDigit = mapOf('O' to '0', 'Q' to '0', 'D' to '0', 'U' to '0', 'I' to '1', 'L' to '1',
        'Z' to '2', 'S' to '5', 'G' to '6', 'B' to '8', 'T' to '7')
    /**
     * Digits without an entry stay digits.
     */
    private val digitToLetter = mapOf('0' to 'O', '1' to 'I', '2' to 'Z', '5' to 'S', '6' to 'G', '8' to 'B',
        '4' to 'A', '7' to 'T')

    /** Words printed on the back of an Oman identity or resident card. */
    private val cardKeywords = listOf("IDOMN", "SULTANATEOFOMAN", "سلطنة عمان", "سلطنةعمان")

    /** Field labels printed beside the data on the back of a labelled card. */
    private val dataLabels = listOf("NAME", "NATIONALITY", "DATEOFBIRTH", "EXPIRYDATE", "CARDNO", "SEX")

    /** For a field that holds digits only (dates, numbers, check digits). */
    fun toDigitChars(text: String): String = text.map { letterToDigit[it.uppercaseChar()] ?: it }.joinToString("")

    /** For a field that holds letters only (country codes, sex, names). */
    fun toAlphaChars(text: String): String = text.map { digitToLetter[it] ?: it }.joinToString("")

    /** A name as a person reads it: fillers become spaces, anything else than letters is dropped. */
    fun cleanOcrText(text: String): String = text.uppercase(Locale.ROOT)
        .replace(Regex("[<«]"), " ")
        .replace(Regex("[^A-Z ]"), "")
        .replace(Regex("\\s+"), " ")
        .trim()

    /**
     * Mends the second line of a TD1 zone position by position: birth date, check digit, sex, expiry date
     * and check digit (0-14) are digits but the sex at 7, the nationality (15-17) is letters. A line without a
     * nationality (a data-label card's) keeps what stands at 15-17.
     */
    fun buildMrzLine(line: String, hasNationality: Boolean = true): String =
        line.uppercase(Locale.ROOT).mapIndexed { index, c ->
            when {
                // Position 7 is kept as read. For example, "8501O12M3O123150MN" becomes
                // "8501012M3012315OMN".
                index == 7 -> c
                index < 15 -> letterToDigit[c] ?: c
                // Without a nationality, positions 15-17 fall through and stay as read.
                index < 18 && hasNationality -> digitToLetter[c] ?: c
                else -> c
            }
        }.joinToString("")

    fun containsCardKeyword(text: String): Boolean {
        val compact = text.uppercase(Locale.ROOT).replace(" ", "")
        // Spaces are dropped from both sides, so both Arabic spellings compare alike. Upper-casing
        // has no effect on Arabic.
        return cardKeywords.any { compact.contains(it.replace(" ", "")) }
    }

    fun containsDataLabel(text: String): Boolean {
        val compact = text.uppercase(Locale.ROOT).replace(" ", "")
        // At least two labels are needed, so one stray word does not count.
        return dataLabels.count { compact.contains(it) } >= 2
    }

    /** Whether the text is a card back of the selected kind, read loosely: an "ID" zone start, any case. */
    fun isSimilarIgnoreCase(text: String): Boolean {
        val compact = text.uppercase(Locale.ROOT).replace(" ", "")
        // The text is upper-cased first. The pattern needs I, A or C, a letter or filler, three
        // letters, nine letters, digits or fillers, and then a digit, as in "IDOMN1234567890".
        return Regex("[IAC][A-Z<][A-Z]{3}[A-Z0-9<]{9}[0-9]").containsMatchIn(compact)
    }
}
