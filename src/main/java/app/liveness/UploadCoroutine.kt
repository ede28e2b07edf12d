/*
 * Suspends the caller until the artifact upload reports a result. It creates a ResultObserver tied
 * to the continuation, starts UploadArtifactCoroutine on the main dispatcher and registers a
 * CancellationHandler, so cancelling the caller runs the observer cleanup.
 */
package app.liveness

import android.graphics.Bitmap
import app.nfc.passport.ArtifactType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class UploadCoroutine(
     private val request: ArtifactType,
     private val activity: SkipNfcLiveNessActivity,
     private val bitmap: Bitmap
 ) {
     suspend fun upload() {
         suspendCancellableCoroutine<Unit> { continuation ->
             val done = Ref.BooleanRef()
             val resultObserver =
                 ResultObserver(request, activity, done, continuation)

             CoroutineScope(Dispatchers.Main).launch {
                 UploadArtifactCoroutine( activity, resultObserver, bitmap, request).run()
             }
             continuation.invokeOnCancellation (CancellationHandler(activity, resultObserver))
         }
     }
 }
