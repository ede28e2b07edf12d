package app.nfc.callback

import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import kotlinx.coroutines.CancellationException
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody

internal class UploadWorker(
    private val repository: ScanDocumentRepository,
    private val token: String,
    private val documentId: String,
    private val filePart: MultipartBody.Part
) {
    /** Performs the upload and returns the appropriate [ApiResult]. */
    suspend fun execute(): ApiResult {
        return try {
            // The part is sent as given; any thrown exception but cancellation, such as a network
            // failure, becomes a ResultError instead of propagating.
            val response = repository.apiService.submitArtifact("Bearer $token", documentId, filePart)
            repository.toUploadResult(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ResultError(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
        }
    }
}
