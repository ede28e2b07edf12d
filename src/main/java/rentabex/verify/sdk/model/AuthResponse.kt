package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Body of POST authenticate/. */
data class AuthResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: AuthData?
)
