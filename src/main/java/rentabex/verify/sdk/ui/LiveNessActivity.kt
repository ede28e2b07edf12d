package rentabex.verify.sdk.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.cardreader.AppPreferences
import app.cardreader.DimensionConverter
import app.cardreader.LayoutStyler
import app.databinding.LivenessScreenBinding
import app.liveness.ActiveLivenessCaptureCallback
import app.liveness.LayoutChangeListener
import app.liveness.LiveNessState
import app.liveness.LiveNessTimer
import app.liveness.PassiveCaptureCallback
import app.liveness.ProcessFrameCoroutine
import face.detection.DetectionResult
import face.detection.FaceDetectionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors

/**
 * The liveness capture, started for a result by SkipNfcLiveNessActivity: the front camera's frames go
 * through the face engine; once the person has started the scan and a face with enough liveness fills
 * the oval, the passive image is taken, then, when active liveness is on, the active one. RESULT_OK
 * when the images are in the scan session, RESULT_CANCELED when the retries ran out or the person left.
 */
class LiveNessActivity : BaseActivity() {
    lateinit var binding: LivenessScreenBinding
    private val dimensionConverter: DimensionConverter by inject()

    lateinit var engineWrappers: FaceDetectionHelper
    var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    /** True once the passive image is taken and the active one is awaited. */
    var activeMode = false
    /**
     * Set while a frame is processed; frames arriving meanwhile are closed unread.
     */
    var analysisBusy = false
    var paused = false
    var scanStarted = false
    /**
     * Starts at 1 for the first attempt; showRetryOption adds one each time the time runs out.
     */
    var retryCount = 1
    val maxRetries = 3
    val maxActions = 1
    var currentAction = LiveNessState.FACE_CHECK
    var timer: LiveNessTimer? = null
    val timeoutMillis = 30_000L
    var result: DetectionResult? = null

    // The cover view's size, and the factors that take a frame's face box to it.
    var coverWidth = 0
    var coverHeight = 0
    var faceScaleX = 1f
    var faceScaleY = 1f
    /**
     * Defaults until the first frame; analyze replaces them with each frame's size.
     */
    var minPreviewWidth = 640
    var minPreviewHeight = 480

