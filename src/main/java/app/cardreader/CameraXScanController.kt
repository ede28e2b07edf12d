/*
 * Runs a card and passport scanning screen on CameraX. It binds preview, capture and analysis use
 * cases to the activity, then sends each analysis frame down one path chosen by document type,
 * side and barcode layout. A frame can go to ZXing decoding of a grayscale crop, to face cropping,
 * or to light, glare and blur checks followed by text recognition in the view model. The steps
 * share state through bitmapImage, croppedBitmap, the crop fields and latestProxy, so
 * computeCropRegion must run after bitmapImage is set and before any step reads croppedBitmap.
 * Screen state goes through cameraXLiveData, and a countdown timer with the retry counter drives
 * the failure display.
 */
package app.cardreader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.nfc.NfcAdapter
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.auth2.SaveBackImageAction
import app.auth2.SaveFrontImageAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import app.nfc.passport.ArtifactType
import app.nfc.passport.MessageLogger
import app.nfc.passport.ScanSession
import app.databinding.ScanScreenBinding
import app.cardreader.DimensionConverter
import app.cardreader.AppPreferences
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.utils.LightDetector
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.BuildConfig
import rentabex.verify.sdkNew.R
import app.auth2.OcrViewModel

/**
 * analysisEnabled is read on every frame: when it is false, each frame is closed at once and none
 * of the detection paths run.
 */
