/*
 * Holds the SDK key, secret and optional extra data, serialized by Gson under snake_case field
 * names.
 */
package app.auth

import com.google.gson.annotations.SerializedName
import rentabex.verify.sdk.model.ExtraData

data class AuthRequest(
    @SerializedName("sdk_key")
    val sdkKey: String,

    @SerializedName("sdk_secret")
    val sdkSecret: String,

    @SerializedName("extra_data")
    val extraData: ExtraData? = null
)
