/*
 * Wraps a refresh token in a Gson-serialized request body under the refresh_token name.
 */
package app.auth

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(
    @SerializedName("refresh_token")
    val refreshToken: String
)
