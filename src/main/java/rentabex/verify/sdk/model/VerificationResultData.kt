/*
 * Maps one verification record to and from JSON with Gson, renaming keys such as data and metadata
 * to the Kotlin property names.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class VerificationResultData(
    @SerializedName("id")
    val id: String,
    @SerializedName("data")
    val verificationDetails: VerificationDetails,
    @SerializedName("metadata")
    val metaData: MetaDataModel,
    @SerializedName("artifacts")
    val artifacts: ArtifactsModel,
    @SerializedName("annotations")
    val annotation: AnnotationModel,
    @SerializedName("type")
    val type: VerificationTypeModel,
    @SerializedName("status")
    val status: VerificationStatusModel,
    @SerializedName("status_notes")
    val statusNotes: List<String>? = null
)
