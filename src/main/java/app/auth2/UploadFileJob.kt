/*
 * Uploads one scanned document file through the view model's repository and reports the outcome on
 * the view model's result LiveData. A success carrying a file key adds the artifact type to
 * uploadedArtifacts and sets a FileKeyResult. A missing key, a ResultError or a thrown exception
 * each post an Error instead. Whatever the outcome, the artifact type is then removed from
 * uploadsInProgress, and verification is triggered automatically once that collection is empty.
 */
package app.auth2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.nfc.passport.ResultError
import app.nfc.passport.ResultSuccess
import kotlinx.coroutines.flow.update
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody

/**
 * Holds the inputs for one upload; artifactType keys both the uploaded and the in-progress
 * collections.
 */
class UploadFileJob(
    private val viewModel: ScanDocumentViewModel,
    private val fileName: String,
    private val filePath: String,
    private val filePart: MultipartBody.Part,
    private val artifactType: String
) {
    suspend fun execute() {
        try {
            // An exception thrown here skips the result handling and goes to the catch block,
            // which still runs the finally cleanup.
            val result = viewModel.repository.uploadDocument(fileName, filePath, filePart)
            when (result) {
                is ResultSuccess -> {
                    (result.data as UploadFileResponse?)?.data?.fileKey?.let { fileKey ->
                        // Only add to uploadedArtifacts if upload is successful
                        val previousValue = viewModel.uploadedArtifacts.value
                        // update retries its lambda until the compare-and-set succeeds, so
                        // concurrent jobs do not overwrite each other's additions.
                        viewModel.uploadedArtifacts.update { it + artifactType }
                        viewModel.logger.log("Upload successful for $artifactType. FileKey: $fileKey, Previous uploads: $previousValue, Current uploads: ${viewModel.uploadedArtifacts.value}")
                        viewModel.logger.log("Posting FileKeyResult - fileKey: $fileKey, artifactType: $artifactType")
                        // set on the main thread: postValue keeps only the last of two keys posted together
                        withContext(Dispatchers.Main) { viewModel.resultLiveData.value = ScanDocumentResult.FileKeyResult(fileKey, artifactType) }
                        viewModel.logger.log("FileKeyResult posted for $artifactType at ${System.currentTimeMillis()}")
                        viewModel.logCurrentState()
                    } ?: run {
                        viewModel.logger.log("Upload failed for $artifactType: No fileKey returned")
                        viewModel.resultLiveData.postValue(ScanDocumentResult.Error("Upload failed: No fileKey for $artifactType"))
                    }
                }
                is ResultError -> {
                    viewModel.logger.log("Upload failed for $artifactType: ${result.message}")
                    // When the error has no message, the upload_failed string resource is used.
                    viewModel.resultLiveData.postValue(ScanDocumentResult.Error(result.message ?: viewModel.application.getString(R.string.upload_failed)))
                }
            }
        } catch (e: Exception) {
            viewModel.logger.log("Upload failed for $artifactType: ${e.message}")
            viewModel.resultLiveData.postValue(ScanDocumentResult.Error(e.message ?: viewModel.application.getString(R.string.unexpected_error_occurred)))
        } finally {
            // This runs on success, failure and exception alike, so an upload counts as finished
            // either way; with two uploads in progress, the first to end leaves one behind and
            // skips verification.
            viewModel.uploadsInProgress.update { it - artifactType }
            viewModel.logger.log("Upload completed for $artifactType. Remaining uploads in progress: ${viewModel.uploadsInProgress.value}")
            if (viewModel.uploadsInProgress.value.isEmpty()) {
                viewModel.autoTriggerVerification()
            }
        }
    }
}
