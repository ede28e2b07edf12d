package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** The document type of a stored verification, as the server names it. */
data class VerificationTypeModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?
)
