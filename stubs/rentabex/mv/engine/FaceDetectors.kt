// Stand-in for the maker's native face engine (libengine.so), which cannot be had here. It finds the
// face as the region of the frame's luma plane that stands out from the background: a frame with no
// such region (an empty or uniform frame) has no face.
package rentabex.mv.engine

import engine.EngineLoader
import kotlin.math.abs
import kotlin.math.sqrt

class FaceDetectors : EngineLoader() {
    /** Faces in an NV21 frame of w x h, boxes given in the frame turned upright by [orientation] degrees. */
    fun detect(yuv: ByteArray, w: Int, h: Int, orientation: Int): List<FaceBoxes> {
        val step = 4
        var sum = 0.0
        var sumSq = 0.0
        var n = 0
        for (y in 0 until h step step) for (x in 0 until w step step) {
            val v = luma(yuv, w, x, y)
            sum += v; sumSq += v * v; n++
        }
        if (n == 0) return emptyList()
        val mean = sum / n
        val std = sqrt((sumSq / n - mean * mean).coerceAtLeast(0.0))
        if (std < 8) return emptyList()
        var minX = w; var minY = h; var maxX = -1; var maxY = -1; var count = 0
        for (y in 0 until h step step) for (x in 0 until w step step) {
            if (abs(luma(yuv, w, x, y) - mean) > std) {
                count++
                if (x < minX) minX = x
                if (y < minY) minY = y
                if (x > maxX) maxX = x
                if (y > maxY) maxY = y
            }
        }
        val area = (maxX - minX + 1).toLong() * (maxY - minY + 1)
        if (maxX < 0 || count * step * step < w.toLong() * h / 50 || area * 10 > w.toLong() * h * 9) return emptyList()
        return listOf(rotate(FaceBoxes(minX, minY, maxX + step, maxY + step), w, h, orientation))
    }

    private fun rotate(box: FaceBoxes, w: Int, h: Int, orientation: Int): FaceBoxes = when ((orientation % 360 + 360) % 360) {
        90 -> FaceBoxes(h - box.bottom, box.left, h - box.top, box.right)
        180 -> FaceBoxes(w - box.right, h - box.bottom, w - box.left, h - box.top)
        270 -> FaceBoxes(box.top, w - box.right, box.bottom, w - box.left)
        else -> box
    }

    companion object {
        internal fun luma(yuv: ByteArray, w: Int, x: Int, y: Int): Double = (yuv[y * w + x].toInt() and 0xFF).toDouble()
    }
}
