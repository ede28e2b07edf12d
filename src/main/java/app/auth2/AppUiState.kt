package app.auth2

import androidx.lifecycle.MutableLiveData

/**
 * Holds observable UI state of the scan screen, shared by the scan controller, the OCR parsers and the
 * activity. The initial values set here are the ones reset restores, except where noted.
 */
class AppUiState {
    /**
     * Only fields created through state are listed, in declaration order, so reset restores them
     * in that order.
     */
    private val initialValues = mutableListOf<Pair<MutableLiveData<Any?>, Any?>>()

    /**
     * The cast only erases the type. Reset writes back the field's own initial value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> state(initial: T): MutableLiveData<T> =
        MutableLiveData(initial).also { initialValues += (it as MutableLiveData<Any?>) to initial }

    // progress, errorCode and statusCode start out with no value, but reset sets them to "".
    // An observer therefore sees a value only after the first reset.
    val progress = MutableLiveData<String>()
    val errorCode = MutableLiveData<String>()
    val statusCode = MutableLiveData<String>()

    /** The document number read from the card. */
    val text = state<String?>(null)
    val dateOfBirth = state<String?>(null)
    val expiryDate = state<String?>(null)
    /**
     * Stays null until setScanResult is called.
     */
    val scanResult = state<Boolean?>(null)

    // The three MRZ lines of the card still to read: pending until a parser has read each one.
    val idLine1 = state(true)
    val idLine2 = state(true)
    val idLine3 = state(true)

    val cardDetected = state(false)
    val frontScanned = state(false)
    val scanEnabled = state(true)
    val idMismatch = state(false)
    val mismatchAlert = state(false)
    val scanning = state(false)
    val scanCompleted = state(false)
    val mrzReady = state(false)
    val navigateNext = state(false)
    val isMrzRead = state(false)
    val isScanning = state(false)
    val isDocumentValid = state(true)
    val isScanComplete = state(false)
    val isCaptureDone = state(false)
    val isProcessing = state(false)
    val isUaeIdCard = state(false)
    val isDocumentDetected = state(true)
    val isCameraActive = state(true)
    val personalDataFound = state(false)
    val issueDataFound = state(false)
    val expiryDataFound = state(false)
    val scannedData = state<String?>(null)
    val extractedData = state<String?>(null)

    // What the scan screen shows; the activity observes these.
    val isOnline = state(true)
    val closeLatestFrame = state(false)
    val capturePhoto = state(false)
    val pauseTimer = state(false)
    val stopAnalysis = state(false)
    val showLoading = state(false)
    val unbindCamera = state(false)
    val showScanFrame = state(true)
    val showCompletionAnimation = state(false)
    val showWarning = state(false)
    val showTimeoutHint = state(true)
    val showInstructions = state(true)
    val showCompletion = state(false)
    val showFailure = state(false)
    val showPassportHint = state(false)
    val documentType = state("")
    val warningText = state("")

    // The names the scan controller sets the same state under.
    // A face or barcode found with the frame kept open: the frame is let go, so the next one goes to OCR.
    val startOcr get() = closeLatestFrame
    // The front is captured once the back's progress shows; the scan is then on the back.
    val isFrontCaptured get() = showLivenessProgress
    /**
     * isFrontCaptured, backCaptured and showLivenessProgress are one LiveData. Setting any of them
     * sets all three, and observers of each are notified.
     */
    val backCaptured get() = showLivenessProgress

    // The scan's progress over the document's sides.
    val isFrontSide = state(false)
    // Frames go on to the quality checks until the document's face or barcode step is done.
    val isBarcodeCard = state(true)
    val isActive = state(false)
    val barcodeFound = state(false)
    val barcodeComplete = state(false)
    val barcodeValue = state<String?>(null)
    val capturedData = state<Any?>(null)
    val showLivenessTitle = state(false)
    val showLivenessInstruction = state(false)
    val showLivenessCounter = state(false)
    val showLivenessProgress = state(false)

    /**
     * setValue must run on the main thread. Each call notifies the active observers of that field,
     * once per field.
     */
    fun reset() {
        progress.value = ""
        errorCode.value = ""
        statusCode.value = ""
        // The three fields without an initial value are set first, then every state field. An
        // observer of several fields sees the changes in this order.
        initialValues.forEach { (liveData, initial) -> liveData.value = initial }
    }

    /**
     * Same main-thread rule as reset.
     */
    fun setText(text: String?) {
        // this is needed because the parameter has the field's name.
        this.text.value = text
    }

    fun setScanResult(value: Boolean) {
        // Main-thread rule as for reset.
        scanResult.value = value
    }
}
