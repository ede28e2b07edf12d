package app.nfc.passport

/**
 * The images a verification carries; [value] names the artifact in upload results and file-key lookups.
 */
enum class ArtifactType(val value: String) {
    /**
     * The values are keys and differ from the constant names; for example, NFC_IMAGE is
     * "nfcFaceImage".
     */
    FRONTSIDE_IMAGE("frontSideImage"),
    BACKSIDE_IMAGE("backSideImage"),
    OCR_FACE_IMAGE("ocrFaceImage"),
    NFC_IMAGE("nfcFaceImage"),
    ACTIVE_LIVENESS_IMAGE("activeLivenessImage"),
    PASSIVE_LIVENESS_IMAGE("passiveLivenessImage")
}
