// Stand-in for the device's camera, which this JVM host does not have. The Robolectric shadows beside this
// file (listed in robolectric.properties) take CameraX's place where it meets the host: the camera provider
// binds use cases here, image analysis gets frames and image capture gets pictures of [StandInCamera.scene],
// the picture that is in front of the lens, given by the caller (a test or the example host).
package stub.camera

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object StandInCamera {
    /** What the lens sees, upright as a person holds the phone; null is darkness. */
    @Volatile
    var scene: Bitmap? = null

    /** Pictures taken so far, for the caller to look at. */
    @Volatile
    var captures = 0

    private val bound = LinkedHashMap<UseCase, Int>()
    internal val analyzers = HashMap<ImageAnalysis, Pair<Executor, ImageAnalysis.Analyzer>>()
    private var frames: Thread? = null

    /** Degrees a lens's frames are turned from upright on a phone held upright: front 270, back 90. */
    private fun sensorRotation(selector: CameraSelector?) =
        if (selector?.lensFacing == CameraSelector.LENS_FACING_FRONT) 270 else 90

    @Synchronized
    fun bind(selector: CameraSelector?, useCases: List<UseCase?>) {
        useCases.filterNotNull().forEach { bound[it] = sensorRotation(selector) }
        if (frames == null) frames = Thread(::deliverFrames, "stand-in camera").apply { isDaemon = true; start() }
    }

    @Synchronized
    fun unbind(useCases: List<UseCase?>) {
        useCases.forEach { bound.remove(it) }
    }

    @Synchronized
    fun unbindAll() = bound.clear()

    @Synchronized
    fun isBound(useCase: UseCase) = useCase in bound

    /**
     * One frame at a time to each bound analysis, the next once the analyser has closed the last (as with
     * CameraX's keep-only-latest strategy, a frame kept open holds the next back) or its analyser is gone.
     */
    private fun deliverFrames() {
        while (true) {
            val targets = synchronized(this) {
                if (bound.isEmpty()) { frames = null; return }
                bound.entries.filter { it.key is ImageAnalysis }.mapNotNull { (useCase, rotation) ->
                    synchronized(analyzers) { analyzers[useCase] }?.let { Triple(useCase, it, rotation) }
                }
            }
            for ((useCase, analyzer, rotation) in targets) {
                val closed = CountDownLatch(1)
                val frame = yuvFrame(sensorImage(rotation), rotation) { closed.countDown() }
                analyzer.first.execute { analyzer.second.analyze(frame) }
                while (!closed.await(50, TimeUnit.MILLISECONDS))
                    if (!isBound(useCase) || synchronized(analyzers) { analyzers[useCase] } !== analyzer) break
            }
            Thread.sleep(30)
        }
    }

    /** A picture of the scene, as the capture use case hands it on: a JPEG image. */
    fun takePicture(useCase: ImageCapture, executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        // An unbound capture still gets a picture, turned 90 degrees, where CameraX reports an
        // error instead.
        val rotation = synchronized(this) { bound[useCase] } ?: 90
        val image = sensorImage(rotation)
        // The quality is always 95, whatever JPEG quality the ImageCapture was built with, where
        // CameraX would use that quality.
        val jpeg = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        captures++
        executor.execute {
            callback.onCaptureSuccess(
                StandInImageProxy(image.width, image.height, ImageFormat.JPEG, rotation,
                    arrayOf(StandInPlane(ByteBuffer.wrap(jpeg.toByteArray()), 0, 0))) {}
            )
        }
    }

    /** The scene as the sensor records it: turned back by the lens's rotation. */
    private fun sensorImage(rotation: Int): Bitmap {
        val upright = scene ?: Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val matrix = Matrix().apply { postRotate(-rotation.toFloat()) }
        return Bitmap.createBitmap(upright, 0, 0, upright.width, upright.height, matrix, true)
    }

    /** The bitmap as a YUV_420_888 frame (BT.601), chroma planes interleaved as NV21. */
    private fun yuvFrame(bitmap: Bitmap, rotation: Int, onClose: () -> Unit): ImageProxy {
        val w = bitmap.width and 1.inv()
        val h = bitmap.height and 1.inv()
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val y = ByteArray(w * h)
        val vu = ByteArray(w * h / 2)
        for (row in 0 until h) for (col in 0 until w) {
            val p = pixels[row * w + col]
            val r = Color.red(p); val g = Color.green(p); val b = Color.blue(p)
            y[row * w + col] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).coerceIn(0, 255).toByte()
            if (row % 2 == 0 && col % 2 == 0) {
                val i = row / 2 * w + col
                vu[i] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
                vu[i + 1] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
            }
        }
        // as a phone's camera lays them out: V and U overlap, each one byte short of the other's end
        return StandInImageProxy(w, h, ImageFormat.YUV_420_888, rotation, arrayOf(
            StandInPlane(ByteBuffer.wrap(y), w, 1),
            StandInPlane(ByteBuffer.wrap(vu, 1, vu.size - 1).slice(), w, 2),
            StandInPlane(ByteBuffer.wrap(vu, 0, vu.size - 1).slice(), w, 2)
        ), onClose)
    }
}

/** A plane of a stand-in frame, for CameraX's proxy and for the media image behind it. */
class StandInPlane(private val data: ByteBuffer, private val rowStride: Int, private val pixelStride: Int) :
    Image.Plane(), ImageProxy.PlaneProxy {
    override fun getRowStride() = rowStride
    override fun getPixelStride() = pixelStride
    override fun getBuffer(): ByteBuffer = data
}

/** A frame or picture of the stand-in camera. */
class StandInImageProxy(
    private val frameWidth: Int,
    private val frameHeight: Int,
    private val frameFormat: Int,
    private val rotation: Int,
    private val planeData: Array<StandInPlane>,
    private val onClose: () -> Unit
) : ImageProxy {
    private var crop = Rect(0, 0, frameWidth, frameHeight)
    private val frameTimestamp = System.nanoTime()

    private val media = object : Image() {
        override fun getFormat(): Int = frameFormat
        override fun getWidth(): Int = frameWidth
        override fun getHeight(): Int = frameHeight
        override fun getTimestamp(): Long = frameTimestamp
        override fun getTransform(): Int = 0
        override fun getScalingMode(): Int = 0
        override fun getPlanes(): Array<Plane> = arrayOf(*planeData)
        override fun close() = this@StandInImageProxy.close()
    }

    private val info = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp(): Long = frameTimestamp
        override fun getRotationDegrees(): Int = rotation
        override fun populateExifData(exifBuilder: ExifData.Builder) {
            exifBuilder.setOrientationDegrees(rotation)
        }
    }

    override fun close() = onClose()
    override fun getCropRect(): Rect = crop
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, frameWidth, frameHeight) }
    override fun getFormat(): Int = frameFormat
    override fun getHeight(): Int = frameHeight
    override fun getWidth(): Int = frameWidth
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(*planeData)
    override fun getImageInfo(): ImageInfo = info
    override fun getImage(): Image = media
}
