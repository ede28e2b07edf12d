/*
 * Connects the scan result LiveData to a suspended coroutine. A FileKeyResult for the requested
 * artifact resumes the coroutine normally, and an Error resumes it with an exception. The done
 * flag is shared with the code that created the continuation, and it keeps the resume from
 * happening more than once.
 */
package app.liveness

import androidx.lifecycle.Observer
import app.nfc.passport.ArtifactType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

 class ResultObserver(
     private val request: ArtifactType,
     private val activity: SkipNfcLiveNessActivity,
     private val done: Ref.BooleanRef,
     private val continuation: CancellableContinuation<Unit>
 ) : Observer<ScanDocumentResult?> {
     override fun onChanged(t: ScanDocumentResult?) {
         handleResult(t)
     }

     private fun handleResult(result: ScanDocumentResult?) {
         when (result) {
             is ScanDocumentResult.FileKeyResult -> {
                 // Results for other artifact types are ignored and the observer stays registered,
                 // so it keeps waiting.
                 if (result.artifactType == request.value) {
                     activity.logger.d("Upload completed for ${request.value} with fileKey: ${result.fileKey}")
                     // The observer is removed before resuming, so later emissions no longer reach
                     // this observer.
                     activity.viewModelProvider.value.scanDocumentViewModel.resultLiveData.removeObserver(
                         this
                     )
                     // The continuation may only be resumed once
                     if (!done.element) {
                         done.element = true
                         continuation.resume(Unit)
                     }
                 }
             }
             is ScanDocumentResult.Error -> {
                 // Errors are not filtered by artifact type, so an error from any upload ends this
                 // wait.
                 activity.logger.e("Upload failed for ${request.value}: ${result.message}")
                 activity.viewModelProvider.value.scanDocumentViewModel.resultLiveData.removeObserver(
                     this
                 )
                 if (!done.element) {
                     done.element = true
                     // The caller sees this exception thrown from its suspended call, with the
                     // server message wrapped into a generic Exception.
                     continuation.resumeWithException(Exception("Upload failed: ${result.message}"))
                 }
             }
             else -> {}
         }
     }

 }