    /** Degrees the front camera's frames are turned from upright. */
    var previewOrientation = 270

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LivenessScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        LayoutStyler(this, binding, AppPreferences(this), dimensionConverter).applyStyles()
        engineWrappers = FaceDetectionHelper(assets)
        // With passive liveness off there is no passive image: the capture goes straight to the active one.
        activeMode = !SdkConfig.isPassiveLiveNessEnabled
        binding.coverViews.addOnLayoutChangeListener(LayoutChangeListener(this))
        binding.recordButton.setOnClickListener {
            scanStarted = true
            // Hidden so the scan is not started twice; the retry panel's button shows it again.
            binding.recordButton.visibility = View.INVISIBLE
            binding.animationSecond.playAnimation()
        }
        binding.header.backImage.setOnClickListener { cancel() }
        // System back, like the header's arrow, ends with RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(this) { cancel() }
        startCamera()
    }

    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /** Binds preview, capture and analysis of the front camera to this screen. */
    fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The provider arrives asynchronously; binding runs on the main executor, where
        // bindToLifecycle must be called.
        providerFuture.addListener({
            val provider = providerFuture.get()
            cameraProvider = provider
            val preview = Preview.Builder().build().also { it.surfaceProvider = binding.cameraPreview.surfaceProvider }
            val capture = ImageCapture.Builder().build()
            imageCapture = capture
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            // A single-thread executor, so analyze calls never overlap each other.
            analysis.setAnalyzer(analysisExecutor) { proxy -> analyze(proxy) }
            // Drops any earlier binding, so calling startCamera again does not fail on use cases
            // already bound.
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, capture, analysis)
        }, ContextCompat.getMainExecutor(this))
    }

    // The frame analysed last; one shown behind the retry panel is kept open until the retry.
    private var lastFrame: ImageProxy? = null

    private fun analyze(proxy: ImageProxy) {
        if (analysisBusy || isFinishing) {
            // Every frame must be closed, or CameraX delivers no further ones.
            proxy.close()
            return
        }
        minPreviewWidth = proxy.width
        minPreviewHeight = proxy.height
        // Recorded per frame, replacing the default of 270.
        previewOrientation = proxy.imageInfo.rotationDegrees
        // Copied out before the coroutine, which runs on another thread than the analysis.
        val frame = nv21(proxy)
        // Set before the launch, so frames arriving during processing are dropped until it is
        // cleared.
        analysisBusy = true
        // Not closed here: the proxy goes on with the frame to the coroutine.
        lastFrame = proxy
        lifecycleScope.launch(Dispatchers.Default) { ProcessFrameCoroutine(this@LiveNessActivity, frame, proxy).run() }
    }

    /**
     * True when there is no face, or the face box (in the cover's coordinates) is not inside the
     * cover's oval window: the person is then asked to bring the face into the frame.
     */
    fun checkFaceInBounds(detection: DetectionResult): Boolean {
        // No face counts as out of bounds, so the prompt to bring the face in shows.
        if (!detection.hasFace) return true
        val window = binding.coverViews.window
        val box = Rect(detection.left, detection.top, detection.right, detection.bottom)
        val inside = box.left >= window.left && box.right <= window.right &&
            box.top >= window.top && box.bottom <= window.bottom
        // A face much smaller than the window is too far from the camera.
        val bigEnough = box.width() * 3 >= window.width()
        // True means out of bounds, hence the negation.
        return !(inside && bigEnough)
    }

    /** A live face is in the oval: the passive image is taken. */
    fun handlePassiveLiveness(imageProxy: ImageProxy) {
        // Closed first: the stored image comes from takePicture, not from this frame.
        imageProxy.close()
        // Marked attempted even when capture is not bound yet and the return below is taken.
        ScanSessionHolder.session.passiveLivenessAttempted = true
        val capture = imageCapture ?: return
        // The timer, the step flags and the capture start together on the main thread, where the
        // capture callback also runs.
        runOnUiThread {
            timer?.cancel()
            // With active liveness on, the next frames drive the active step; otherwise the scan
            // ends here.
            if (SdkConfig.isActiveLiveNessEnabled) {
                activeMode = true
                currentAction = LiveNessState.ACTION
                paused = false
            } else {
                currentAction = LiveNessState.DONE
                scanStarted = false
            }
            capture.takePicture(ContextCompat.getMainExecutor(this), PassiveCaptureCallback(this))
        }
    }

    /** The active step: a live face is still in the oval, so the active image is taken. */
    fun processFrame(imageProxy: ImageProxy) {
        imageProxy.close()
        ScanSessionHolder.session.activeLivenessAttempted = true
        val capture = imageCapture ?: return
        runOnUiThread {
            timer?.cancel()
            // Cleared so no further step is taken while the active image is captured.
            scanStarted = false
            currentAction = LiveNessState.DONE
            capture.takePicture(ContextCompat.getMainExecutor(this), ActiveLivenessCaptureCallback(this))
        }
    }

    /** The upright bitmap of a captured image (JPEG) or an analysis frame (YUV). */
    fun imageProxyToBitmap(activity: LiveNessActivity, image: ImageProxy): Bitmap {
        // Images from ImageCapture come as one plane holding the JPEG bytes.
        val bitmap = if (image.format == ImageFormat.JPEG) {
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else {
            val jpeg = ByteArrayOutputStream()
            // Analysis frames are YUV: made NV21, compressed to JPEG at quality 95, then decoded.
            YuvImage(nv21(image), ImageFormat.NV21, image.width, image.height, null)
                .compressToJpeg(Rect(0, 0, image.width, image.height), 95, jpeg)
            BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        }
        val rotation = image.imageInfo.rotationDegrees
        // Unrotated frames return the decoded bitmap itself, without a copy.
        if (rotation == 0) return bitmap
        // Turned by the frame's rotation so the bitmap is upright: 270 turns a 640x480 frame into
        // 480x640.
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** The time ran out: the retry panel, whose button starts the scan again. */
    fun showRetryOption() {
        retryCount++
        scanStarted = false
        paused = false
        // Back to the first step as in onCreate: passive first unless passive liveness is off.
        activeMode = !SdkConfig.isPassiveLiveNessEnabled
        currentAction = LiveNessState.FACE_CHECK
        binding.layoutSecond.visibility = View.VISIBLE
        // Set on each retry; setOnClickListener replaces the previous listener, so one click runs
        // one handler.
        binding.actionCard.setOnClickListener {
            binding.layoutSecond.visibility = View.GONE
            binding.recordButton.visibility = View.VISIBLE
            // Releases the frame kept behind the panel so analysis can deliver new frames.
            lastFrame?.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        // Unbinding stops new frames before the analysis executor shuts down.
        cameraProvider?.unbindAll()
        analysisExecutor.shutdown()
    }

    private companion object ScanSessionHolder {
        /**
         * A getter, so each access fetches ScanSession's instance anew.
         */
        val session get() = app.nfc.passport.ScanSession.getInstance()

        /** The frame's luma and chroma as NV21, whatever the row strides of its planes. */
        fun nv21(image: ImageProxy): ByteArray {
            val width = image.width
            val height = image.height
            // NV21 holds full-size luma plus half as much interleaved chroma: 640x480 gives 307200
            // + 153600 = 460800 bytes.
            val out = ByteArray(width * height * 3 / 2)
            val y = image.planes[0]
            var pos = 0
            for (row in 0 until height) {
                // get(index) is absolute, so the buffer's position is left unchanged.
                val buffer = y.buffer
                // Indexed by row and pixel stride, so padding at row ends is skipped.
                for (col in 0 until width) out[pos++] = buffer.get(row * y.rowStride + col * y.pixelStride)
            }
            // With fewer than three planes the chroma half stays zero.
            if (image.planes.size < 3) return out
            val u = image.planes[1]
            val v = image.planes[2]
            // Chroma is subsampled 2x2: one pair per 2x2 luma block, V before U as NV21 orders it.
            for (row in 0 until height / 2) for (col in 0 until width / 2) {
                out[pos++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
                out[pos++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
            }
            return out
        }
    }
}
