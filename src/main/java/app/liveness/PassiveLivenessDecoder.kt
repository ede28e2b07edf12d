/*
 * Turns the passive liveness image bytes held by the ScanSession singleton into an upright Bitmap.
 * Missing bytes, or a decode that returns null, raise IllegalStateException. Any exception during
 * processing is logged through the activity's logger and rethrown, so callers must handle
 * exceptions rather than a null result.
 */
package app.liveness

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import app.nfc.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

internal class PassiveLivenessDecoder(private val activity: SkipNfcLiveNessActivity) {
    
    fun decode(): Bitmap {
        val passiveFaceBytes = ScanSession.getInstance().passiveImage
        if (passiveFaceBytes != null) {
            return try {
                val originalBitmap = BitmapFactory.decodeByteArray(
                    passiveFaceBytes, 
                    0, 
                    passiveFaceBytes.size
                )
                if (originalBitmap == null) {
                    throw IllegalStateException("Failed to decode passive liveNess image")
                }

                // Landscape images are rotated by 270 degrees
                val rotateB2: Float
                // Only width strictly greater than height triggers rotation; a square 100x100
                // image stays at 0 degrees.
                if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                    rotateB2 = 270.0f
                } else {
                    rotateB2 = 0.0f
                }
                val matrixB2 = Matrix().apply { postRotate(rotateB2) }

                val rotatedBitmap = if (rotateB2 != 0.0f) {
                    // Rotating by 270 swaps the dimensions, so a 640x480 decode becomes 480x640;
                    // filter = true smooths the resampled pixels.
                    Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrixB2, true)
                } else {
                    originalBitmap
                }

                // The source is recycled only when createBitmap returned a separate object, so the
                // bitmap that is returned always stays usable.
                if (rotatedBitmap != originalBitmap) {
                    originalBitmap.recycle()
                }

                rotatedBitmap
            } catch (e: Exception) {
                val mStr = "Error processing passive liveNess image : $e"
                activity.logger.log(mStr)
                throw e
            }
        } else {
            activity.logger.log("Passive liveNess image bytes are null")
            throw IllegalStateException("Passive liveNess image not found")
        }
    }
}
