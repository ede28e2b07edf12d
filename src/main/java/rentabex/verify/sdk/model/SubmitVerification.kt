/*
 * Describes the request body for submitting a verification, which Gson serializes under the JSON
 * key names given in the SerializedName annotations.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The properties verificationMetadata and statusNote are written under the keys metadata and
 * status_notes. statusNote is the only optional field and defaults to null.
 */
data class SubmitVerification(
    @SerializedName("metadata")
    val verificationMetadata: SubmitVerificationMetadata,
    @SerializedName("type")
    val type: Int,
    @SerializedName("data")
    val data: SubmitVerificationMainData,
    @SerializedName("artifacts")
    val artifacts: SubmitVerificationArtifacts,
    @SerializedName("status")
    val status: Int,
    @SerializedName("status_notes")
    val statusNote: String? = null,
)
