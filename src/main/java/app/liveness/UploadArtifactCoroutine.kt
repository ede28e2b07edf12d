/*
 * Uploads a merged bitmap as one artifact. It registers the result observer on the scan-document
 * LiveData, compresses the bitmap to a file, wraps that file as a multipart part named "file", and
 * calls uploadArtifact with the register token, the app key and the artifact's value.
 */
package app.liveness

import android.graphics.Bitmap

import app.nfc.passport.ArtifactType
import app.nfc.passport.ScanSession

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UploadArtifactCoroutine(
    private val activity: SkipNfcLiveNessActivity,
    private val resultObserver: ResultObserver,
    private val mergedBitmap: Bitmap?,
    private val artifact: ArtifactType
) {
    suspend fun run() {
        activity.viewModelProvider.value.scanDocumentViewModel.resultLiveData.observeForever(
            resultObserver
        )

        val viewModel = activity.viewModelProvider.value
        ScanSession.getInstance()
        // mergedBitmap and, later, SdkConfig.registerToken must be non-null or the call throws
        // after the observer is already registered; if compression returns no file, the upload is
        // skipped.
        val imageFile = ScanSession.compressImageToFile(mergedBitmap!!, viewModel.context)


        val multipartBody = imageFile?.let { file ->
            ScanSession.getInstance()
            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())

            MultipartBody.Part.createFormData("file", file.name, requestBody)
        }

        multipartBody?.let {
            val registerToken = SdkConfig.registerToken!!
            ScanSession.getInstance()
            viewModel.scanDocumentViewModel.uploadArtifact(
                registerToken,
                SdkConfig.appKey,
                it,
                artifact.value
            )
        }
    }
}
