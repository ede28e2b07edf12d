package app.cardreader

import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import kotlin.math.abs
import kotlin.math.max

object FaceCropper {
    private const val TAG = "FaceDetectionUtil"

    /**
     * Detects faces in a bitmap and returns cropped face image with padding
     *
     * @param idCardBitmap The bitmap containing potential faces (typically an ID card)
     * @param onComplete Callback with the cropped face bitmap or null if no face detected
     */
    fun detectAndCropFace(
        idCardBitmap: Bitmap,
        onComplete: (Bitmap?) -> Unit
    ) {
        try {
            // Configure high-accuracy face detector
            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .build()

            val detector = FaceDetection.getClient(options)
            // A rotation of 0 means the bitmap is processed in its current orientation, so a
            // rotated card is detected as is.
            val image = InputImage.fromBitmap(idCardBitmap, 0)

            detector.process(image)
                .addOnSuccessListener { faces ->

                    cropLargestFace(idCardBitmap,onComplete,faces)

                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Face detection failed", e)
                    onComplete(null)
                }
                .addOnCompleteListener {
                    // Close the detector once processing finishes
                    detector.close()
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing face detector", e)
            // Every failure path reports null through onComplete, so the caller always gets
            // exactly one callback.
            onComplete(null)
        }
    }

    /**
     * Picks a face from the detection results, applies the eye/edge distance check
     * and crops it with padding from the source bitmap.
     */
    private fun cropLargestFace(idCardBitmap: Bitmap, onComplete: (Bitmap?) -> Unit,
                                faces: MutableList<Face>) {
        if (faces.isNotEmpty()) {
            try {
                Log.d(
                    TAG,
                    "Detected ${faces.size} faces in ${idCardBitmap.width}x${idCardBitmap.height} image"
                )
                var selectedFace =
                    faces[0] // Default to first face
                // The largest face is chosen only when exactly two are detected; with three or
                // more, the first result is used as is.
                if (faces.size == 2) {
                    Log.d(TAG, "Found 2 faces, selecting the largest one")

                    // Log information about both faces
                    selectedFace = faces.maxByOrNull { face ->
                        val area = face.boundingBox.width() * face.boundingBox.height()
                        Log.d(TAG, "Face area: $area, bounds: ${face.boundingBox}")
                        area
                    } ?: run {
                        Log.w(TAG, "No valid face found, using fallback")
                        faces[0] // Fallback to first face if no valid face found
                    }

                }

                val contours = selectedFace.getContour(FaceContour.FACE)?.points ?: emptyList()

                val leftEyeLandmark = selectedFace.getLandmark(FaceLandmark.LEFT_EYE)?.position
                val rightEyeLandmark =
                    selectedFace.getLandmark(FaceLandmark.RIGHT_EYE)?.position

                 Log.d("TAG", "cropFaceFromIDCard:face ${contours.size}")

                // The eye-to-edge check runs only when both eye landmarks are present and the face
                // contour has more than 10 points; otherwise the face goes straight to cropping.
                if (leftEyeLandmark != null && rightEyeLandmark != null && contours.size > 10) {
                    val leftX = contours.minByOrNull { it.x }?.x ?: 0f
                    val rightX = contours.maxByOrNull { it.x }?.x ?: 0f

                    // Each distance runs from an eye to the nearest horizontal extreme of the
                    // contour, e.g. left eye at x=120 and leftmost contour at x=80 gives 40.
                    val leftDist = leftEyeLandmark.x - leftX
                    val rightDist = rightX - rightEyeLandmark.x

                    val symmetryScore = Math.abs(leftDist-rightDist)
                    Log.d("TAG", "cropFaceFromIDCard:symetric ${contours.size}   $symmetryScore")

                    // A face is rejected when the two distances differ by 3 px or more, e.g. 40 and
                    // 42 give a score of 2 and pass, while 40 and 50 give 10 and are rejected.
                    val rejectFace = symmetryScore >= 3f

                    // Reject the face when the eye-to-edge distances differ by 3 px or more
                    if (rejectFace) {
                        Log.d("TAG", "cropFaceFromIDCard:symetric1 $symmetryScore")
                        Log.w(TAG, "Face rejected due to asymmetry (possible obstruction on one side)")
                        onComplete(null)
                        return
                    }
                }

                val boundingBox = selectedFace.boundingBox
                Log.d(TAG, "Selected face bounds: $boundingBox")

                // Calculate face ratio for logging
                val faceArea = boundingBox.width() * boundingBox.height()
                val imageArea = idCardBitmap.width * idCardBitmap.height
                val faceRatio = faceArea.toFloat() / imageArea
                Log.d(
                    TAG,
                    "Face size ratio: ${
                        String.format(
                            "%.4f",
                            faceRatio
                        )
                    } (${boundingBox.width()}x${boundingBox.height()})"
                )
                val paddingPx = 15

                // Create percentage-based padding
                val paddingPercentage = .2f // 20%

                // Padding is 20% of the box size, but never less than 15 px, e.g. a width of 200
                // gives 40 px and a width of 50 gives 15 px.
                val horizontalPadding = max(
                    (boundingBox.width() * paddingPercentage).toInt(), paddingPx
                ) // Minimum 15px
                val verticalPadding = max(
                    (boundingBox.height() * paddingPercentage).toInt(),
                    paddingPx
                ) // Minimum 15px

                // Log padding sizes for verification
                Log.d(
                    TAG,
                    "Padding: ${horizontalPadding}x${verticalPadding} pixels " +
                            "(${String.format("%.1f", horizontalPadding.toFloat() / boundingBox.width() * 100)}% x " +
                            "${String.format("%.1f", verticalPadding.toFloat() / boundingBox.height() * 100)}%)"
                )

                // Ensure we have valid bounds before cropping
                if (boundingBox.width() <= 0 || boundingBox.height() <= 0) {
                    Log.w(TAG, "Invalid face bounds detected")
                    onComplete(null)
                    return
                }

                // Calculate padded coordinates with boundary checks
                val left = boundingBox.left - horizontalPadding
                val top = boundingBox.top - verticalPadding
                val right = boundingBox.right + horizontalPadding
                val bottom = boundingBox.bottom + verticalPadding

                // Constrain to valid image dimensions
                val safeLeft = left.coerceAtLeast(0)
                val safeTop = top.coerceAtLeast(0)
                val safeRight = right.coerceAtMost(idCardBitmap.width)
                val safeBottom = bottom.coerceAtMost(idCardBitmap.height)

                // Check if face is near any edge and log which edges are affected
                val leftEdgeIssue = left < 0
                val topEdgeIssue = top < 0
                val rightEdgeIssue = right > idCardBitmap.width
                val bottomEdgeIssue = bottom > idCardBitmap.height

                if (leftEdgeIssue) Log.w(
                    TAG,
                    "Face near LEFT edge! Lost ${abs(left)} pixels of left padding"
                )
                if (topEdgeIssue) Log.w(
                    TAG,
                    "Face near TOP edge! Lost ${abs(top)} pixels of top padding"
                )
                if (rightEdgeIssue) Log.w(
                    TAG,
                    "Face near RIGHT edge! Lost ${right - idCardBitmap.width} pixels of right padding"
                )
                if (bottomEdgeIssue) Log.w(
                    TAG,
                    "Face near BOTTOM edge! Lost ${bottom - idCardBitmap.height} pixels of bottom padding"
                )

                // Calculate actual padding achieved after constraints
                val actualLeftPadding = boundingBox.left - safeLeft
                val actualTopPadding = boundingBox.top - safeTop
                val actualRightPadding = safeRight - boundingBox.right
                val actualBottomPadding = safeBottom - boundingBox.bottom

                Log.d(
                    TAG,
                    "Actual margins: L:$actualLeftPadding T:$actualTopPadding " +
                            "R:$actualRightPadding B:$actualBottomPadding"
                )

                // Check for potential half-face cropping by verifying actual margins
                val minimumMargin = 5 // pixels

                // Thin margins are only logged; the crop still goes ahead.
                val hasInsufficientMargins = actualLeftPadding < minimumMargin ||
                        actualTopPadding < minimumMargin ||
                        actualRightPadding < minimumMargin ||
                        actualBottomPadding < minimumMargin

                if (hasInsufficientMargins) {
                    Log.w(
                        TAG,
                        "POTENTIAL HALF-FACE RISK: Insufficient margins detected!"
                    )
                }

                // Ensure final crop dimensions are valid
                if (safeRight <= safeLeft || safeBottom <= safeTop) {
                    Log.e(TAG, "Invalid crop dimensions after boundary adjustment")
                    onComplete(null)
                    return
                }

                // Create the cropped bitmap with safe dimensions
                val width = safeRight - safeLeft
                val height = safeBottom - safeTop
                val croppedBitmap = Bitmap.createBitmap(
                    idCardBitmap,
                    safeLeft,
                    safeTop,
                    width,
                    height
                )

                Log.d(
                    TAG,
                    "Successfully cropped face: ${width}x${height} from ${idCardBitmap.width}x${idCardBitmap.height}"
                )
                onComplete(croppedBitmap)

            } catch (e: Exception) {
                Log.e(TAG, "Error processing face detection results", e)
                onComplete(null)
            }

        } else {
            Log.w(TAG, "No faces detected in the image")
            onComplete(null)
        }
    }
}
