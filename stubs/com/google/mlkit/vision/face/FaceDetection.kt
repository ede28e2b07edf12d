// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry here does
// not serve. It finds the face in a bitmap as the largest area of skin-coloured pixels; its outline is
// that area's edge and its eyes the darkest points of the upper half's left and right parts. An image
// without such an area has no face.
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

object FaceDetection {
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) : java.io.Closeable {
    /**
     * The options are ignored: contours and landmarks are filled even when their mode is NONE,
     * where ML Kit leaves them out.
     */
    fun process(image: InputImage): Task<MutableList<Face>> {
        val bitmap = image.bitmapInternal ?: return Tasks.forResult(mutableListOf())
        return Tasks.forResult(listOfNotNull(findFace(bitmap)).toMutableList())
    }

    override fun close() {}

    private fun isSkin(pixel: Int): Boolean {
        val r = Color.red(pixel); val g = Color.green(pixel); val b = Color.blue(pixel)
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - minOf(g, b) > 15
    }

    private fun findFace(bitmap: Bitmap): Face? {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        var left = w; var top = h; var right = -1; var bottom = -1; var count = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (isSkin(pixels[y * w + x])) {
                count++
                left = minOf(left, x); right = maxOf(right, x)
                top = minOf(top, y); bottom = maxOf(bottom, y)
            }
        }
        if (right < 0 || count * 100 < w * h) return null
        val box = Rect(left, top, right + 1, bottom + 1)
        val outline = mutableListOf<PointF>()
        for (y in top..bottom step maxOf(1, (bottom - top) / 16)) {
            val row = (left..right).filter { isSkin(pixels[y * w + it]) }
            if (row.isNotEmpty()) {
                outline += PointF(row.first().toFloat(), y.toFloat())
                outline += PointF(row.last().toFloat(), y.toFloat())
            }
        }
        val midX = (left + right) / 2
        val eyeBottom = top + (bottom - top) / 2
        fun darkest(fromX: Int, toX: Int): PointF {
            var best = PointF(((fromX + toX) / 2).toFloat(), ((top + eyeBottom) / 2).toFloat())
            var bestLuma = Int.MAX_VALUE
            for (y in top..eyeBottom) for (x in fromX..toX) {
                val p = pixels[y * w + x]
                val luma = Color.red(p) * 3 + Color.green(p) * 6 + Color.blue(p)
                if (luma < bestLuma) { bestLuma = luma; best = PointF(x.toFloat(), y.toFloat()) }
            }
            return best
        }
        val landmarks = mapOf(
            FaceLandmark.LEFT_EYE to FaceLandmark(FaceLandmark.LEFT_EYE, darkest(left, midX)),
            FaceLandmark.RIGHT_EYE to FaceLandmark(FaceLandmark.RIGHT_EYE, darkest(midX, right))
        )
        return Face(box, mapOf(FaceContour.FACE to FaceContour(FaceContour.FACE, outline)), landmarks)
    }
}
