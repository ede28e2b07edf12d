package app.cardreader

import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import app.nfc.passport.MessageLogger
import eightbitlab.com.blurview.BlurTarget
import eightbitlab.com.blurview.BlurView

/** Freezes the last camera frame behind a blur while a scan failure is shown, and brings the preview back. */
internal object BlurHelper {
    /** Copies the preview's current frame into [imageView]; false when the preview has none. */
    fun captureLastFrame(preview: PreviewView, imageView: ImageView, blurView: BlurView, target: BlurTarget, logger: MessageLogger): Boolean {
        // PreviewView gives null before a frame is shown. The image view is then left as it was.
        val frame = preview.bitmap ?: return false.also { logger.log("No preview frame to keep") }
        imageView.setImageBitmap(frame)
        blurView.setupWith(target).setBlurRadius(16f)
        return true
    }

    fun showBlurredLastFrame(preview: PreviewView, imageView: ImageView, blurView: BlurView, logger: MessageLogger) {
        imageView.visibility = View.VISIBLE
        blurView.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the preview's place in the layout.
        preview.visibility = View.INVISIBLE
        logger.log("Showing the blurred last frame")
    }

    fun hideLastFrame(preview: PreviewView, imageView: ImageView, blurView: BlurView, logger: MessageLogger) {
        preview.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        blurView.visibility = View.GONE
        // Drops the frozen bitmap once it is hidden.
        imageView.setImageDrawable(null)
        logger.log("Back to the live preview")
    }
}
