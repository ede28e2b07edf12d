package app.auth2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.nfc.callback.IdCardRepository
import app.nfc.callback.MrzInputHandler
import app.nfc.callback.MrzTextProcessor
import app.nfc.callback.QatarTextValidator
import app.nfc.callback.TextResultParser
import app.nfc.passport.ArtifactType
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/**
 * The document scan's state and work: the text read from each camera frame goes to the parser of the
 * selected document, the captured images are uploaded, and once the document is done the next step
 * (chip read, liveness or submit) opens.
 */
class OcrViewModel(
    private val scanDocumentViewModel: ScanDocumentViewModel,
    private val application: Application
) : ViewModel() {
    /**
     * Every parser below is given this same state object and the shared ScanDocument.
     */
    val cameraXLiveData = AppUiState()
    private val scanDocument = ScanDocument.getInstance()
    private val idCardRepository = IdCardRepository(cameraXLiveData, scanDocument)
    private val mrzTextProcessor = MrzTextProcessor(cameraXLiveData, scanDocument)
    private val textResultParser = TextResultParser(cameraXLiveData, scanDocument)
    private val mrzInputHandler = MrzInputHandler(cameraXLiveData, scanDocument, application)
    private val qatarTextValidator = QatarTextValidator(cameraXLiveData)
    private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Each call makes a new LiveData. Its value is set on the main thread once the provider is
     * ready.
     */
    fun cameraProviderLiveData(): LiveData<ProcessCameraProvider> {
        val provider = MutableLiveData<ProcessCameraProvider>()
        val future = ProcessCameraProvider.getInstance(application)
        future.addListener({ provider.value = future.get() }, ContextCompat.getMainExecutor(application))
        return provider
    }

    // What the parsers set once they have read a side of the document.
    private val sideRead = with(cameraXLiveData) { listOf(frontScanned, navigateNext, isMrzRead, isScanComplete) }

    /**
     * Reads the text of a frame's document band and hands its lines to the selected document's parser.
     * A side read is captured; otherwise the frame is let go and the next one is read.
     */
    fun recognizeText(bitmap: Bitmap) {
        // Rotation 0: the bitmap is taken as already upright.
        recognizer.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { text ->
                val lines = text.textBlocks.flatMap { block -> block.lines.map { it.text } }
                // Only a flag this frame turned true counts. For example, a front read moves
                // frontScanned from false to true, the count from 0 to 1, and the photo is
                // captured.
                val before = sideRead.count { it.value == true }
                parse(text.text, lines.toTypedArray())
                if (sideRead.count { it.value == true } > before) cameraXLiveData.capturePhoto.value = true
                else cameraXLiveData.closeLatestFrame.value = true
            }
            .addOnFailureListener {
                // On failure the frame is released as well, so the next frame is still read.
                cameraXLiveData.isProcessing.value = false
                cameraXLiveData.closeLatestFrame.value = true
            }
    }

    private fun parse(fullText: String, lines: Array<String>) {
        // The front is being scanned until frontScanned is true.
        val front = cameraXLiveData.frontScanned.value != true
        val session = ScanSession.getInstance()
        // Whether a parser that tells a side read under its own name (UAE front, KSA front and zone, a Qatar
        // side's markers) has read this side; the others set the flags in sideRead themselves.
        val read = when (SdkConfig.viewType) {
            DocumentType.INTERNATIONAL_PASSPORT -> {
                val zone = lines.map { it.replace(" ", "") }.filter { it.length >= 40 }
                mrzInputHandler.mrzLine1 = zone.firstOrNull { it.startsWith("P") } ?: ""
                mrzInputHandler.mrzLine2 = zone.lastOrNull { !it.startsWith("P") } ?: ""
                // The token is copied into the session before the handler runs.
                ScanSession.getInstance().sessionToken = SdkConfig.registerToken
                mrzInputHandler.initializeProcess()
                false
            }
            DocumentType.KSA_ID -> if (front) {
                mrzTextProcessor.checkIdentityCard(fullText)
                session.isIdentityCard
            } else {
                mrzTextProcessor.parseMrzText(fullText)
                // The back is read once all three lines are exactly false. A null also counts as
                // pending.
                with(cameraXLiveData) { listOf(idLine1, idLine2, idLine3) }.none { it.value != false }
            }
            DocumentType.UAE_ID -> if (front) {
                textResultParser.detectUaeIdCard(fullText)
                cameraXLiveData.isUaeIdCard.value == true
            } else {
                textResultParser.parseMrzLines(lines.map { it.replace(" ", "") }.toTypedArray())
                false
            }
            DocumentType.QATAR_ID -> {
                // Cleared first, so only this frame's validation can mark the side read.
                session.isLoaded = false
                qatarTextValidator.validateText(fullText)
                session.isLoaded
            }
            else -> {
                if (front) idCardRepository.processFrontText(fullText) else idCardRepository.processTextBlocks(lines)
                false
            }
        }
        // The same read means the front on the first side and moving on after the back.
        if (read) (if (front) cameraXLiveData.frontScanned else cameraXLiveData.navigateNext).value = true
    }

    /** Uploads a captured image (document side or face crop) as the given artifact. */
    fun uploadImage(bitmap: Bitmap?, type: ArtifactType) {
        // Without a token or an image nothing is uploaded, with no error.
        val token = SdkConfig.registerToken ?: return
        val file = bitmap?.let { ScanSession.compressImageToFile(it, application) } ?: return
        val part = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        )
        scanDocumentViewModel.uploadArtifact(token, SdkConfig.appKey, part, type.value)
    }

    /** The document is scanned: the chip read when NFC is on, else liveness, else the submit. */
    fun startVerification(activity: Activity) {
        // Set before either branch, so both steps see the document as done.
        ScanSession.getInstance().ocrDone = true
        if (SdkConfig.isNfcScanningEnabled) {
            val intent = Intent(activity, NfcActivity::class.java)
            intent.putExtra(activity.getString(R.string.doc_key), cameraXLiveData.documentType.value)
            activity.startActivity(intent)
            // Finished, so going back does not return to the scan.
            activity.finish()
        } else {
            launchLivenessActivity(activity)
        }
    }

    /** Opens the liveness step (its instructions first when shown), which also ends in the submit. */
    fun launchLivenessActivity(activity: Activity) {
        val livenessOn = SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled
        // The instructions show only with liveness on, showInstruction set and no session flag.
        // Every other case opens SkipNfcLiveNessActivity.
        val target = if (livenessOn && SdkConfig.showInstruction && !ScanSession.getInstance().hasAnyFlag()) {
            LivenessInstructionActivity::class.java
        } else {
            SkipNfcLiveNessActivity::class.java
        }
        val intent = Intent(activity, target)
        intent.putExtra(activity.getString(R.string.doc_key), cameraXLiveData.documentType.value)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Clears the screen state and the shared ScanDocument. Must run on the main thread.
     */
    fun resetState() {
        cameraXLiveData.reset()
        scanDocument.reset()
    }

    override fun onCleared() {
        // The recognizer lives as long as this view model.
        recognizer.close()
    }
}