class CameraXScanController(
    val activity: CameraXLiveActivity,
    val binding: ScanScreenBinding,
    val textSizeConverter: DimensionConverter,
    val storage: AppPreferences,
    val analysisEnabled: Boolean,
    val logger: MessageLogger,
) : SurfaceHolder.Callback, CompoundButton.OnCheckedChangeListener {

    /**
     * Synchronized lazy, because it is first read from either the UI thread or the analyzer
     * executor; the first access resolves the view model through Koin against the activity.
     */
    val viewModel: Lazy<OcrViewModel> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { activity.getViewModel<OcrViewModel>() }

    /**
     * Set in cameraConfiguration; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var holder: SurfaceHolder

    /**
     * Stays null until the provider live data emits in openCamera; bindCamera and
     * bindImageAnalysis return early while it is null.
     */
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * The analysis use case currently bound, kept so that the next bind can unbind it first and
     * onBarcodeDetected can clear its analyzer.
     */
    var imageAnalysis: ImageAnalysis? = null

    /**
     * One thread, so analyzer calls run one at a time and in order, and the fields below are
     * written from it without overlapping frames.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Rebuilt on every bindCamera with the display rotation at that moment, then passed again when
     * analysis is bound.
     */
    var imageCapture: ImageCapture? = null
    /**
     * The full frame turned upright; every crop below is cut from it.
     */
    lateinit var bitmapImage: Bitmap
    /**
     * The working crop that the barcode, face and text steps read and narrow further; reading
     * either bitmap before the first converted frame throws.
     */
    lateinit var croppedBitmap: Bitmap

    /**
     * The frame held open while an asynchronous step runs. With the keep-only-latest strategy
     * CameraX delivers no new frame until this one is closed, so closing it is what resumes
     * scanning (retry tap, getBack, failed face crop).
     */
    var latestProxy: ImageProxy? = null

    var timer: CountDownTimer? = null

    var preview: Preview? = null
    /**
     * Length of one scan attempt before onScanTimeout handling applies.
     */
    val timeoutMillis = 15000L
    /**
     * Divides the frame height to place the crop centre, e.g. 1920 / 1.8 ≈ 1066.7; the overlay
     * drawer gets the same value so the drawn frame matches the crop.
     */
    val documentScale = 1.8
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    var cameraSelector: CameraSelector? = null
    /**
     * Crop geometry written by computeCropRegion on each converted frame; cropRight is an edge
     * coordinate, not a width.
     */
    var cropHeight = 0
    var cropX = 0
    var cropRight = 0
    var cropY = 0
    var cropSize = 0
    /**
     * Attempt counter: setupViews sets it to 1, onFrontCaptured to 0, and each retry tap adds 1.
     */
    var retry = 1
    /**
     * The retry label shows totalRetries - retry, e.g. 3 - 1 = 2 remaining.
     */
    val totalRetries = 3
    /**
     * While true, startTimer only cancels the running timer and starts no new one.
     */
    var isTimerPaused = false
    /**
     * Registered during construction because AndroidX only allows registerForActivityResult before
     * the activity reaches STARTED, so this controller has to be created early in the activity's
     * life.
     */
    val nfcSettingsLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d("TAG", "resultcode: " + result.resultCode)
        // Returning OK starts the same camera, listener and timer sequence as checkNfcEnabled
        // does.
        if (result.resultCode == Activity.RESULT_OK) {
            logger.log("start camera..")

            openCamera()
            setClickListeners()
            startTimer()
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            checkNfcEnabled()
        }
    }

    /**
     * Set only in processMrzFrame when a front barcode is accepted; once true, later barcodes
     * decoded there are ignored and their frames closed.
     */
    var isBarcodeDetected = false

    // The names the activity, the retry timer and the listeners use.
    var mLatest: ImageProxy? by ::latestProxy
    /**
     * Delegating to the property reference makes reads and writes go straight to isTimerPaused.
     * The JVM names keep the setter from clashing with isTimerPaused's own setTimerPaused
     * accessor.
     */
    @set:JvmName("setTimerPausedFlag")
    @get:JvmName("getTimerPausedFlag")
    var timerPaused: Boolean by ::isTimerPaused
    /**
     * Reads and writes retry itself.
     */
    var retryCount: Int by ::retry
    /**
     * Read-only view of totalRetries.
     */
    val maxRetries get() = totalRetries

    /**
     * Same as setupViews.
     */
    fun setupScanScreen() = setupViews()

    /**
     * Same as onPassportCaptured.
     */
    fun saveCroppedImage() = onPassportCaptured()

    /**
     * Same as getBack.
     */
    fun onAnimationEnd() = getBack()

    /** Scans the side again, as the retry card does. */
    fun onScanToggle() = binding.cardMain.performClick()

    /** Splits [text] at its first line break and gives each part its own absolute size. */
    fun buildSizedText(text: String, firstSize: Float, secondSize: Float): SpannableString {
        // Sizes are truncated to whole pixels, since AbsoluteSizeSpan takes an int in pixels.
        val spannable = SpannableString(text)
        val lineBreak = text.indexOf('\n')
        // For "Done\nTap" the first span covers indices 0 to 4 and the second 5 to 8; the line
        // break itself gets no span.
        if (lineBreak != -1) {
            spannable.setSpan(AbsoluteSizeSpan(firstSize.toInt()), 0, lineBreak, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                AbsoluteSizeSpan(secondSize.toInt()), lineBreak + 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }
        // Without a line break the whole text takes firstSize and secondSize is unused.
        spannable.setSpan(AbsoluteSizeSpan(firstSize.toInt()), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Picks the failure message: the passport message wins whatever the side, then the ID front
     * message when the front is shown and no face has been captured yet, otherwise the ID back
     * message.
     */
    fun showIncompleteError() {
        // A missing document type becomes an empty string, which matches no type and so leads to
        // one of the ID messages.
        val documentType = viewModel.value.cameraXLiveData.documentType.value ?: ""
        val isFrontPending = viewModel.value.cameraXLiveData.isFrontSide.value == true &&
                AppSingleton.getInstance().faceBitmap == null
        val message = if (documentType.equals(activity.getString(R.string.e_passport), ignoreCase = true)) {
            activity.getString(R.string.scan_not_completed_error_passport)
        } else if (isFrontPending) {
            activity.getString(R.string.scan_not_completed_error_id_front)
        } else {
            activity.getString(R.string.scan_not_completed_error_id_back)
        }
        binding.textScanError.text = buildSizedText(
            message!!, textSizeConverter.toTextSize(20)
                .toFloat(), textSizeConverter.toTextSize(17).toFloat()
        )
    }

    /**
     * Prepares the overlay surface, the camera selector and the retry label; it must run before
     * any bind, because the binds dereference cameraSelector with !!.
     */
    fun cameraConfiguration() {
        binding.layoutThird.setBackgroundColor(0)
        binding.layoutStatus.setPadding(textSizeConverter.toPixels(6), 0, 0, 0)
        // Puts the overlay surface above the preview's surface, and the transparent format lets
        // the camera image show through wherever nothing is drawn.
        binding.overlaySurface.setZOrderMediaOverlay(true)
        holder = binding.overlaySurface.holder
        holder.setFormat(PixelFormat.TRANSPARENT)
        // Registering this controller is what makes surfaceCreated draw the overlay.
        holder.addCallback(this)
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        // With retry at 1 from setupViews the label reads "(2 …)".
        val remaining = totalRetries - retry
        binding.textRetry.text = activity.getString(R.string.btn_retry) + " (" + remaining + " " +
                activity.getString(R.string.nfc_retry_remaining) + ")"
        // The params object read from topGuide is the same instance handed to topContainer, so
        // both views share the 32-unit top margin.
        val params = binding.topGuide.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = textSizeConverter.toPixels(32)
        binding.topContainer.layoutParams = params
    }

    /**
     * A device without NFC hardware gets a null adapter and goes straight to the camera, like a
     * device with NFC switched on; only a present but disabled adapter sends the user to settings.
     */
    fun checkNfcEnabled() {
        val adapter = NfcAdapter.getDefaultAdapter(activity)

        if (adapter != null && adapter.isEnabled) {
            logger.log("start camera..")

            openCamera()
            setClickListeners()
            startTimer()
        } else if (adapter != null && !adapter.isEnabled) {
            val settingsIntent = Intent(Settings.ACTION_NFC_SETTINGS)
            nfcSettingsLauncher.launch(settingsIntent)
        } else {
            logger.log("start camera..")

            openCamera()
            setClickListeners()
            startTimer()
        }
    }


    /**
     * Observes with the activity as lifecycle owner, so each provider emission rebinds the preview
     * and capture and, only with camera permission, the analysis as well.
     */
    fun openCamera() {
        viewModel.value.cameraProviderLiveData().observe(activity) { provider ->
            cameraProvider = provider

            bindCamera()
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                bindImageAnalysis()
            }
        }

    }

    /**
     * Back arrow and retry card listeners; registered once the camera is started.
     */
    fun setClickListeners() {
        binding.header.backIcon.setOnClickListener {
            activity.onBackPressedDispatcher.onBackPressed()
        }
        // A retry tap puts the screen back into scanning state, restarts the timeout and closes
        // the held frame so the analyzer gets a fresh one.
        binding.cardMain.setOnClickListener {
            // Counts attempts, e.g. 1 becomes 2 on the first tap.
            retry++

            viewModel.value.cameraXLiveData.showInstructions.value = true
            viewModel.value.cameraXLiveData.showScanFrame.value = true
            viewModel.value.cameraXLiveData.showFailure.value = false
            viewModel.value.cameraXLiveData.showCompletion.value = false
            viewModel.value.cameraXLiveData.showCompletionAnimation.value = false
            viewModel.value.cameraXLiveData.showTimeoutHint.value = false

            startTimer()

            latestProxy?.close()
        }
    }


    /**
     * Binds preview and capture only. unbindAll also drops the analysis use case, so every caller
     * that wants analysis must call bindImageAnalysis afterwards.
     */
    fun bindCamera() {
        // Returns without binding while no provider has been received.
        cameraProvider?.unbindAll() ?: return

        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && cameraProvider != null
        ) {
            preview?.let {
                cameraProvider!!.unbind(it)
            }
            preview = Preview.Builder().build()
            preview?.setSurfaceProvider(binding.previewView.surfaceProvider)

            // From API 30 the rotation comes from the activity's display, falling back to 0 when
            // there is none; older versions use the window manager's default display.
            val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.display?.rotation ?: Surface.ROTATION_0
            } else {
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.rotation
            }

            // Target rotation is fixed when the use case is built, so a rotation change takes
            // effect only on the next bindCamera.
            imageCapture = ImageCapture.Builder().setTargetRotation(rotation).build()

            cameraProvider!!.bindToLifecycle(
                activity,
                cameraSelector!!,
                imageCapture,
                preview
            )

            // The preview is drawn at 85% opacity.
            binding.previewView.alpha = 0.85f
        }

    }

    /**
     * Builds and binds a new analysis use case, replacing any earlier one.
     */
    fun bindImageAnalysis() {
        // Posted to the UI thread, since LiveData values may only be set on the main thread and
        // this method also runs from the lens switch and resume paths.
        activity.runOnUiThread {
            viewModel.value.cameraXLiveData.showScanFrame.value = true
        }
        val provider = cameraProvider ?: return

        // Unbinding the old analysis first keeps only one analyzer bound at a time.
        imageAnalysis?.let {
            provider.unbind(it)
        }

        // Asks for 16:9 and lets CameraX pick another ratio when the camera has none.
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .build()

        // Keep-only-latest drops frames while one is still open, so only the newest frame waits
        // for the analyzer.
        val analysis = ImageAnalysis.Builder()
            .setResolutionSelector(resolutionSelector)
            .setDefaultResolution(Size(1920, 1080))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // Every frame runs on the single executor; with analysis switched off each frame is closed
        // unread.
        analysis.setAnalyzer(executor) { pImage ->
            if (analysisEnabled) {
                analyzeImage(pImage)
            } else {
                pImage.close()
            }
        }
        imageAnalysis = analysis

        // Capture is passed again together with analysis, while the preview stays bound from
        // bindCamera.
        cameraProvider!!.bindToLifecycle(
            activity,
            cameraSelector!!,
            imageCapture,
            imageAnalysis
        )
    }

    /**
     * Routes one frame by document state. Every path either closes the proxy, hands it to a later
     * step through latestProxy or onBarcodeDetected, or clears the analyzer.
     */
    fun analyzeImage(imageProxy: ImageProxy) {
        logger.log("analyzeImage: called")
        val mediaImage = imageProxy.image
        if (mediaImage == null) {
            logger.log("analyzeImage: mediaImage is null, closing pImage and returning")
            imageProxy.close()
            return
        } else {
            logger.log("analyze:image (mediaImage not null)")
        }
        // Carries the frame's rotation so that the upright bitmap conversion turns it correctly.
        val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

        logger.log("analyzeImage: isBarCodeCard=${viewModel.value.cameraXLiveData.isBarcodeCard.value}")
        // Barcode documents; KSA IDs are split by side and barcode layout, all other barcode
        // documents go face first, then barcode.
        if (ScanSession.getInstance().isBarcodeDocument) {
            // documentType!! throws if the type is unset, and the exception leaves the analyzer
            // call.
            if (viewModel.value.cameraXLiveData.documentType.value!!.equals(
                    activity.getString(R.string.ksa_id), ignoreCase = true
                )
            ) {
                // KSA back side: the barcode is read straight from the frame.
                if (viewModel.value.cameraXLiveData.isFrontSide.value == false) {
                    processMrzFrame(image, imageProxy)
                    return
                } else {
                    // KSA front without a face yet: the frame is kept open in latestProxy while
                    // face detection runs asynchronously.
                    if (AppSingleton.getInstance().faceBitmap == null && viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                        bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
                        latestProxy = imageProxy
                        detectFace()
                        return
                    } else {
                        // Face already captured: the left layout decodes a barcode, the middle
                        // layout with MRZ off goes straight to OCR, the middle layout with front,
                        // back and MRZ results all present decodes again, and any other case takes
                        // the quality-check path.
                        if (ScanSession.getInstance().leftBarcodeLayout) {
                            processMrzFrame(image, imageProxy)
                        } else if (ScanSession.getInstance().middleBarcodeLayout && (!SdkConfig.isMrzEnabled)) {
                            // The same hand-off as processMrzFrame with MRZ off: liveness widgets
                            // are hidden and OCR starts if a face exists, otherwise the frame is
                            // closed.
                            activity.runOnUiThread {
                                viewModel.value.cameraXLiveData.showLivenessTitle.value = false
                                viewModel.value.cameraXLiveData.showLivenessInstruction.value = false
                                viewModel.value.cameraXLiveData.showLivenessCounter.value = false
                                viewModel.value.cameraXLiveData.isFrontSide.value = true
                                if (AppSingleton.getInstance().faceBitmap != null) {
                                    viewModel.value.cameraXLiveData.startOcr.value = true
                                    viewModel.value.cameraXLiveData.showLoading.value = true
                                } else {
                                    imageProxy.close()
                                }
                                viewModel.value.cameraXLiveData.barcodeFound.value = false
                            }
                        } else if (ScanSession.getInstance().middleBarcodeLayout && ScanSession.getInstance().frontResult != null &&
                            ScanSession.getInstance().backResult != null && ScanSession.getInstance().mrzResult != null
                        ) {
                            processMrzFrame(image, imageProxy)
                        } else {
                            try {
                                bitmapImage =
                                    ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Must follow the conversion, since the crop reads bitmapImage.
                            computeCropRegion()

                            checkImageQuality(imageProxy)
                        }
                    }
                }
            } else {
                // Non-KSA barcode document: the face is taken first, and only after it exists do
                // frames go to barcode decoding.
                if (AppSingleton.getInstance().faceBitmap == null && viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                    bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
                    latestProxy = imageProxy
                    detectFace()
                    return
                }
                processBarcodeFrame(image, imageProxy)
            }
        } else {

            try {
                bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Documents without a barcode: a barcode card goes on to the quality checks, anything
            // else clears the analyzer, which stops all further frames reaching this controller.
            computeCropRegion()
            if (viewModel.value.cameraXLiveData.isBarcodeCard.value == true) {
                checkImageQuality(imageProxy)
            } else {
                assert(imageAnalysis != null)
                imageAnalysis!!.clearAnalyzer()
            }
        }
    }

    /**
     * Decodes the back barcode from a fixed region of croppedBitmap. With MRZ disabled nothing is
     * decoded and an empty value is reported as found at once.
     */
    fun processBarcodeFrame(image: InputImage, imageProxy: ImageProxy) {
        if (!SdkConfig.isMrzEnabled) {
            onBarcodeDetected("", imageProxy)
            return
        }
        try {
            bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            // Refreshes croppedBitmap from this frame before the band is cut from it.
            computeCropRegion()

            // Crop area: bottom 30% of the image
            val portion = 0.3
            // For a 900 × 500 crop the band is 150 px high, starting at y = 350.
            val bandHeight = (croppedBitmap.height * portion).toInt()
            val startY = croppedBitmap.height - bandHeight

            val croppedBottomHalf = Bitmap.createBitmap(
                croppedBitmap, 0, startY, croppedBitmap.width, bandHeight
            )

            // Crop area: left 70% of the band
            val height = croppedBottomHalf.height
            val width = croppedBottomHalf.width

            // The region always starts at the left edge; for a 900 px band it is 630 px wide.
            val startX = (0 * width).toInt()
            val endX = (0.7f * width).toInt()
            val cropWidth = endX - startX

            val barcodeRegion =
                Bitmap.createBitmap(croppedBottomHalf, startX, 0, cropWidth, height)

            // Draw the band onto a new mutable bitmap through a Canvas
            val finalBitmap = Bitmap.createBitmap(barcodeRegion.width, barcodeRegion.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(finalBitmap)

            // Paint for drawing — includes both anti-aliasing and filtering flags
            val paint = Paint().apply {
                isAntiAlias = true
                isDither = true
                isFilterBitmap = true
            }

            // Grayscale color matrix
            val colorMatrix = ColorMatrix().apply {
                setSaturation(0f)  // 0 => pure grayscale
            }
            paint.colorFilter = ColorMatrixColorFilter(colorMatrix)

            // Draw the cropped band onto the target canvas at (0,0)
            canvas.drawBitmap(barcodeRegion, 0f, 0f, paint)

            // Detect barcode using ZXing
            val zxingResult = BarcodeDecoder.decodeBarcode(finalBitmap)

            // A decode counts only if its format matches the current view type in isValidBarcode.
            if (zxingResult != null && isValidBarcode(zxingResult)) {
                logger.log("ZXing detected barcode: $zxingResult")
                ScanSession.getInstance().backBarcode = zxingResult
                onBarcodeDetected(zxingResult, imageProxy)
                return
            }
            // A miss closes the frame so that the analyzer receives the next one.
            imageProxy.close()
            logger.log("ZXing did not detect barcode, falling back to ML Kit")
            return
        } catch (e: Exception) {
            logger.log("Error processing image: ${e.message}")
            imageProxy.close()
            return
        }
    }

    /**
     * Reads a barcode from a side-dependent region. The front result is reported through
     * onBarcodeDetected; a back result switches the screen to the front side and starts OCR when a
     * face already exists.
     */
    fun processMrzFrame(image: InputImage, imageProxy: ImageProxy) {
        // With MRZ off no decoding happens; the proxy is closed only when no face exists, and is
        // left open when OCR starts.
        if (!SdkConfig.isMrzEnabled) {
            activity.runOnUiThread {
                viewModel.value.cameraXLiveData.showLivenessTitle.value = false
                viewModel.value.cameraXLiveData.showLivenessInstruction.value = false
                viewModel.value.cameraXLiveData.showLivenessCounter.value = false
                viewModel.value.cameraXLiveData.isFrontSide.value = true
                if (AppSingleton.getInstance().faceBitmap != null) {
                    viewModel.value.cameraXLiveData.startOcr.value = true
                    viewModel.value.cameraXLiveData.showLoading.value = true
                } else {
                    imageProxy.close()
                }
                viewModel.value.cameraXLiveData.barcodeFound.value = false
            }
            return
        }
        try {
            bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            computeCropRegion()

            // Band height: 30% on the back, 20% on the front; for a 500 px crop the front band is
            // 100 px starting at y = 400.
            var portion: Double = 0.3
            if (viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                portion = 0.2
            }
            // Crop area: bottom band of the image (30%, or 20% on the front side)
            val bandHeight = (croppedBitmap.height * portion).toInt()
            val startY = croppedBitmap.height - bandHeight

            val croppedBottomHalf = Bitmap.createBitmap(
                croppedBitmap, 0, startY, croppedBitmap.width, bandHeight
            )

            val barcodeRegion: Bitmap
            // The middle layout ignores the band and takes 30–70% of the height and the right 60%
            // of the width: for 900 × 500 that is x 360, y 150, 540 × 200.
            if (ScanSession.getInstance().middleBarcodeLayout) {
                val width = croppedBitmap.width
                val fullHeight = croppedBitmap.height.toFloat()

                // Step 1: Crop vertically (from 30% to 70% of height)
                val startYRatio = 0.3f
                val heightRatio = 0.4f
                val top = (fullHeight * startYRatio).toInt()
                val middleHeight = (fullHeight * heightRatio).toInt()
                val verticallyCropped = Bitmap.createBitmap(croppedBitmap, 0, top, width, middleHeight)

                // Step 2: Crop horizontally (from 40% of width to the right edge)
                val startXRatio = 0.4f
                val startX = (verticallyCropped.width * startXRatio).toInt()
                barcodeRegion = Bitmap.createBitmap(
                    verticallyCropped, startX, 0, verticallyCropped.width - startX, verticallyCropped.height
                )

            } else if (ScanSession.getInstance().leftBarcodeLayout) {
                // Crop area: left 70% of the band
                val height = croppedBottomHalf.height
                val width = croppedBottomHalf.width

                val startX = (0 * width).toInt()
                val endX = (0.7f * width).toInt()
                val cropWidth = endX - startX

                barcodeRegion =
                    Bitmap.createBitmap(croppedBottomHalf, startX, 0, cropWidth, height)

            } else {
                // Crop area: left 50% of the band
                barcodeRegion = Bitmap.createBitmap(
                    croppedBottomHalf, 0, 0, croppedBottomHalf.width / 2, croppedBottomHalf.height
                )
            }

            // Draw the band onto a new mutable bitmap through a Canvas
            val finalBitmap = Bitmap.createBitmap(barcodeRegion.width, barcodeRegion.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(finalBitmap)

            // Paint for drawing — includes both anti-aliasing and filtering flags
            val paint = Paint().apply {
                isAntiAlias = true
                isDither = true
                isFilterBitmap = true
            }

            // Grayscale color matrix
            val colorMatrix = ColorMatrix().apply {
                setSaturation(0f)  // 0 => pure grayscale
            }
            paint.colorFilter = ColorMatrixColorFilter(colorMatrix)

            // Draw the cropped band onto the target canvas at (0,0)
            canvas.drawBitmap(barcodeRegion, 0f, 0f, paint)

            // Detect barcode using ZXing
            val zxingResult = BarcodeDecoder.decodeBarcode(finalBitmap)

            // Accepts only a valid code, and only while no front barcode has been accepted yet.
            if (zxingResult != null && isValidBarcode(zxingResult) && !isBarcodeDetected) {
                logger.log("ZXing detected barcode: $zxingResult")
                // Front: the barcode is stored and reported, and the analyzer is cleared through
                // onBarcodeDetected.
                if (true == viewModel.value.cameraXLiveData.isFrontSide.value) {
                    isBarcodeDetected = true
                    ScanSession.getInstance().frontBarcode = zxingResult
                    onBarcodeDetected(zxingResult, imageProxy)
                } else {
                    // Back: the barcode is stored, the view moves to the front side, and OCR
                    // starts if a face already exists; otherwise the frame is closed.
                    ScanSession.getInstance().backBarcode = zxingResult
                    activity.runOnUiThread {
                        viewModel.value.cameraXLiveData.showLivenessTitle.value = false
                        viewModel.value.cameraXLiveData.showLivenessInstruction.value = false
                        viewModel.value.cameraXLiveData.showLivenessCounter.value = false
                        viewModel.value.cameraXLiveData.isFrontSide.value = true
                        if (AppSingleton.getInstance().faceBitmap != null) {
                            viewModel.value.cameraXLiveData.startOcr.value = true
                            viewModel.value.cameraXLiveData.showLoading.value = true
                        } else {
                            imageProxy.close()
                        }
                        viewModel.value.cameraXLiveData.barcodeFound.value = false
                    }
                }
            } else {
                // Misses close the frame so that the next one arrives.
                imageProxy.close()
                logger.log("ZXing did not detect barcode, falling back to ML Kit")
            }
            return
        } catch (e: Exception) {
            logger.log("Error processing image: ${e.message}")
            imageProxy.close()
            return
        }
    }

    /**
     * Stops frame delivery, publishes the value, and when a face is already held ends the barcode
     * step and starts OCR. On success the proxy is not closed here; it is closed only in the
     * catch.
     */
    fun onBarcodeDetected(zxingResult: String, imageProxy: ImageProxy) {
        try {
            imageAnalysis?.clearAnalyzer()
            activity.runOnUiThread {
                viewModel.value.cameraXLiveData.barcodeValue.value = zxingResult
                viewModel.value.cameraXLiveData.barcodeFound.value = true
                if (AppSingleton.getInstance().faceBitmap != null) {
                    viewModel.value.cameraXLiveData.isBarcodeCard.value = false
                    viewModel.value.cameraXLiveData.barcodeComplete.value = true
                    viewModel.value.cameraXLiveData.showLoading.value = true
                    viewModel.value.cameraXLiveData.startOcr.value = true
                }
            }
        } catch (e: Exception) {
            logger.log("Failed to process Qatar ID QR code: ${e.message}")

            activity.runOnUiThread {
                viewModel.value.cameraXLiveData.showLoading.value = false
            }

            imageProxy.close()

        }
    }

    /**
     * Accepts a trimmed value by view type: QATARI_ID needs exactly 11 digits, KSA_ID and SAUDI_ID
     * need 10 digits on the back and 14 on the front or when the side is unset, and every other
     * type is rejected.
     */
    fun isValidBarcode(data: String): Boolean {
        val cleaned = data.trim()
        val type = SdkConfig.viewType
        // Check for Qatar ID: exactly 11 digits
        if (type.name.equals("QATARI_ID", ignoreCase = true)) {
            if (cleaned.length == 11 && cleaned.all { it.isDigit() }) {
                logger.log("Barcode validation: Qatar ID format matched")
                return true
            }
        }

        // Check for KSA ID: 10 digits on the back side, 14 digits otherwise
        if ((type.name.equals("KSA_ID", ignoreCase = true) ||
                    type.name.equals("SAUDI_ID", ignoreCase = true))
        ) {
            // A side of false means back, e.g. " 1234567890 " trims to 10 digits and passes on a
            // KSA back; null takes the 14-digit rule.
            val requiredLength = if (viewModel.value.cameraXLiveData.isFrontSide.value == false) 10 else 14
            if (cleaned.length == requiredLength && cleaned.all { it.isDigit() }) {
                logger.log("Barcode validation: KSA ID format matched")
                return true
            }
        }

        logger.log("Barcode validation: failed for $cleaned (docType=${type.name})")
        return false
    }

    /**
     * Cuts croppedBitmap from bitmapImage, centred at height / documentScale. The arithmetic
     * expects a portrait frame: when the width exceeds the height, the computed width can drop to
     * zero or below and createBitmap throws.
     */
    fun computeCropRegion() {
        val img = bitmapImage
        val imgH = img.height
        val imgW = img.width

        val baseSquare = minOf(imgH, imgW)
        cropSize = baseSquare

        // Shrinks the crop by 4% of the shorter side on barcode documents and by 6% on others,
        // e.g. 64 px for a 1080 px width.
        val offsetPx = if (ScanSession.getInstance().isBarcodeDocument) {
            (0.04 * baseSquare).toInt()
        } else {
            (0.06 * baseSquare).toInt()
        }
        logger.log("analyzeImage: $imgW   $baseSquare")
        cropSize -= offsetPx
        logger.log("analyzeImage:after removing offset $imgW   $cropSize")

        // For 1080 × 1920 without barcode: cropSize 1016, cropX 64, centerY ≈ 1066.7, quarter 254,
        // cropY 812, cropHeight 1320 - 812 = 508.
        cropX = imgW - cropSize
        val centerY = imgH / documentScale
        val quarter = cropSize / 4
        cropY = (centerY - quarter).toInt()
        cropRight = cropSize
        cropHeight = (centerY + quarter).toInt() - cropY
        if (ScanSession.getInstance().isBarcodeDocument) {
            // 5 / 100.0 is a double division, so the side inset is 5% of the width (54 px at
            // 1080), not zero.
            val horizontalOffsetPx = (5 / 100.0 * imgW).toInt()
            // Barcode documents: for 1080 × 1920 this gives x 97, y 807, 886 × 518, with the width
            // and height clamped so the crop stays inside the image.
            cropX = maxOf(cropX + horizontalOffsetPx, 0)
            cropRight = maxOf(cropRight - horizontalOffsetPx, cropX)
            var adjustedWidth = cropRight - cropX
            var adjustedHeight = cropHeight
            if (cropX + adjustedWidth > imgW) adjustedWidth = imgW - cropX
            if (cropY + adjustedHeight > imgH) adjustedHeight = imgH - cropY
            croppedBitmap = Bitmap.createBitmap(
                bitmapImage, cropX, cropY, adjustedWidth, adjustedHeight
            )
        } else {
            // Other documents: both sides are inset by 5% without clamping, e.g. x 118, y 812, 844
            // × 508.
            val horizontalOffsetPx = (5 / 100.0 * imgW).toInt()
            cropX += horizontalOffsetPx
            cropRight -= horizontalOffsetPx
            val width = cropRight - cropX
            croppedBitmap = Bitmap.createBitmap(
                bitmapImage, cropX, cropY, width, cropHeight
            )
            val croppedOutputStream = ByteArrayOutputStream()
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, croppedOutputStream)
        }
    }

    /**
     * Holds the frame in latestProxy and drops it at the first failing check, in the order too
     * light, glare, blur. A passing frame stays open while the face or text step runs. Nothing is
     * checked while layoutThird is showing.
     */
    fun checkImageQuality(imageProxy: ImageProxy) {
        latestProxy = imageProxy

        // Debug builds show the full frame on screen.
        if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
            activity.runOnUiThread {
                showBitmapDebug()
            }
        }

        if (binding.layoutThird.visibility == View.GONE) {
            val light = LightDetector.analyzeImageLight(bitmapImage)
            // Indices 1, 2 and 3 of the light analysis are compared against 0.4, 0.5 and 100;
            // index 3 below 100 counts as blurred, and detectFace uses the same test.
            val isImageLight = light[1] > 0.4
            val isGlarePresent = light[2] > 0.5
            val isBlurPresent = light[3] < 100

            if (isImageLight) {
                activity.runOnUiThread {
                    analyzeTooLightFrame(imageProxy)
                }
            } else if (isGlarePresent) {
                activity.runOnUiThread {
                    analyzeGlareFrame(imageProxy)
                }
            } else if (isBlurPresent) {
                activity.runOnUiThread {
                    analyzeBlurredFrame(imageProxy)
                }
            } else {
                // The warning is cleared only on the back side.
                if (viewModel.value.cameraXLiveData.isFrontSide.value == false) {
                    activity.runOnUiThread {
                        viewModel.value.cameraXLiveData.showWarning.value = false
                    }
                }
                logger.log("Image passed basic checks (light, glare, blur) - proceeding to finger detection")

                // A front side with no face yet goes to face detection; anything else goes to text
                // recognition.
                if (AppSingleton.getInstance().faceBitmap == null && viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                    logger.log("Proceeding to face detection (front side)")
                    detectFace()
                } else {
                    logger.log("Proceeding to text filtering (back side)")
                    cropForDocument()
                }
            }
        }
    }

    /**
     * Cuts the band from 40% to 80% of the frame height (for 1920 px: y 768, 768 px high), then
     * searches one half of it for a face.
     */
    fun detectFace() {
        val src = bitmapImage
        val frameWidth = src.width
        val frameHeight = src.height

        // Drop the top 40% and the bottom 20% of the frame
        val topOffset = (frameHeight * 0.4f).toInt()
        val bottomOffset = (frameHeight * 0.2f).toInt()
        val bandHeight = frameHeight - topOffset - bottomOffset

        val bottomHalf = Bitmap.createBitmap(src, 0, topOffset, frameWidth, bandHeight)
        // documentType!! throws on the analyzer thread if no type is set.
        val side = viewModel.value.cameraXLiveData.documentType.value!!
        // The right half is searched only for types other than passport, ID card, KSA ID and
        // Kuwait ID, and only when faceOnRight is not false (true or unset).
        val faceOnRightHalf = !side.equals(activity.getString(R.string.e_passport), ignoreCase = true) &&
                !side.equals(activity.getString(R.string.id_card), ignoreCase = true) &&
                !side.equals(activity.getString(R.string.ksa_id), ignoreCase = true) &&
                ScanSession.getInstance().faceOnRight != false &&
                !side.equals(activity.getString(R.string.kuwait_id), ignoreCase = true)

        val w = bottomHalf.width
        val h = bottomHalf.height

        // For an odd width, e.g. 1081, the left half is 540 px and the right 541 px.
        val half = w / 2
        val croppedLeft = Bitmap.createBitmap(bottomHalf, 0, 0, half, h)
        val croppedRight = Bitmap.createBitmap(bottomHalf, half, 0, w - half, h)
        croppedBitmap = if (faceOnRightHalf) croppedRight else croppedLeft

        FaceCropper.detectAndCropFace(croppedBitmap) { faceBitmap ->
            if (faceBitmap != null) {
                // A blurred face is rejected and its frame closed, so the next frame is tried.
                if (LightDetector.analyzeImageLight(faceBitmap)[3] < 100.0) {
                    activity.runOnUiThread { latestProxy?.close() }
                } else {
                    activity.runOnUiThread { binding.idCardHint.visibility = View.GONE }
                    // An accepted face is kept for the session, uploaded, and OCR starts; the
                    // frame stays open in latestProxy.
                    AppSingleton.getInstance().faceBitmap = faceBitmap
                    ScanSession.getInstance().faceDetectionFailed = false
                    viewModel.value.uploadImage(
                        AppSingleton.getInstance().faceBitmap, ArtifactType.OCR_FACE_IMAGE
                    )
                    if (side.equals(activity.getString(R.string.e_passport), ignoreCase = true)) {
                        viewModel.value.cameraXLiveData.isBarcodeCard.value = false
                    }
                    viewModel.value.cameraXLiveData.startOcr.value = true
                    viewModel.value.cameraXLiveData.showLoading.value = true
                }
            } else {
                // No face found: the failure is recorded and the frame closed, so detection
                // retries on the next frame.
                ScanSession.getInstance().faceDetectionFailed = true
                activity.runOnUiThread { latestProxy?.close() }
            }
        }
    }

    /**
     * Flags 1, 2 and 3 stand for too light, glare and blur.
     */
    fun analyzeTooLightFrame(imageProxy: ImageProxy) = analyzeImageInMode(1, imageProxy)
    fun analyzeGlareFrame(imageProxy: ImageProxy) = analyzeImageInMode(2, imageProxy)
    fun analyzeBlurredFrame(imageProxy: ImageProxy) = analyzeImageInMode(3, imageProxy)

    /**
     * Runs on the UI thread through checkImageQuality. Only glare shows a warning; each flag drops
     * the frame.
     */
    fun analyzeImageInMode(flag: Int, imageProxy: ImageProxy) {
        if (flag == 2) {
            viewModel.value.cameraXLiveData.showWarning.value = true
            viewModel.value.cameraXLiveData.warningText.value = activity.getString(R.string.image_light)
        }
        activity.runOnUiThread {
            imageProxy.close()
        }
    }

    /**
     * Narrows croppedBitmap to the area text is read from, then runs recognition; any error,
     * including a missing document type, is only printed.
     */
    fun cropForDocument() {
        try {
            val side = viewModel.value.cameraXLiveData.documentType.value!!
            val isKsaId = side.equals(activity.getString(R.string.ksa_id), ignoreCase = true)
            // KSA front: the top half, or the bottom half for the middle barcode layout.
            if (isKsaId && viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                if (!ScanSession.getInstance().middleBarcodeLayout) {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        0,
                        croppedBitmap.width,
                        croppedBitmap.height / 2
                    )
                } else {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        croppedBitmap.height / 2,
                        croppedBitmap.width,
                        croppedBitmap.height / 2
                    )
                }
            } else if (!side.equals(activity.getString(R.string.id_card), ignoreCase = true) &&
                !side.equals(activity.getString(R.string.bahrain_id), ignoreCase = true)
            ) {
                // Passport uses the whole upright frame; a UAE front uses the bottom half; other
                // types keep the crop as it is.
                if (side.equals(activity.getString(R.string.e_passport), ignoreCase = true)) {
                    croppedBitmap = bitmapImage
                } else if (side.equals(activity.getString(R.string.uae_id), ignoreCase = true) &&
                    viewModel.value.cameraXLiveData.isFrontSide.value == true
                ) {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap,
                        0,
                        croppedBitmap.height / 2,
                        croppedBitmap.width,
                        croppedBitmap.height / 2
                    )
                }
            } else if (viewModel.value.cameraXLiveData.backCaptured.value == false && viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                croppedBitmap = Bitmap.createBitmap(
                    croppedBitmap,
                    0,
                    0,
                    croppedBitmap.width / 2,
                    croppedBitmap.height / 2
                )
            } else if (viewModel.value.cameraXLiveData.isFrontSide.value == true) {
                croppedBitmap = Bitmap.createBitmap(
                    croppedBitmap,
                    0,
                    croppedBitmap.height / 2,
                    croppedBitmap.width,
                    croppedBitmap.height / 2
                )
            }
            // Debug builds show the crop sent to recognition.
            if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
                activity.runOnUiThread {
                    showCroppedDebug()
                }
            }

            viewModel.value.recognizeText(croppedBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showBitmapDebug() {
        binding.imageNinth.visibility = View.VISIBLE
        binding.imageNinth.setImageBitmap(bitmapImage)
    }

    fun showCroppedDebug() {
        binding.imageTenth.visibility = View.VISIBLE
        binding.imageTenth.setImageBitmap(croppedBitmap)
    }

    /**
     * Always cancels the running countdown; a paused flag only prevents starting a new one.
     */
    fun startTimer() {
        timer?.cancel()
        if (!isTimerPaused) {
            timer = ScanTimeoutTimer(this, timeoutMillis).start()
        }
    }

    /**
     * Stores the passport crop as the front image, saves it on the IO dispatcher, and posts the
     * completion screen to the UI thread.
     */
    fun onPassportCaptured() {
        // Trim 10% from the top and the bottom
        croppedBitmap = croppedBitmap.let {
            Bitmap.createBitmap(
                it,
                0,
                (it.height * 0.1).toInt(),
                it.width,
                it.height - (it.height * 0.1).toInt() * 2
            )
        }
        val passSignatureByteArrayOutputStream = ByteArrayOutputStream()
        croppedBitmap.compress(
            Bitmap.CompressFormat.PNG,
            100,
            passSignatureByteArrayOutputStream
        )
        ScanSession.getInstance().frontImage = passSignatureByteArrayOutputStream.toByteArray()
        viewModel.value.viewModelScope.launch(Dispatchers.IO, block = SaveFrontImageAction(viewModel.value, croppedBitmap))

        activity.runOnUiThread {
            showPassportCompleted()
        }
    }

    /**
     * Switches the screen to the passport completion state and plays the completion animation.
     */
    fun showPassportCompleted() {
        viewModel.value.cameraXLiveData.progress.value = ""
        viewModel.value.cameraXLiveData.errorCode.value = ""

        viewModel.value.cameraXLiveData.showInstructions.value = false
        viewModel.value.cameraXLiveData.showScanFrame.value = false
        viewModel.value.cameraXLiveData.showCompletion.value = true
        viewModel.value.cameraXLiveData.showCompletionAnimation.value = true
        viewModel.value.cameraXLiveData.showPassportHint.value = false

        val cameraScanCompleted = activity.getString(R.string.scan_completed_passport)
        val text = buildSizedText(
            cameraScanCompleted, textSizeConverter.toTextSize(20)
                .toFloat(), textSizeConverter.toTextSize(17).toFloat()
        )
        binding.textNinth.text = text

        binding.animationFirst.playAnimation()
        // The listener is added after playback has started.
        binding.animationFirst.addAnimatorListener(PassportAnimationListener(this))
    }

    /**
     * Stores the front image, then posts the completion screen, the card-flip listener and the
     * liveness widgets to the UI thread; the posts run in that order.
     */
    fun onFrontCaptured(stream: ByteArrayOutputStream) {
        val frontImage = stream.toByteArray()
        ScanSession.getInstance().frontImage = frontImage
        activity.runOnUiThread {
            showIdFrontCompleted()
        }
        activity.runOnUiThread {
            binding.animationFirst.addAnimatorListener(CardFlipListener(this, frontImage))
        }
        // Zero makes the next front-side timeout silent: onScanTimeout raises it to 1 and restarts
        // the timer, and the timeout after that shows the error.
        retry = 0
        activity.runOnUiThread {
            setupCircularProgressBar()
            viewModel.value.cameraXLiveData.showFailure.value = false
        }
    }

    fun showIdFrontCompleted() {
        viewModel.value.cameraXLiveData.progress.value = ""
        viewModel.value.cameraXLiveData.errorCode.value = ""

        viewModel.value.cameraXLiveData.showInstructions.value = false
        viewModel.value.cameraXLiveData.showScanFrame.value = false
        viewModel.value.cameraXLiveData.showCompletion.value = true
        viewModel.value.cameraXLiveData.showCompletionAnimation.value = true

        val completeCurrent = activity.getString(R.string.scan_completed_id_front)
        val text = buildSizedText(
            completeCurrent, textSizeConverter.toTextSize(20)
                .toFloat(), textSizeConverter.toTextSize(17).toFloat()
        )
        binding.textNinth.text = text
        binding.animationFirst.playAnimation()
    }

    /**
     * Sets the back-side instructions, restores the scanning state and closes the held frame so
     * that scanning resumes on the back.
     */
    fun getBack() {
        logger.log("animation end")
        binding.textTwelfth.visibility = View.GONE
        viewModel.value.cameraXLiveData.progress.value =
            activity.getString(R.string.scan_id_top_back_text)
        viewModel.value.cameraXLiveData.errorCode.value =
            activity.getString(R.string.scan_id_top_back_instruction)

        viewModel.value.cameraXLiveData.showInstructions.value = true
        viewModel.value.cameraXLiveData.showScanFrame.value = true
        viewModel.value.cameraXLiveData.showCompletion.value = false
        viewModel.value.cameraXLiveData.showCompletionAnimation.value = false
        viewModel.value.cameraXLiveData.showTimeoutHint.value = false

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val currentTime = sdf.format(Date())
        logger.log("onAnimationEnd: start time $currentTime")
        latestProxy?.close()
    }

    /**
     * Shows the liveness widgets; its callers post it to the UI thread.
     */
    fun setupCircularProgressBar() {
        viewModel.value.cameraXLiveData.showLivenessTitle.value = true
        viewModel.value.cameraXLiveData.showLivenessInstruction.value = true
        viewModel.value.cameraXLiveData.showLivenessCounter.value = true
        viewModel.value.cameraXLiveData.showLivenessProgress.value = true
    }

    /**
     * Clears the status texts, stores the back image bytes, saves a decoded copy on the IO
     * dispatcher, then posts the back completion screen.
     */
    fun onBackCaptured(stream: ByteArrayOutputStream) {
        activity.runOnUiThread {
            clearStatusTexts()
        }
        val backImage = stream.toByteArray()
        ScanSession.getInstance().backImage = backImage
        // decodeByteArray returns null for bytes it cannot decode.
        val back = BitmapFactory.decodeByteArray(backImage, 0, backImage.size)
        viewModel.value.viewModelScope.launch(Dispatchers.IO, block = SaveBackImageAction(viewModel.value, back))
        activity.runOnUiThread {
            showIdBackCompleted()
        }
    }

    fun clearStatusTexts() {
        viewModel.value.cameraXLiveData.progress.value = ""
        viewModel.value.cameraXLiveData.errorCode.value = ""
    }

    /**
     * Shows the back completion state and, after the animation, hands over to the NFC listener.
     */
    fun showIdBackCompleted() {
        viewModel.value.cameraXLiveData.showInstructions.value = false
        viewModel.value.cameraXLiveData.showScanFrame.value = false
        viewModel.value.cameraXLiveData.showCompletion.value = true
        viewModel.value.cameraXLiveData.showTimeoutHint.value = false
        viewModel.value.cameraXLiveData.showCompletionAnimation.value = true

        val onAnimationEnd = activity.getString(R.string.scan_completed_id_back)
        val text = buildSizedText(
            onAnimationEnd, textSizeConverter.toTextSize(20)
                .toFloat(), textSizeConverter.toTextSize(17).toFloat()
        )
        binding.textNinth.text = text

        binding.animationFirst.playAnimation()

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val currentTime = sdf.format(Date())
        logger.log("onAnimationEnd: end time $currentTime")

        binding.animationFirst.addAnimatorListener(NfcAnimationEndListener(this))
    }

    /**
     * Resets the retry count and timer, configures the views, then requests camera permission
     * through a callback on this controller.
     */
    fun setupViews() {
        retry = 1
        timer?.cancel()
        cameraConfiguration()
        binding.header.backIcon.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.header.backIcon.setImageResource(R.drawable.back_white)
        binding.header.headerLayout.setBackgroundColor(0)
        // Only "ar" flips the back arrow; any other stored value, or the default "sys_def", leaves
        // it as it is.
        val locale = storage.preferences.getString("preferred_locale", "sys_def")!!
        if (locale.equals("ar", ignoreCase = true)) {
            binding.header.backIcon.rotation = 180f
        }
        binding.animationScan.setAnimation(R.raw.scan)
        binding.animationScan.playAnimation()
        // -1 repeats the scan animation without end.
        binding.animationScan.repeatCount = -1
        // No step is enabled: the step bar is hidden. NFC icon, divider and label show only when
        // NFC and at least one liveness mode are both on.
        if (!SdkConfig.isNfcScanningEnabled && !SdkConfig.isActiveLiveNessEnabled && !SdkConfig.isPassiveLiveNessEnabled) {
            binding.steps.root.visibility = View.INVISIBLE
        } else if (!SdkConfig.isNfcScanningEnabled &&
            (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled)
        ) {
            binding.steps.nfcIcon.visibility = View.GONE
            binding.steps.nfcDivider.visibility = View.GONE
            binding.steps.nfcLabel.visibility = View.GONE
        } else if (!SdkConfig.isActiveLiveNessEnabled && !SdkConfig.isPassiveLiveNessEnabled) {
            binding.steps.nfcIcon.visibility = View.GONE
            binding.steps.nfcDivider.visibility = View.GONE
            binding.steps.nfcLabel.visibility = View.GONE
        }
        // Throws if the document type was not set before this screen starts.
        val documentType = viewModel.value.cameraXLiveData.documentType.value!!
        if (documentType.equals(
                activity.getString(R.string.id_card), ignoreCase = true
            )
        ) {
            binding.idCardHint.visibility = View.VISIBLE
        } else {
            binding.idCardHint.visibility = View.GONE
        }
        // A two-sided ID card whose front is read (Oman, Kuwait, Bahrain, KSA, UAE, Qatar) starts on its front, with the face.
        if (listOf(R.string.id_card, R.string.kuwait_id, R.string.bahrain_id, R.string.ksa_id, R.string.uae_id, R.string.qatar_id)
                .any { documentType.equals(activity.getString(it), ignoreCase = true) }
        ) {
            // Other types keep whatever side value they already have.
            viewModel.value.cameraXLiveData.isFrontSide.value = true
        }
        PermissionHelper.requestPermissions(activity, CameraPermissionCallback(this))
    }

    /**
     * Draws the static overlay once, each time the surface is created; size changes do not redraw
     * it.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        val overlay = OverlayDrawer(activity, holder, binding, documentScale)
        ContextCompat.getColor(activity, R.color.overlay_color)
        overlay.draw()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    /**
     * Front side: the failure is shown and a new attempt is timed, unless retry is 0, in which
     * case the count moves to 1 and only the timer restarts. Back side: the failure is shown and
     * no new timer starts.
     */
    fun onScanTimeout() {
        if (viewModel.value.cameraXLiveData.isFrontSide.value == true) {
            if (retry != 0) {
                showIncompleteError()
                viewModel.value.cameraXLiveData.showFailure.value = true
                viewModel.value.cameraXLiveData.showInstructions.value = false
                viewModel.value.cameraXLiveData.showScanFrame.value = false
                viewModel.value.cameraXLiveData.showCompletion.value = true
                viewModel.value.cameraXLiveData.showCompletionAnimation.value = false
                startTimer()
                return
            }
            retry++
            startTimer()
            return
        }
        showIncompleteError()
        viewModel.value.cameraXLiveData.showFailure.value = true
    }

    /**
     * Unbinds the camera only when the last frame was captured for the blurred view; otherwise the
     * live preview keeps running. Errors are only logged.
     */
    fun stopCameraFeed() {
        logger.log("Stopping camera feed on scanning failure")

        try {
            if (BlurHelper.captureLastFrame(
                    binding.previewView, binding.lastFrameImageView, binding.lastFrameBlurView, binding.blurTarget, logger
                )
            ) {

                cameraProvider?.unbindAll()

                BlurHelper.showBlurredLastFrame(
                    binding.previewView, binding.lastFrameImageView, binding.lastFrameBlurView, logger
                )
                logger.log("Camera feed stopped successfully, showing blurred last frame")
            }
        } catch (e: Exception) {
            logger.log("Error stopping camera feed: ${e.message}")
        }
    }

    /**
     * Hides the frozen frame and binds in the same order as openCamera, analysis last; both binds
     * return early without a provider.
     */
    fun resumeCameraFeed() {
        logger.log("Resuming camera feed after failure")

        try {
            BlurHelper.hideLastFrame(binding.previewView, binding.lastFrameImageView, binding.lastFrameBlurView, logger)
            bindCamera()
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                bindImageAnalysis()
            }
            logger.log("Camera feed resumed successfully")
        } catch (e: Exception) {
            logger.log("Error resuming camera feed: ${e.message}")
        }
    }

    /**
     * Ignores isChecked: each change toggles between front and back lens, keeping the current lens
     * when the other one is missing or its info is unavailable.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && cameraProvider != null
        ) {
            // Anything other than front, including the starting back lens, switches to front.
            val newLensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) CameraSelector.LENS_FACING_BACK else CameraSelector.LENS_FACING_FRONT

            val newCameraSelector = CameraSelector.Builder()
                .requireLensFacing(newLensFacing)
                .build()
            try {
                // hasCamera may throw CameraInfoUnavailableException, which is caught and printed,
                // leaving the selection unchanged.
                if (cameraProvider!!.hasCamera(newCameraSelector)) {
                    lensFacing = newLensFacing
                    cameraSelector = newCameraSelector
                    // bindCamera unbinds everything and binds preview and capture, so image
                    // analysis is bound again after it.
                    bindCamera()
                    bindImageAnalysis()
                }
            } catch (ex: CameraInfoUnavailableException) {
                ex.printStackTrace()
            }
        }
    }
}
