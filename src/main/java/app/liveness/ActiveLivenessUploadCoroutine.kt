/*
 * Uploads one active liveness bitmap as an ACTIVE_LIVENESS_IMAGE artifact through UploadCoroutine
 * within 15 seconds, then logs success.
 */
package app.liveness

import android.graphics.Bitmap
import app.nfc.passport.ArtifactType
import kotlinx.coroutines.withTimeout
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ActiveLivenessUploadCoroutine(
    private val activity: SkipNfcLiveNessActivity,
    private val bitmap: Bitmap
) {
    suspend fun execute() {
        // Set timeout for liveNess processing
        val timeout = 15000L
        // If the upload runs past 15000 ms, withTimeout cancels it and throws, so the success log
        // below is never reached.
        withTimeout(timeout) {
            // Process the liveNess image
            UploadCoroutine(
                request = ArtifactType.ACTIVE_LIVENESS_IMAGE,
                activity = activity,
                bitmap
            ).upload()
        }
        activity.logger.log("Active liveNess image processed and uploaded")
    }
}
