/*
 * Reads the active liveness image bytes held by the shared ScanSession singleton, decodes them
 * into a Bitmap and turns landscape images upright before returning them. Missing bytes and
 * undecodable images both end in a log line through the activity's logger and an exception thrown
 * to the caller.
 */
package app.liveness

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.nfc.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ActiveLivenessBitmapLoader(
    private val activity: SkipNfcLiveNessActivity
) {

    suspend fun load(): Bitmap {
        // The bytes come from the ScanSession singleton rather than a parameter, so they must be
        // stored there before load is called.
        val imageArray = ScanSession.getInstance().activeLivenessBytes

        if (imageArray != null) {
            try {
                val bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.size)
                    ?: throw IllegalStateException("Failed to decode active liveNess image")

                val matrix = Matrix()
                // A wider-than-tall image is rotated by 270 degrees, so a 640x480 decode comes
                // back as 480x640; square or portrait images keep angle 0 and are returned as
                // decoded.
                val rotationAngle = if (bitmap.width > bitmap.height) 270f else 0f
                matrix.postRotate(rotationAngle)

                val rotatedBitmap = if (rotationAngle == 0f) {
                    bitmap
                } else {
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    ).also { rotated ->
                        if (rotated != bitmap) {
                            // The source is recycled only when createBitmap produced a separate
                            // object, so the returned bitmap is never recycled.
                            bitmap.recycle()
                        }
                    }
                }

                return rotatedBitmap

            } catch (throwable: Exception) {
                // This catch also receives the IllegalStateException from a failed decode; it logs
                // and rethrows, so callers still see the failure.
                activity.logger.log("Error processing active liveNess image : $throwable")
                throw throwable
            }

        } else {
            activity.logger.log("Active liveNess image bytes are null")
            throw IllegalStateException("Active liveNess image not found")
        }
    }
}
