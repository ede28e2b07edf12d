/*
 * Uploads the passive liveness bitmap as a PASSIVE_LIVENESS_IMAGE artifact through UploadCoroutine
 * under a time limit, then logs success.
 */
package app.liveness

import android.graphics.Bitmap
import app.nfc.passport.ArtifactType
import kotlinx.coroutines.withTimeout
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class PassiveLivenessUpload(
    private val activity: SkipNfcLiveNessActivity,
    private val bitmap: Bitmap,
) {
    suspend fun run() {
        // After 15,000 ms, withTimeout cancels the upload and throws TimeoutCancellationException.
        // The log below is then skipped, and the caller's awaitAll sees the failure.
        withTimeout(
            15_000L) {
            UploadCoroutine(
                ArtifactType.PASSIVE_LIVENESS_IMAGE,
                activity,
                bitmap,
            ).upload()
        }
        activity.logger.error("Passive liveNess image processed and uploaded")
    }
}
