/*
 * Gson maps six string fields from snake_case JSON keys: two document sides, two faces and two
 * liveness captures.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * All defaults are empty strings, so an absent key leaves its field empty.
 */
data class Artifacts(
    // Back side
    @SerializedName("back_side_image")
    val backSideImage: String = "",

    // Front side
    @SerializedName("front_side_image")
    val frontSideImage: String = "",

    // OCR face
    @SerializedName("ocr_face_image")
    val ocrFaceImage: String = "",

    // NFC face
    @SerializedName("nfc_face_image")
    val nfcFaceImage: String = "",

    // Active liveness
    @SerializedName("active_liveness_image")
    val activeLivenessImage: String = "",

    // Passive liveness
    @SerializedName("passive_liveness_image")
    val passiveLiveNessImage: String = ""
)
