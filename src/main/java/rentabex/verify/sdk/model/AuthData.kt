/*
 * Carries the tokens and SDK setup from an authentication response; Gson decodes it through the
 * @SerializedName keys and parses the nested sdk_config object into SDKConfig.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The expiry and expire-at values are Doubles, so JSON numbers with fractions parse.
 */
data class AuthData(
    @SerializedName("access_token")
    val accessToken : String,
    @SerializedName("refresh_token")
    val refreshToken : String,
    @SerializedName("access_token_expiry")
    val accessTokenExpiry : Double,
    @SerializedName("refresh_token_expiry")
    val refreshTokenExpiry : Double,
    @SerializedName("access_token_expire_at")
    val accessTokenExpireAt : Double,
    @SerializedName("refresh_token_expire_at")
    val refreshTokenExpireAt : Double,
    @SerializedName("sdk_config")
    val sdkConfig : SDKConfig,
    @SerializedName("type")
    val type : String
)
