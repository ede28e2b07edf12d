// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry here does
// not serve: a found face, its box, outline and eyes.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect

/**
 * Unlike ML Kit's Face, there are no head angles, classifications or tracking id.
 */
class Face(val boundingBox: Rect, private val contours: Map<Int, FaceContour>, private val landmarks: Map<Int, FaceLandmark>) {
    fun getContour(type: Int): FaceContour? = contours[type]
    fun getLandmark(type: Int): FaceLandmark? = landmarks[type]
}

class FaceContour(val faceContourType: Int, val points: List<PointF>) {
    companion object {
        const val FACE = 1
    }
}

class FaceLandmark(val landmarkType: Int, val position: PointF) {
    companion object {
        const val LEFT_EYE = 4
        const val RIGHT_EYE = 10
    }
}
