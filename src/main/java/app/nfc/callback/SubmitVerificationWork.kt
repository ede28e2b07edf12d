/*
 * Submits a document's verification. The DocumentVerification is converted to the API's
 * SubmitVerification shape and posted with a bearer token and document id. The repository then
 * maps the response into an ApiResult.
 */
package app.nfc.callback

import app.cardreader.GsonProvider
import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import kotlinx.coroutines.CancellationException
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.SubmitVerification
import rentabex.verify.sdkNew.R

internal class SubmitVerificationWork(
    private val verification: DocumentVerification,
    private val repository: ScanDocumentRepository,
    private val token: String,
    private val documentId: String
) {
    /** Converts, sends verification, and returns [ApiResult]. */
    suspend fun execute(): ApiResult {
        return try {
            val gson = GsonProvider.createGson()
            // The JSON round trip copies fields whose serialized names match, and Gson drops
            // fields that SubmitVerification lacks.
            val jsonString = gson.toJson(verification)
            val response = repository.apiService.submitVerification(
                "Bearer $token", documentId,
                gson.fromJson(jsonString, SubmitVerification::class.java)
            )
            repository.toVerificationResult(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ResultError(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
        }
    }
}
