package rentabex.verify.sdk.utils

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Light figures of a document frame: [0] mean brightness (0..255), [1] the share of dark (under-lit)
 * pixels, [2] the share of saturated (glare) pixels, [3] sharpness as the variance of the Laplacian
 * of the luma.
 */
object LightDetector {
    fun analyzeImageLight(bitmap: Bitmap): DoubleArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val luma = DoubleArray(w * h) { i ->
            val p = pixels[i]
            // BT.601 luma weights; with 8-bit channels the result lies in 0..255.
            0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)
        }
        val mean = luma.average()
        // Under 50 counts as dark, over 250 as glare; both are shares from 0 to 1.
        val dark = luma.count { it < 50 }.toDouble() / luma.size
        val glare = luma.count { it > 250 }.toDouble() / luma.size
        var sum = 0.0
        var sumSq = 0.0
        var n = 0
        // Skips the one-pixel border, where the 4-neighbour Laplacian lacks neighbours.
        for (y in 1 until h - 1) for (x in 1 until w - 1) {
            val i = y * w + x
            val laplacian = luma[i - 1] + luma[i + 1] + luma[i - w] + luma[i + w] - 4 * luma[i]
            sum += laplacian; sumSq += laplacian * laplacian; n++
        }
        // Variance as mean of squares minus squared mean; 0 when a side is under 3 pixels.
        val sharpness = if (n == 0) 0.0 else sumSq / n - (sum / n) * (sum / n)
        return doubleArrayOf(mean, dark, glare, sharpness)
    }
}
