package app.nfc.callback

import app.auth.RefreshTokenRequest
import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import kotlinx.coroutines.CancellationException
import rentabex.verify.sdkNew.R

class RefreshTokenLambda(
    private val repository: VerificationRepository,
    private val refreshRequest: RefreshTokenRequest
) {
    /**
     * Any exception from the refresh call but cancellation is turned into a ResultError, so
     * invoking this throws only when the caller is cancelled.
     */
    suspend operator fun invoke(): ApiResult = try {
        repository.mapRefreshResponse(repository.apiService.refreshToken(refreshRequest))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Exceptions with a null message still yield readable text through the unknown-error
        // resource.
        ResultError(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
    }
}
