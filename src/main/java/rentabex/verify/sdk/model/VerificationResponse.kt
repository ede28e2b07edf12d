package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Body of POST verification/: the id of the stored verification. */
data class VerificationResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: VerificationIdData?
)

/**
 * The id is a nullable string, not a number, like every field here.
 */
data class VerificationIdData(
    @SerializedName("verification_id")
    val verificationId: String?
)
