/*
 * Lists the ways a verification can fail, each paired with a readable description.
 */
package rentabex.verify.sdk.model

enum class FailureReason(val description: String) {

    /**
     * The entries cover the OCR, NFC and liveness steps. Ordinals follow declaration order, so
     * inserting or reordering entries changes any stored ordinal.
     */
    OCR_MAX_RETRIES("OCR reaches maximum retries number"),
    OCR_FACE_IMAGE("OCR face image missing due to face detection failure"),
    NFC_MAX_RETRIES("NFC reaches maximum retries number"),
    ACTIVE_LIVENESS_MAX_RETRIES("Active Liveness reaches maximum retries number"),
    PASSIVE_LIVENESS_MAX_RETRIES("Passive Liveness reaches maximum retries number"),
    FRONTSIDE_IMAGE_ARTIFACTS_ERROR("front side image artifacts error"),
    BACKSIDE_IMAGE_ARTIFACTS_ERROR("back side image artifacts error"),
    FACE_IMAGE_ARTIFACTS_ERROR("face image artifacts error"),
    NFC_ARTIFACTS_ERROR("NFC artifacts error"),
    PASSIVE_LIVENESS_ARTIFACTS_ERROR("Passive Liveness artifacts error"),
    ACTIVE_LIVENESS_ARTIFACTS_ERROR("Active Liveness artifacts error"),
    /**
     * This is the catch-all entry for failures that match no specific reason above.
     */
    GENERAL_ERROR("Something went wrong")
}
