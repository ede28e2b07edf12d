// Stand-in for the platform's native YUV-to-JPEG encoder, which the JVM host lacks (there YuvImage.compressToJpeg
// only answers false): a Robolectric shadow (robolectric.properties lists it) that turns the NV21 frame into
// colours (BT.601) and encodes the cropped area with the bitmap JPEG encoder. Camera frames go through it.
package stub.camera

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(YuvImage::class)
class ShadowYuvImage {
    @field:RealObject
    private lateinit var realImage: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        // Only NV21 is taken, where the platform also encodes YUY2, and the platform's check that
        // the rectangle lies inside the image is skipped.
        if (realImage.yuvFormat != ImageFormat.NV21) return false
        val yuv = realImage.yuvData
        val rowStride = realImage.strides?.getOrNull(0) ?: realImage.width
        val chromaStart = rowStride * realImage.height
        val pixels = IntArray(rectangle.width() * rectangle.height())
        var i = 0
        for (row in rectangle.top until rectangle.bottom) for (col in rectangle.left until rectangle.right) {
            val y = (yuv[row * rowStride + col].toInt() and 0xFF) - 16
            val c = chromaStart + row / 2 * rowStride + col / 2 * 2
            val v = (yuv[c].toInt() and 0xFF) - 128
            val u = (yuv[c + 1].toInt() and 0xFF) - 128
            val r = (298 * y + 409 * v + 128 shr 8).coerceIn(0, 255)
            val g = (298 * y - 100 * u - 208 * v + 128 shr 8).coerceIn(0, 255)
            val b = (298 * y + 516 * u + 128 shr 8).coerceIn(0, 255)
            pixels[i++] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        }
        val bitmap = Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
