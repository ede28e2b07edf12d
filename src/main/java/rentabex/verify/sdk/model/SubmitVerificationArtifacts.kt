/*
 * Gson maps each of these six image strings to its snake_case JSON key via @SerializedName.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, so each image must be supplied.
 */
data class SubmitVerificationArtifacts(
    @SerializedName("back_side_image") val backSideImage: String,
    @SerializedName("front_side_image") val frontSideImage: String,
    @SerializedName("ocr_face_image") val ocrFaceImage: String,
    @SerializedName("nfc_face_image") val nfcFaceImage: String,
    @SerializedName("active_liveness_image") val activeLivenessImage: String,
    @SerializedName("passive_liveness_image") val passiveLiveNessImage: String
)
