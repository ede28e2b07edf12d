/*
 * Holds the image strings of a verification result; Gson reads them from JSON, and each
 * @SerializedName maps a snake_case key to a property.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Only the two liveness images are nullable, so either may be absent.
 */
data class ArtifactsModel(
    @SerializedName("ocr_face_image")
    val ocrFaceImage : String,
    @SerializedName("back_side_image")
    val backSideImage : String,
    @SerializedName("front_side_image")
    val frontSideImage : String,
    @SerializedName("active_liveness_image")
    val activeLivenessImage: String?,
    @SerializedName("passive_liveness_image")
    val  passiveLiveNessImage: String?,
    @SerializedName("nfc_face_image")
    val nfcFaceImage : String,
)
