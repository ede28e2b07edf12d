/*
 * Handles a CameraX passive liveness capture for LiveNessActivity. A captured frame is turned into
 * a bitmap, JPEG-compressed and stored in the ScanSession singleton as passiveImage. When active
 * liveness is disabled, the same bytes also become liveImage and a success animation ends the
 * flow. Otherwise the camera is restarted after the capture so the active check can follow, and it
 * is also restarted after a capture error. All view work is posted to the UI thread.
 */
package app.liveness

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.nfc.passport.ScanSession
import java.io.ByteArrayOutputStream
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig

class PassiveCaptureCallback(private val activity: LiveNessActivity): ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            activity.logger.log("takePassiveLivenessImage: Image captured successfully")
            // A proxy without an underlying media image is only logged; the finally block still
            // closes it and applies the camera restart rule.
            image.image?.let { mediaImage ->
                val bitmap = activity.imageProxyToBitmap(activity,image)
                // Save passive liveness image into the scan session
                val outputStream = ByteArrayOutputStream()
                // Quality 100 keeps the JPEG as close to the bitmap as the format allows; only the
                // byte array is stored in the session, not the bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                val imageBytes = outputStream.toByteArray()
                ScanSession.getInstance().passiveImage = imageBytes
                activity.logger.log("takePassiveLivenessImage: Passive liveness image stored, size: ${imageBytes.size}")

                // Store the passive image as main image if only passive is enabled
                if(!SdkConfig.isActiveLiveNessEnabled) {
                    ScanSession.getInstance().liveImage = imageBytes
                    activity.logger.log("takePassiveLivenessImage: Set as main liveImage for passive-only config")

                    // Capture callbacks can run off the main thread, so the view changes are
                    // posted to the UI thread.
                    activity.runOnUiThread {
                        // Finish with successful scan animation
                        showScanAnimation(activity)
                    }
                }
            } ?: run {
                activity.logger.log("takePassiveLivenessImage: Media image is null")
            }
            
        } catch (e: Exception) {
            activity.logger.log("takePassiveLivenessImage: Error saving passive liveness image: $e")
        } finally {
            // Releases the captured frame; this runs on the success, null-image and exception
            // paths alike.
            image.close()
            // Skip camera restart only for passive-only path
            if (!SdkConfig.isActiveLiveNessEnabled) {
                activity.logger.log("takePassiveLivenessImage: Passive-only - not restarting camera")
            } else {
                activity.logger.log("takePassiveLivenessImage: Restarting camera for active liveness")
                activity.runOnUiThread {
                    restartCameraAfterCapture(activity)
                }
            }
        }
    }

    override fun onError(exc: ImageCaptureException) {
        activity.logger.log("takePassiveLivenessImage: Error capturing passive liveness image: $exc")
        activity.runOnUiThread {
            restartCameraAfterError(activity)
        }
    }

    private companion object {
        /**
         * Hides the preview and cover layouts, clears two backgrounds, shows the result layout and
         * plays the first animation capped at frame 80; SuccessAnimationListener takes over when
         * it ends.
         */
        private fun showScanAnimation(activity: LiveNessActivity) {
            // Hide preview and show success overlay animation
            activity.binding.layoutThird.visibility = View.INVISIBLE
            activity.binding.layoutFifth.visibility = View.VISIBLE
            activity.binding.coverViews.visibility = View.INVISIBLE
            activity.binding.layoutFourth.setBackgroundColor(Color.TRANSPARENT)
            activity.binding.frameLayout.setBackgroundColor(Color.TRANSPARENT)

            // Play success animation
            activity.binding.animationFirst.playAnimation()
            activity.binding.animationFirst.setMaxFrame(80)

            activity.binding.animationFirst.addAnimatorListener(SuccessAnimationListener(activity))
        }
        
        private fun restartCameraAfterCapture(activity: LiveNessActivity) {
            activity.startCamera()
        }
        
        private fun restartCameraAfterError(activity: LiveNessActivity) {
            activity.startCamera()
        }
    }
}
