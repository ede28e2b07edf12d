/*
 * Runs face detection on one camera frame, scales the face box from preview to cover-view
 * coordinates, then updates the overlay and hands the frame to passive or active liveness or
 * closes it. The companion functions change timer and view state and are posted to the UI thread
 * by run. analysisBusy stays true while run works and is cleared on each return.
 */
package app.liveness

import android.graphics.Rect
import android.view.View

import androidx.camera.core.ImageProxy

import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

class ProcessFrameCoroutine(
    private val activity: LiveNessActivity,
    private val frameBytes: ByteArray,
    private val imageProxy: ImageProxy
) {
    companion object {
        /**
         * paused acts as a started flag here: the old timer is cancelled, a new one is started,
         * and the flag is set, so later calls do nothing while it stays true.
         */
        fun startCountdown(liveNessActivity: LiveNessActivity) {
            if (!liveNessActivity.paused) {
                liveNessActivity.timer?.cancel()
                liveNessActivity.timer = LiveNessTimer(
                    activity = liveNessActivity,
                    millisInFuture = liveNessActivity.timeoutMillis
                )
                liveNessActivity.timer?.start()
                liveNessActivity.paused = true
            }
        }

        /**
         * Shows the in-progress overlay only after scanning has started, repainting the cover with
         * the theme background colour and pausing the guide animation.
         */
        fun showScanningState(liveNessActivity: LiveNessActivity) {
            if (liveNessActivity.scanStarted){
                liveNessActivity.binding.coverViews.coverColor =
                    SdkConfig.sdkAppTheme.backgroundColorInt
                liveNessActivity.binding.coverViews.invalidate()
                liveNessActivity.binding.textTenth.text = liveNessActivity.getString(R.string.face_scanning)
                liveNessActivity.binding.textFifth.text = liveNessActivity.getString(R.string.face_outside)
                liveNessActivity.binding.cardThird.visibility = View.VISIBLE
                liveNessActivity.binding.textFifth.visibility = View.VISIBLE
                liveNessActivity.binding.textSixth.visibility = View.GONE
                liveNessActivity.binding.animationSecond.pauseAnimation()
            }

        }

        /**
         * Hides the scanning card and texts once scanning has started; the guide animation is made
         * visible again only during FACE_CHECK.
         */
        fun resetPreviewViews(liveNessActivity: LiveNessActivity) {
            if (liveNessActivity.scanStarted) {
                val preview = liveNessActivity.binding.animationSecond
                if (liveNessActivity.currentAction == LiveNessState.FACE_CHECK) {
                    preview.visibility = View.VISIBLE
                }
                liveNessActivity.binding.cardThird.visibility = View.GONE
                liveNessActivity.binding.textFifth.visibility = View.GONE
                liveNessActivity.binding.textSixth.visibility = View.GONE
            }
        }
    }

    suspend fun run() {
        activity.analysisBusy = true

        val engine = activity.engineWrappers
        // The detection result is stored on the activity before its coordinates are rescaled
        // below.
        val scanData =
            engine.detectAndCrop(frameBytes, activity.minPreviewWidth, activity.minPreviewHeight, activity.previewOrientation).also {
                activity.result = it
            }
        scanData.orientation = activity.previewOrientation

        activity.runOnUiThread {
            startCountdown(activity)
        }

        // The axes are crossed: cover width is divided by preview height and cover height by
        // preview width. E.g. a 1080x1920 cover over a 640x480 preview gives faceScaleX = 1080/480
        // = 2.25 and faceScaleY = 1920/640 = 3.0.
        activity.faceScaleX = activity.coverWidth.toFloat() / activity.minPreviewHeight
        activity.faceScaleY = activity.coverHeight.toFloat() / activity.minPreviewWidth

        // Each edge is scaled, truncated by toInt and written back, so checkFaceInBounds sees
        // cover-view coordinates; e.g. left 100 becomes (100 * 2.25).toInt() = 225.
        val faceRect = Rect(
            (scanData.left * activity.faceScaleX).toInt(),
            (scanData.top * activity.faceScaleY).toInt(),
            (scanData.right * activity.faceScaleX).toInt(),
            (scanData.bottom * activity.faceScaleY).toInt()
        )
        scanData.left = faceRect.left
        scanData.top = faceRect.top
        scanData.right = faceRect.right
        scanData.bottom = faceRect.bottom

        // A true result only shows the scanning overlay and closes the frame; liveness handling
        // happens only on the false branch.
        if (activity.checkFaceInBounds(scanData)) {
            activity.runOnUiThread { showScanningState(activity) }

            // Every close in this method is skipped while layoutSecond is visible, leaving that
            // frame open here.
            if (activity.binding.layoutSecond.visibility != View.VISIBLE){
                imageProxy.close()
            }

        } else {

            activity.runOnUiThread { resetPreviewViews(activity) }
            // Confidence must be at least 0.85: a frame at 0.84 is closed without liveness
            // handling, one at 0.85 continues.
            if (scanData.confidence >= 0.85f) {

                if (!activity.scanStarted) {
                    // Close ImageProxy if scanning has not started
                    if (activity.binding.layoutSecond.visibility != View.VISIBLE) {
                        imageProxy.close()
                    }
                } else {
                    // Handle Passive Liveness
                    activity.logger.log("onPreviewFrame: Face detected with confidence ${scanData.confidence}")

                    // Passive handling wins when it is enabled and activeMode is false; the frame
                    // goes to handlePassiveLiveness and this method does not close it.
                    if (SdkConfig.isPassiveLiveNessEnabled && !activity.activeMode) {
                        activity.logger.log("onPreviewFrame: Handling passive liveness")
                        activity.handlePassiveLiveness(imageProxy)
                        activity.analysisBusy = false
                        return
                    }

                    // Handle Active Liveness
                    if (SdkConfig.isActiveLiveNessEnabled && activity.activeMode) {
                        activity.logger.log("onPreviewFrame: Handling active liveness")
                        activity.processFrame(imageProxy)
                        activity.analysisBusy = false
                        return
                    }

                    // Close ImageProxy if neither Passive nor Active is handled
                    activity.logger.log("onPreviewFrame: Unexpected state - closing imageProxy")
                    if (activity.binding.layoutSecond.visibility != View.VISIBLE) {
                        imageProxy.close()
                    }

                }

            } else {
                if (activity.binding.layoutSecond.visibility != View.VISIBLE) {
                    imageProxy.close()
                }
            }

        }

        activity.analysisBusy = false
    }
}
