/*
 * Calls the authenticate endpoint once through the repository's API service and maps the response
 * to an ApiResult; any thrown Exception becomes a ResultError.
 */
package app.nfc.callback

import app.auth.AuthRequest
import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import rentabex.verify.sdkNew.R

class AuthenticateLambda(
    private val repository: VerificationRepository,
    private val authRequest: AuthRequest
) {
    suspend operator fun invoke(): ApiResult = try {
        repository.mapAuthResponse(repository.apiService.authenticate(authRequest))
    } catch (e: Exception) {
        ResultError(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
    }
}
