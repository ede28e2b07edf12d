// Stand-in for the maker's native liveness scorer (libengine.so), which cannot be had here. It scores a
// face by the detail in its box: a real face under the camera has texture, a flat picture or a blank
// area has little, so the score is the luma's spread inside the box, scaled to 0..1.
package rentabex.mv.engine

import engine.EngineLoader
import kotlin.math.sqrt

class Lives : EngineLoader() {
    /** The liveness score (0..1) of [box], given in the frame turned upright by [orientation] degrees. */
    fun detect(yuv: ByteArray, w: Int, h: Int, orientation: Int, box: FaceBoxes): Float {
        val turn = (orientation % 360 + 360) % 360
        var sum = 0.0
        var sumSq = 0.0
        var n = 0
        for (y in box.top until box.bottom step 2) for (x in box.left until box.right step 2) {
            // back from upright coordinates to the frame's own
            val fx = when (turn) { 90 -> y; 180 -> w - 1 - x; 270 -> w - 1 - y; else -> x }
            val fy = when (turn) { 90 -> h - 1 - x; 180 -> h - 1 - y; 270 -> x; else -> y }
            if (fx !in 0 until w || fy !in 0 until h) continue
            val v = FaceDetectors.luma(yuv, w, fx, fy)
            sum += v; sumSq += v * v; n++
        }
        if (n == 0) return 0f
        val mean = sum / n
        val std = sqrt((sumSq / n - mean * mean).coerceAtLeast(0.0))
        return (std / 50.0).coerceIn(0.0, 1.0).toFloat()
    }
}
