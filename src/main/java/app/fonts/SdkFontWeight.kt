package app.fonts

/** The three weights the SDK's fonts come in; FontLoader picks the font file of the configured family. */
enum class SdkFontWeight {
    /**
     * The weights are declared from lightest to heaviest.
     */
    REGULAR,
    MEDIUM,
    BOLD
}
