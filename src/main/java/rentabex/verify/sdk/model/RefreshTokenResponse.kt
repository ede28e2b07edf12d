package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Body of POST token-refresh/. */
data class RefreshTokenResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: RefreshTokenData?
)

/**
 * Both fields nullable; the expiry is a Double, so a fractional number parses.
 */
data class RefreshTokenData(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("access_token_expire_at")
    val accessTokenExpireAt: Double?
)
