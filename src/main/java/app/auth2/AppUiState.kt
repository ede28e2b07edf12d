package app.auth2

import androidx.lifecycle.MutableLiveData

/**
 * Holds observable UI state of the scan screen, shared by the scan controller, the OCR parsers and the
 * activity. The initial values set here are the ones reset restores, except where noted.
 */
class AppUiState {
    private val initialValues = mutableListOf<Pair<MutableLiveData<Any?>, Any?>>()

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
    val scanResult = state(false)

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

    /**
     * setValue must run on the main thread. Each call notifies the active observers of that field,
     * once per field.
     */
    fun reset() {
        progress.value = ""
        errorCode.value = ""
        statusCode.value = ""
        initialValues.forEach { (liveData, initial) -> liveData.value = initial }
    }

    /**
     * Same main-thread rule as reset.
     */
    fun setText(text: String?) {
        this.text.value = text
    }

    fun setScanResult(value: Boolean) {
        scanResult.value = value
    }
}
