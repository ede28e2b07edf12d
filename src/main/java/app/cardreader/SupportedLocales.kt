package app.cardreader

/** The languages the SDK's texts come in. */
object SupportedLocales {
    /**
     * These are two-letter ISO 639-1 language codes, for English and Arabic.
     */
    val locales: List<String> = listOf("en", "ar")
}
