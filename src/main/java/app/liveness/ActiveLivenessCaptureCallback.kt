package app.liveness

import android.app.Activity.RESULT_CANCELED
import android.graphics.Color
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.nfc.passport.ScanSession
import java.nio.ByteBuffer
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig

/**
     * Callback for active liveness image capture.
     * Stores the image bytes and plays the success animation before the activity finishes.
     */
    class ActiveLivenessCaptureCallback(private val activity: LiveNessActivity) : ImageCapture.OnImageCapturedCallback() {
        /**
         * Every path closes the image in finally, and every failure path finishes the activity
         * with RESULT_CANCELED.
         */
        override fun onCaptureSuccess(image: ImageProxy) {
            try {
                activity.logger.log("takeImage: Active liveness image captured successfully")

                // Convert ImageProxy to byte array immediately
                val mediaImage = image.image
                if (mediaImage == null) {
                    activity.logger.log("takeImage: Media image is null")
                    activity.setResult(RESULT_CANCELED)
                    activity.finish()
                } else {
                    // Only plane 0 is copied, from its position to its limit. For a single-plane
                    // format such as JPEG, that is the whole image.
                    val buffer: ByteBuffer = mediaImage.planes[0].buffer
                    val capacity = buffer.remaining()
                    val bytes = ByteArray(capacity)
                    buffer.get(bytes)

                    // Store active liveness image bytes in ScanSession
                    if (SdkConfig.isActiveLiveNessEnabled) {
                        ScanSession.getInstance().setActiveLiveNessBytes(bytes)
                        activity.logger.log("takeImage: Active liveness image stored, size: $capacity")
                    }
                    ScanSession.getInstance().liveImage = bytes
                    activity.logger.log("takeImage: Set as main liveImage")

                    // Clear the camera view and show success animation
                    activity.cameraProvider?.unbindAll()
                    activity.binding.layoutThird.visibility = View.INVISIBLE
                    activity.binding.layoutFifth.visibility = View.VISIBLE
                    activity.binding.coverViews.visibility = View.INVISIBLE
                    activity.binding.layoutFourth.setBackgroundColor(Color.TRANSPARENT)
                    activity.binding.frameLayout.setBackgroundColor(Color.TRANSPARENT)

                    // The max frame is set after play starts, so playback stops at frame 80. The
                    // listener then finishes the activity when the animation ends.
                    activity.binding.animationFirst.playAnimation()
                    activity.binding.animationFirst.setMaxFrame(80)
                    activity.binding.animationFirst.addAnimatorListener(TakeImageSuccessAnimationListener(activity))
                }
            } catch (e: Exception) {
                activity.logger.log("takeImage: Error saving active liveness image: $e")
                activity.setResult(RESULT_CANCELED)
                activity.finish()
            } finally {
                image.close()
            }
        }

        override fun onError(exc: ImageCaptureException) {
            activity.logger.log("takeImage: Error capturing active liveness image: $exc")
            activity.setResult(RESULT_CANCELED)
            activity.finish()
        }
    }
