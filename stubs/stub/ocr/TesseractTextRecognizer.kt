// Stand-in for ML Kit's on-device text recogniser, which cannot run on this JVM host: a Robolectric shadow
// (listed in robolectric.properties) hands out this recogniser, which reads the image with Debian's tesseract
// (package tesseract-ocr, on the PATH) and gives its blocks and lines as ML Kit's Text.
package stub.ocr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TextRecognition::class, isInAndroidSdk = false)
class ShadowTextRecognition {
    companion object {
        @JvmStatic
        @Implementation
        fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = TesseractTextRecognizer()
    }
}

class TesseractTextRecognizer : TextRecognizer {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "tesseract").apply { isDaemon = true } }

    override fun process(image: InputImage): Task<Text> = Tasks.call(worker) { recognize(upright(image)) }
    override fun process(image: MlImage): Task<Text> = Tasks.forException(UnsupportedOperationException("MlImage"))
    override fun process(bitmap: Bitmap, rotation: Int): Task<Text> = process(InputImage.fromBitmap(bitmap, rotation))
    override fun process(image: Image, rotation: Int): Task<Text> = process(InputImage.fromMediaImage(image, rotation))
    override fun process(image: Image, rotation: Int, matrix: Matrix): Task<Text> = process(image, rotation)
    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<Text> =
        process(InputImage.fromByteBuffer(buffer, width, height, rotation, format))
    override fun getDetectorType() = Detector.TYPE_TEXT_RECOGNITION
    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    override fun close() = worker.shutdown()

    /** The image as a bitmap, turned upright by its rotation. */
    private fun upright(image: InputImage): Bitmap {
        val bitmap = image.bitmapInternal ?: image.mediaImage?.let(::decode)
            ?: throw IllegalArgumentException("unsupported image format ${image.format}")
        if (image.rotationDegrees == 0) return bitmap
        val turn = Matrix().apply { postRotate(image.rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, turn, true)
    }

    private fun decode(image: Image): Bitmap {
        val planes = image.planes
        val jpeg = if (image.format == ImageFormat.JPEG) {
            ByteArray(planes[0].buffer.remaining()).also { planes[0].buffer.duplicate().get(it) }
        } else {
            val w = image.width; val h = image.height
            val nv21 = ByteArray(w * h * 3 / 2)
            var i = 0
            for (row in 0 until h) for (col in 0 until w) nv21[i++] = planes[0].buffer.get(row * planes[0].rowStride + col * planes[0].pixelStride)
            for (row in 0 until h / 2) for (col in 0 until w / 2) {
                nv21[i++] = planes[2].buffer.get(row * planes[2].rowStride + col * planes[2].pixelStride)
                nv21[i++] = planes[1].buffer.get(row * planes[1].rowStride + col * planes[1].pixelStride)
            }
            ByteArrayOutputStream().also { YuvImage(nv21, ImageFormat.NV21, w, h, null).compressToJpeg(Rect(0, 0, w, h), 95, it) }.toByteArray()
        }
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
    }

    /** tesseract's words (TSV), grouped into lines and blocks as it numbers them. */
    private fun recognize(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout", "tsv").redirectErrorStream(false).start()
            val rows = process.inputStream.bufferedReader().readLines().drop(1).map { it.split('\t') }
                .filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
            process.waitFor()
            val blocks = rows.groupBy { it[2] }.values.map { blockWords ->
                val lines = blockWords.groupBy { it[3] to it[4] }.values.map { words ->
                    val text = words.joinToString(" ") { it[11] }
                    val box = bounds(words)
                    Text.Line(text, box, corners(box), "und", Matrix(), emptyList<Text.Element>(), 0f, words.map { it[10].toFloat() }.average().toFloat() / 100)
                }
                val box = bounds(blockWords)
                Text.TextBlock(lines.joinToString("\n") { it.text }, box, corners(box), "und", Matrix(), lines)
            }
            return Text(blocks.joinToString("\n") { it.text }, blocks)
        } finally {
            png.delete()
        }
    }

    private fun bounds(words: List<List<String>>) = Rect(
        words.minOf { it[6].toInt() }, words.minOf { it[7].toInt() },
        words.maxOf { it[6].toInt() + it[8].toInt() }, words.maxOf { it[7].toInt() + it[9].toInt() }
    )

    private fun corners(box: Rect) = listOf(
        Point(box.left, box.top), Point(box.right, box.top), Point(box.right, box.bottom), Point(box.left, box.bottom)
    )
}
