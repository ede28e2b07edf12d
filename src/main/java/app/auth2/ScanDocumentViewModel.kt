package app.auth2

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.nfc.callback.ScanDocumentRepository
import app.nfc.callback.SubmitVerificationWork
import app.nfc.passport.ArtifactType
import app.nfc.passport.MessageLogger
import app.nfc.passport.ResultError
import app.nfc.passport.ResultSuccess
import app.nfc.passport.ScanSession

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

import okhttp3.MultipartBody

class ScanDocumentViewModel(
    internal val repository: ScanDocumentRepository,
    internal val application: Application
) : ViewModel() {

    internal val dispatcher: CoroutineDispatcher = Dispatchers.IO
    internal var frontSidePart: MultipartBody.Part? = null
    internal var backSidePart: MultipartBody.Part? = null
    internal var ocrFacePart: MultipartBody.Part? = null
    internal var passiveLivenessPart: MultipartBody.Part? = null
    internal var activeLivenessPart: MultipartBody.Part? = null
    internal val logger = MessageLogger("ScanDocumentViewModel")
    val resultLiveData = MutableLiveData<ScanDocumentResult?>()
    companion object{
        var instanceCount = 0;
    }

    // Track temporary files for cleanup
    private val temporaryFiles = mutableSetOf<File>()

    // Track which artifacts have been uploaded (thread-safe)
    internal val uploadedArtifacts = MutableStateFlow<Set<String>>(emptySet())

    // Track which artifacts are currently being uploaded (thread-safe)
    internal val uploadsInProgress = MutableStateFlow<Set<String>>(emptySet())

    // Which artifacts are required for verification
    internal val requiredArtifacts = MutableStateFlow<Set<String>>(emptySet())

    // Verification state to prevent duplicate trigger
    internal var verificationInProgress = false

    // Retry and polling timings
    internal val maxRetries = 10
    internal val retryDelayMillis = 1500L
    internal val pollTimeoutMillis = 2000L
    internal val pollIntervalMillis = 1000L

    init {
        updateRequiredArtifacts()
    }

    fun logCurrentState() {
        logger.log("Current state - Required: ${requiredArtifacts.value}, Uploaded: ${uploadedArtifacts.value}")
    }

    fun autoTriggerVerification() {
        // Set below when the trigger fires, and cleared when a submit run or a reset ends, so the
        // trigger fires once for a set of artifacts.
        if (verificationInProgress) {
            logger.log("Verification already in progress, skipping auto-trigger")
            return;
        }

        // Required artifacts are recomputed first because the session failure flags and the config
        // may have changed since the last check.
        updateRequiredArtifacts()
        val required = requiredArtifacts.value
        logger.log("Checking if verification can be auto-triggered. Required artifacts: $required")

        // Check all required artifacts have fileKeys in ScanSession
        val session = ScanSession.getInstance()
        // Keeps each required name whose session key is absent or empty. A name not listed below
        // maps to null and so always counts as missing.
        val missing = required.filter { artifact ->
            val fileKey = when (artifact) {
                ArtifactType.FRONTSIDE_IMAGE.value -> session.artifacts[ArtifactType.FRONTSIDE_IMAGE]
                ArtifactType.BACKSIDE_IMAGE.value -> session.artifacts[ArtifactType.BACKSIDE_IMAGE]
                ArtifactType.NFC_IMAGE.value -> session.artifacts[ArtifactType.NFC_IMAGE]
                ArtifactType.OCR_FACE_IMAGE.value -> session.artifacts[ArtifactType.OCR_FACE_IMAGE]
                ArtifactType.ACTIVE_LIVENESS_IMAGE.value -> session.artifacts[ArtifactType.ACTIVE_LIVENESS_IMAGE]
                ArtifactType.PASSIVE_LIVENESS_IMAGE.value -> session.artifacts[ArtifactType.PASSIVE_LIVENESS_IMAGE]
                else -> null
            }
            fileKey.isNullOrEmpty()
        }
        // If nothing is required, for example because OCR failed, the list is empty and
        // verification is triggered at once.
        if (missing.isEmpty()) {
            logger.log("All required artifacts have file keys. Auto-triggering verification.")
            verificationInProgress = true
            viewModelScope.launch(Dispatchers.Main) {
              AutoTriggerVerificationJob(this@ScanDocumentViewModel)()
            }
        } else {
            logger.log("Missing file keys for auto-trigger: $missing")
        }
    }

    fun deleteTemporaryFiles() {
        // A failure on one file is logged and does not stop deletion of the rest. The set is
        // cleared afterwards even if some files were not deleted.
        temporaryFiles.forEach { file ->
            try {
                if (file.exists()) {
                    val deleted = file.delete()
                    logger.log("Cleaned up temporary file: ${file.name}, deleted: $deleted")
                }
            } catch (e: Exception) {
                logger.log("Failed to clean up temporary file: ${file.name}, error: ${e.message}")
            }
        }
        temporaryFiles.clear()
    }

    // Logs which file parts are kept for the verification request
    private fun logPreservedFileParts() {
        logger.log("Preserving file parts for verification - Front: ${frontSidePart != null}, " +
                "Back: ${backSidePart != null}, OCR: ${ocrFacePart != null}, " +
                "Passive: ${passiveLivenessPart != null}, Active: ${activeLivenessPart != null}")
    }

    // Method to clear file parts once a verification attempt has finished
    private fun clearFileParts() {
        logger.log("Clearing file parts after verification completion")
        frontSidePart = null
        backSidePart = null
        ocrFacePart = null
        passiveLivenessPart = null
        activeLivenessPart = null
    }

    // Determine required artifacts based on SdkConfig
    private fun updateRequiredArtifacts() {
        val required = mutableSetOf<String>()
        val session = ScanSession.getInstance() // Get current session to check for failures

        // If OCR failed, no artifacts are required (no image data)
        if (session.ocrFailed) {
            logger.log("OCR scan failed, no artifacts required")
            requiredArtifacts.value = emptySet()
            return
        }

        // If OCR/MRZ enabled, frontSideImage, backSideImage (except for passports) and ocrFaceImage are required
        if (SdkConfig.isOcrEnabled || SdkConfig.isMrzEnabled) {
            required.add(ArtifactType.FRONTSIDE_IMAGE.value)
            // With OCR or MRZ on, a passport needs front and OCR face (2 artifacts), while other
            // documents also need the back (3 artifacts).
            if (SdkConfig.viewType != DocumentType.INTERNATIONAL_PASSPORT) {
                required.add(ArtifactType.BACKSIDE_IMAGE.value)
            }
            required.add(ArtifactType.OCR_FACE_IMAGE.value)
        }

        // If NFC enabled and not skippable, and no NFC failure, nfcFaceImage is required
        if (SdkConfig.isNfcScanningEnabled && SdkConfig.isNfcSkippable != true && !session.nfcFailed) {
            required.add(ArtifactType.NFC_IMAGE.value)
        }

        // If liveness was not skipped, require the enabled liveness images
        if (!session.livenessSkipped) {
            if (SdkConfig.isActiveLiveNessEnabled) {
                required.add(ArtifactType.ACTIVE_LIVENESS_IMAGE.value)
            }
            if (SdkConfig.isPassiveLiveNessEnabled) {
                required.add(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)
            }
        }

        // The whole set is replaced, so names required earlier but no longer needed are dropped.
        requiredArtifacts.value = required
        logger.log("Required artifacts updated: $required")
    }

    // Stores the file part, marks the artifact as uploading and starts the upload
    fun uploadArtifact(token: String, appKey: String, filePart: MultipartBody.Part, artifactType: String) {
        logger.log("uploadArtifact called for $artifactType with filePart: ${filePart.body}")

        // The name is added to the in-progress set before the upload coroutine starts. Nothing
        // here removes it when the upload finishes.
        uploadsInProgress.update { it + artifactType }
        logger.log("Upload started for $artifactType. Uploads in progress: ${uploadsInProgress.value}")

        // Store the file part for later use
       when(artifactType){
           ArtifactType.FRONTSIDE_IMAGE.value -> {
               frontSidePart = filePart
               logger.log("Front side image part stored: ${frontSidePart != null}")
           }

           ArtifactType.BACKSIDE_IMAGE.value -> {
               backSidePart = filePart
               logger.log("Back side image part stored: ${backSidePart != null}")
           }

           ArtifactType.OCR_FACE_IMAGE.value -> {
               ocrFacePart = filePart
               logger.log("OCR face image part stored: ${ocrFacePart != null}")
           }

           ArtifactType.PASSIVE_LIVENESS_IMAGE.value -> {
               passiveLivenessPart = filePart
               logger.log("Passive liveness image part stored: ${passiveLivenessPart != null}")
           }

           ArtifactType.ACTIVE_LIVENESS_IMAGE.value -> {
               activeLivenessPart = filePart
               logger.log("Active liveness image part stored: ${activeLivenessPart != null}")
               logger.log("All file parts after setting active liveness - Front: ${frontSidePart != null}, " +
                       "Back: ${backSidePart != null}, OCR: ${ocrFacePart != null}, " +
                       "Passive: ${passiveLivenessPart != null}, Active: ${activeLivenessPart != null}")
           }
       }

        // The upload runs on IO. The stored part stays set after the upload, so a later
        // verification request can reuse it.
        viewModelScope.launch(context = dispatcher){
            UploadFileJob(this@ScanDocumentViewModel, token, appKey, filePart, artifactType).execute()
        }
    }

    suspend fun submitVerification(
        token: String,
        appKey: String,
        documentVerification: DocumentVerification
    ){
        // Submit the verification
        logger.log("Submitting verification with artifacts: ${documentVerification.artifacts}")

        // Log current state before preserving file parts
        logPreservedFileParts()

        try {
            // The call runs on the repository's own dispatcher. Any exception it throws is caught
            // below and posted as an Error.
            val result = withContext(repository.ioDispatcher) {
                SubmitVerificationWork(documentVerification, repository, token, appKey).execute()
            }

            when(result) {
                is ResultSuccess -> {
                    // With no verification id, an Error is posted, the exit callback is not fired,
                    // and the stored parts are kept.
                    val response = result.data as VerificationResponse
                    response.data?.verificationId?.let { vId ->
                        VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.Completed)
                        logger.log("SubmitVerification successful for $vId: ${response.message}")
                        // postValue is used because this function may run off the main thread.
                        resultLiveData.postValue(
                            ScanDocumentResult.ScanDocumentResponse(
                                true,
                                response.message ?: "",
                                vId
                            )
                        )
                        // Clear file parts after successful verification
                        clearFileParts()
                    } ?: resultLiveData.postValue(
                        ScanDocumentResult.Error(response.message ?: application.getString(R.string.verification_failed))
                    )
                }

                is ResultError -> {
                    logger.log("Verification submission failed: ${result.message}")
                    resultLiveData.postValue(
                        ScanDocumentResult.Error(
                            result.message ?: application.getString(R.string.verification_failed)
                        )
                    )

                    // Also clear file parts on error
                    clearFileParts()
                }

                else -> {
                    logger.log("Verification submission returned unknown result")
                    resultLiveData.postValue(
                        ScanDocumentResult.Error(application.getString(R.string.unexpected_error_occurred))
                    )

                    // Clear file parts on unknown result
                    clearFileParts()
                }
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.log("Verification submission exception: ${e.message}")
            resultLiveData.postValue(
                ScanDocumentResult.Error(
                    e.message ?: application.getString(R.string.unexpected_error_occurred)
                )
            )

            // Clear file parts on exception
            clearFileParts()
        }
    }


    fun validateArtifacts(expectedArtifacts: ArrayList<String>): Boolean {
        val session = ScanSession.getInstance()
        
        // Check if OCR face image is missing due to face detection failure
        if (expectedArtifacts.contains(ArtifactType.OCR_FACE_IMAGE.value) && session.faceDetectionFailed) {
            logger.log("OCR face image missing due to face detection failure - cannot proceed with verification")
            return false
        }

        // For passports, back side is not required
        val isPassport = SdkConfig.viewType == DocumentType.INTERNATIONAL_PASSPORT
        val backSideRequired = expectedArtifacts.contains(ArtifactType.BACKSIDE_IMAGE.value) && !isPassport
        val sideMissing = expectedArtifacts.contains(ArtifactType.FRONTSIDE_IMAGE.value) || backSideRequired

        // Check if NFC image is missing due to NFC scan failure
        if (expectedArtifacts.contains(ArtifactType.NFC_IMAGE.value) && session.nfcFailed && !sideMissing) {
            // A failed chip read excuses the NFC image, never a missing front or required back side.
            logger.log("NFC image missing due to NFC scan failure - proceeding with verification")
            return true
        }

        // Check if liveness images are missing due to liveness scan failure
        if ((expectedArtifacts.contains(ArtifactType.ACTIVE_LIVENESS_IMAGE.value) || 
             expectedArtifacts.contains(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)) && session.livenessSkipped && !sideMissing) {
            logger.log("Liveness images missing due to liveness scan failure - proceeding with verification")
            return true
        }

        // A missing front side or required back side image is critical
        if (!sideMissing) {
            // Proceed only if every missing artifact is an optional one
            val optionalArtifacts = expectedArtifacts.filter {
                it == ArtifactType.ACTIVE_LIVENESS_IMAGE.value ||
                        it == ArtifactType.PASSIVE_LIVENESS_IMAGE.value ||
                        it == ArtifactType.NFC_IMAGE.value ||
                        it == ArtifactType.OCR_FACE_IMAGE.value ||
                        (it == ArtifactType.BACKSIDE_IMAGE.value && isPassport)
            }

            // Every entry is in the optional list, so the call passes when the list holds only
            // liveness, NFC, OCR face or passport back-side keys. It also passes when the list is
            // empty, because 0 == 0.
            if (expectedArtifacts.size == optionalArtifacts.size) {
                logger.log("Only optional artifacts are missing - proceeding with verification")
                return true
            }
        }

        logger.log("Cannot proceed with missing artifacts: $expectedArtifacts")
        return false
    }

    // Reset all artifacts, uploads and file keys
    fun resetArtifacts() {
        logger.log("resetArtifacts called - Clearing uploaded artifacts from ${uploadedArtifacts.value}")
        logger.log("resetArtifacts called from:")
        
        // The tracking sets are emptied before the parts are cleared and the files deleted.
        // Uploads still running are then no longer recorded as in progress.
        uploadedArtifacts.value = emptySet()
        logger.log("Cleared uploaded artifacts")
        
        uploadsInProgress.value = emptySet()
        logger.log("Cleared uploads in progress")
        
        // Clear stored file parts
        logger.log("Clearing file parts - Front: ${frontSidePart != null}, " +
                "Back: ${backSidePart != null}, OCR: ${ocrFacePart != null}, " +
                "Passive: ${passiveLivenessPart != null}, Active: ${activeLivenessPart != null}")
        frontSidePart = null
        backSidePart = null
        ocrFacePart = null
        passiveLivenessPart = null
        activeLivenessPart = null
        logger.log("File parts cleared")
        
        // Delete temporary files
        deleteTemporaryFiles()
        
        // Clear file keys from ScanSession
        val session = ScanSession.getInstance()
        // Session keys are cleared before the required set is recomputed, so a later auto-trigger
        // sees every artifact as missing until it is uploaded again.
        session.artifacts.clear()

        // Re-evaluate required artifacts based on current config
        updateRequiredArtifacts()
        viewModelScope.launch(Dispatchers.Main){
            ResetStateCoroutine(this@ScanDocumentViewModel)()
        }

        logger.log("Artifacts reset. Required: ${requiredArtifacts.value}, Uploaded: ${uploadedArtifacts.value}")
    }

    /** Fetches a stored verification; the answer comes on [resultLiveData] as a GetScanResultResponse. */
    fun getResult(token: String, device: String, appKey: String, verificationId: String) {
        logger.log("getResult from $device")
        viewModelScope.launch(dispatcher) {
            VerificationResultCoroutine(this@ScanDocumentViewModel, token, appKey, verificationId)()
        }
    }

    /** Submits once every required artifact has its file key, re-uploading the missing ones. */
    fun callApiSubmitVerification(token: String, device: String, appKey: String, verification: DocumentVerification) {
        logger.log("submit from $device")
        viewModelScope.launch(dispatcher) {
            MissingArtifactRetry.run(this@ScanDocumentViewModel, token, appKey, verification)
        }
    }

    /** Submits a verification that ended early, with the codes of the artifacts it lacks. */
    fun callFailedApiSubmitVerification(token: String, device: String, appKey: String, verification: DocumentVerification) {
        logger.log("failed submit from $device")
        viewModelScope.launch(dispatcher) {
            SubmitVerificationCoroutine(token, appKey, verification, this@ScanDocumentViewModel)()
        }
    }

    /** The liveness images could not be uploaded: nothing is awaited any more and the screens are told. */
    fun onScanFailed() {
        stopAnimations()
        resultLiveData.postValue(ScanDocumentResult.Error(application.getString(R.string.verification_failed)))
    }

    /** Stops waiting for the uploads still running, so the fallback submit goes on without them. */
    fun stopAnimations() {
        uploadsInProgress.value = emptySet()
    }

    // Clean up temporary files when ViewModel is cleared
    override fun onCleared() {
        super.onCleared()
        // Runs when the ViewModel is cleared. Stored parts and session keys are left in place.
        deleteTemporaryFiles()
        logger.log("ScanDocumentViewModel cleared - temporary files cleaned up")
    }
}
