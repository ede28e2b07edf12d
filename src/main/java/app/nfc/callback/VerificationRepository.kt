/*
 * Wraps the authentication and token-refresh endpoints of VerificationApi and returns ApiResult
 * values instead of raw Retrofit responses. authenticate and refreshToken each build a new
 * callable that reads apiService, context and the matching mapper back from this repository. Both
 * mappers share one rule: a successful response with a body becomes ResultSuccess, a successful
 * one without a body becomes a resource error message, and an unsuccessful one carries the
 * server's error body text or a generic message.
 */
package app.nfc.callback

import android.content.Context
import api.service.VerificationApi
import app.auth.AuthRequest
import app.auth.RefreshTokenRequest
import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import app.nfc.passport.ResultSuccess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdkNew.R
import retrofit2.Response

/**
 * Repository for handling authentication network calls.
 */
class VerificationRepository(
    val apiService: VerificationApi,
    val context: Context
) {
    /**
     * No method here switches to this dispatcher; it is only exposed for callers.
     */
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    suspend fun authenticate(request: AuthRequest): ApiResult = AuthenticateLambda(this, request)()

    suspend fun refreshToken(request: RefreshTokenRequest): ApiResult = RefreshTokenLambda(this, request)()

    /**
     * Maps the authentication response into a domain-specific result.
     */
    fun mapAuthResponse(authResponse: Response<AuthResponse>): ApiResult {
        return if (authResponse.isSuccessful) {
            val body = authResponse.body()
            if (body != null) {
                ResultSuccess(body)
            } else {
                ResultError(context.getString(R.string.error_response_body_null))
            }
        } else {
            // A null error body falls back to the unknown-error string; string() consumes the body
            // stream.
            val error =
                authResponse.errorBody()?.string() ?: context.getString(R.string.error_unknown)
            ResultError(error)
        }
    }

    /**
     * Maps the token refresh response into a domain-specific result.
     */
    fun mapRefreshResponse(refreshResponse: Response<RefreshTokenResponse>): ApiResult {
        return if (refreshResponse.isSuccessful) {
            val body = refreshResponse.body()
            if (body != null) {
                ResultSuccess(body)
            } else {
                ResultError(context.getString(R.string.error_response_body_null))
            }
        } else {
            val error =
                refreshResponse.errorBody()?.string() ?: context.getString(R.string.error_unknown)
            ResultError(error)
        }
    }
}
