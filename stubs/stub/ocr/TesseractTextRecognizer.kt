// Stand-in for ML Kit's on-device text recogniser, which cannot run on this JVM host: a Robolectric shadow
// (listed in robolectric.properties) hands out this recogniser, which reads the image with Debian's tesseract
// (package tesseract-ocr, on the PATH) and gives its blocks and lines as ML Kit's Text.
package stub.ocr

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import com.google.mlkit.vision.interfaces.Detector
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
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

    override fun process(image: InputImage): Task<Text> = Tasks.call(worker) {
        // upright as the scan controller turns camera frames, with ML Kit's own converter
        recognize(ImageConvertUtils.getInstance().convertToUpRightBitmap(image))
    }
    /**
     * MlImage input always fails here, where ML Kit recognises text in it.
     */
    override fun process(image: MlImage): Task<Text> = Tasks.forException(UnsupportedOperationException("MlImage"))
    override fun process(bitmap: Bitmap, rotation: Int): Task<Text> = process(InputImage.fromBitmap(bitmap, rotation))
    override fun process(image: Image, rotation: Int): Task<Text> = process(InputImage.fromMediaImage(image, rotation))
    override fun process(image: Image, rotation: Int, matrix: Matrix): Task<Text> = process(image, rotation)
    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<Text> =
        process(InputImage.fromByteBuffer(buffer, width, height, rotation, format))
    override fun getDetectorType() = Detector.TYPE_TEXT_RECOGNITION
    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    override fun close() = worker.shutdown()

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
                    // Lines carry no elements and a fixed "und" language, where ML Kit gives each
                    // line's words as elements.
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
