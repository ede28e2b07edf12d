/*
 * Holds one document verification result, with each property bound by Gson to the JSON key named
 * in its annotation.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class DocumentVerification(
    @SerializedName("metadata") val metaDataModel: MetaDataModel,
    @SerializedName("type") val type: Int,
    @SerializedName("data") val data: MainData,
    @SerializedName("artifacts") val artifacts: Artifacts,
    @SerializedName("status") val status: Int,
    @SerializedName("status_notes") val statusNote: String?=null
)
