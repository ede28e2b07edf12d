package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** The status of a stored verification (1 completed, 2 failed), as the server names it. */
data class VerificationStatusModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?
)
