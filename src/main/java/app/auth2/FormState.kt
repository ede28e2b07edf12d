package app.auth2

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData

/**
 * Holds the state of the end of the flow (liveness images, validating, submit) that the liveness
 * screen observes; reset restores exactly the values set at construction.
 */
class FormState {
    /** A capture or upload is running: the validating loader shows. */
    val isLoading = MutableLiveData(false)
    /**
     * Both stay null until a liveness capture sets them.
     */
    val primaryImage = MutableLiveData<Bitmap?>(null)
    val secondaryImage = MutableLiveData<Bitmap?>(null)

    /** Every artifact is uploaded (or one failed for good): the verification can be submitted. */
    val verificationCompleted = MutableLiveData(false)

    /** The document part is done and liveness is to run before the submit. */
    val startLiveness = MutableLiveData(false)
    val fallbackRequest = MutableLiveData(false)
    val fallbackInProgress = MutableLiveData(false)

    /** The submitted verification was refused. */
    val scanFailed = MutableLiveData(false)
    val cameraScanned = MutableLiveData(false)
    val succeededLiveData = MutableLiveData(false)
    /**
     * These start as "" and reset puts "" back, never null.
     */
    val logMessage = MutableLiveData("")
    val documentNumber = MutableLiveData("")

    /**
     * Uses setValue, so it must run on the main thread.
     */
    fun setDocumentNumber(number: String) {
        documentNumber.value = number
    }

    /**
     * setValue requires the main thread, and each field notifies its own observers in turn.
     */
    fun reset() {
        isLoading.value = false
        // These two fields go back to null, not "", which matches how they were created.
        primaryImage.value = null
        secondaryImage.value = null
        verificationCompleted.value = false
        startLiveness.value = false
        fallbackRequest.value = false
        fallbackInProgress.value = false
        scanFailed.value = false
        cameraScanned.value = false
        succeededLiveData.value = false
        logMessage.value = ""
        documentNumber.value = ""
    }
}
