/*
 * Fetches scan data for one document from the API with a bearer token and payload, then maps the
 * response through the repository into an ApiResult.
 */
package app.nfc.callback

import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import rentabex.verify.sdkNew.R

internal class FetchVerificationCall(
    private val repository: ScanDocumentRepository,
    private val token: String,
    private val documentId: String,
    private val payload: String
) {
    /** Executes the API call and returns the appropriate [ApiResult]. */
    suspend fun execute(): ApiResult {
        return try {
            val response = repository.apiService.getScanData("Bearer $token", documentId, payload)
            repository.toScanResult(response)
        } catch (e: Exception) {
            // Any exception becomes a ResultError, and a null message falls back to the
            // unknown-error string.
            ResultError(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
        }
    }
}
