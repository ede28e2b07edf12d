package face.detection

import android.content.res.AssetManager
import android.util.Log
import rentabex.mv.engine.FaceDetectors
import rentabex.mv.engine.Lives

/**
 * Helper class for detecting faces in an image buffer and scoring their liveness.
 */
class FaceDetectionHelper(assetManager: AssetManager) {

    /**
     * Instance of FaceDetectors for detecting faces in the image buffer.
     */
    val faceDetectors = FaceDetectors()

    /**
     * Instance of Lives for calculating live-scores of the detected faces.
     */
    val lives = Lives()

    /**
     * Detects faces in the given image buffer, calculates the live-score of the first one,
     * and returns it as a DetectionResult.
     */
    fun detectAndCrop(yuv: ByteArray, w: Int, h: Int, orientation: Int): DetectionResult {
        // Detect the face in the image buffer
        val box = faceDetectors.detect(yuv, w, h, orientation)

        // Logs the whole detector output, which may hold several boxes even though only the first
        // is scored.
        Log.d("TAG", "detectAndCropFace:box $box")

        // If no faces were detected, return an empty result
        if (box.isEmpty()) return DetectionResult()

        // Record the current time
        val t1 = System.currentTimeMillis()

        // Take the first detected face
        val bx = box[0]

        // Calculate the live-score of the detected face
        bx.confidence = lives.detect(yuv, w, h, orientation, bx)

        // Record the current time and calculate the elapsed time
        val t2 = System.currentTimeMillis()

        // Create a new DetectionResult with the face details and elapsed time
        return DetectionResult(bx, t2 - t1)
    }
}
