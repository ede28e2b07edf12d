/*
 * Drives the last steps of a document check and builds its result. It observes scan results from
 * ScanDocumentViewModel, stores artifact file keys in the ScanSession singleton, and marks
 * verification complete on an error or once all artifacts are ready. setCaptureInProgress decides
 * what follows a capture: finish, or start liveness. verifyWithLocation requests metadata for the
 * coordinates, then builds the scan, NFC, liveness, barcode and artifact sections from SdkConfig
 * flags and session state, derives a status, and passes the DocumentVerification to the listener.
 * The observer is registered at construction and removed in onCleared.
 */
package app.auth2

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.nfc.callback.ScanResultBuilder
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.Barcode
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.Liveness
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.utils.SdkConfig
import app.nfc.passport.ArtifactType
import passport.NfcState
import app.nfc.passport.ScanSession
import app.nfc.passport.ScanState

class DocumentVerifyViewModel(
    val skipNfcLiveNessLiveData: FormState,
    val skipLiveNessRepository: ScanResultBuilder,
    val context: Application,
    val scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {

    /**
     * The loading flag follows inProgress; only starting a capture marks the camera as scanned and
     * picks the next step.
     */
    fun setCaptureInProgress(inProgress: Boolean) {
        skipNfcLiveNessLiveData.isLoading.value = inProgress

        if (!inProgress) {
            skipNfcLiveNessLiveData.isLoading.value = false
        } else {
            skipNfcLiveNessLiveData.cameraScanned.value = true
            // A session flag wins over liveness: with any flag set the flow finishes even when a
            // liveness mode is on, and liveness starts only when no flag is set and active or
            // passive liveness is enabled.
            if (ScanSession.getInstance().hasAnyFlag()) {
                skipLiveNessRepository.state.verificationCompleted.value = true
            } else if (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) {
                skipNfcLiveNessLiveData.startLiveness.value = true
            } else {
                skipLiveNessRepository.state.verificationCompleted.value = true
            }
        }
    }

    /**
     * observeForever keeps the observer until it is removed, so this removal stops results
     * reaching a cleared model; the form state is reset as well.
     */
    override fun onCleared() {
        super.onCleared()
        skipNfcLiveNessLiveData.reset()
        scanDocumentViewModel.resultLiveData.removeObserver(scanResultObserver)
    }

    // One observer for both threads' paths; observing it again while it is registered adds nothing.
    private val scanResultObserver = Observer<ScanDocumentResult?>(::handleScanResult)

    /**
     * Runs after scanResultObserver is assigned, because initializers run in declaration order;
     * moved above that property, this block would see the observer still null.
     */
    init {
        observeScanResultsOnMainThread()
    }

    /**
     * observeForever also delivers the current value at once, so a result already set before
     * registration is handled as soon as the observer is added, even when registration is posted
     * to the main looper.
     */
    fun observeScanResultsOnMainThread() {
        // استخدام post لضمان التنفيذ على MainLooper
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // observeForever requires the main thread; onCleared removes the observer.
            scanDocumentViewModel.resultLiveData.observeForever(scanResultObserver)
        } else {
            // إذا كان Looper.myLooper() null أو لا يساوي MainLooper، نستخدم Handler
            android.os.Handler(Looper.getMainLooper()).post {
                scanDocumentViewModel.resultLiveData.observeForever(scanResultObserver)
            }
        }
    }

    /**
     * A null result and other result types are ignored; Error and AllArtifactsReady both end the
     * flow the same way, and stored file keys are read back later as Artifacts.
     */
    private fun handleScanResult(result: ScanDocumentResult?) {
        if(result is ScanDocumentResult.FileKeyResult) {
            val session = ScanSession.getInstance()
            session.putArtifact(result.fileKey, result.artifactType)
        }
        if(result is ScanDocumentResult.Error) {
            skipLiveNessRepository.state.verificationCompleted.value = true
        }
        if(result is ScanDocumentResult.AllArtifactsReady) {
            skipLiveNessRepository.state.verificationCompleted.value = true
        }
    }

    /**
     * The view type is read before the metadata request, but session state is read only when the
     * callback runs; if requestMetaData never calls back, the listener gets nothing.
     */
    fun verifyWithLocation(
        latitude: Double,
        longitude: Double,
        listener: VerificationCallback
    ) {
        val type = SdkConfig.viewType.value
        // Set to false when the chip's data cannot be read; status 2 comes from it or the retry flags.
        var success = true
        skipLiveNessRepository.requestMetaData(latitude, longitude) { metaData ->
            val session = ScanSession.getInstance()
            // NFC counts only when scanning is enabled and the NFC step was not skipped.
            val nfcAvailable = SdkConfig.isNfcScanningEnabled && !NfcState.getInstance().skipped

            // === Scan  ===
            val scan = if (SdkConfig.isMala2aaCheckEnabled && SdkConfig.viewType == DocumentType.OMAN_ID && session.omanIdCheckPassed == true) {
                Scan()
            } else if (SdkConfig.isOcrEnabled) {
                if (!SdkConfig.isMrzEnabled) {
                    Scan()  // OCR unique enabled → No MRZ needed
                } else (if (SdkConfig.isOcrEnabled || SdkConfig.isMrzEnabled || session.useFixedScan) {
                    if (session.useFixedScan && type != 4) {
                        ScanResultBuilder.toScan(emptyList())
                    } else {
                        // Decide which lines to use based on the document type and the extendedScan flag
                        val rawLines = when (type) {
                            1, 3, 5, 7 -> listOfNotNull(session.mrzLine1, session.mrzLine2, session.mrzLine3)
                            2 -> listOfNotNull(session.mrzLine1, session.mrzLine2)
                            4 -> if (session.extendedScan) listOfNotNull(session.mrzLine1, session.mrzLine2, session.mrzLine3 ) else null
                            else -> null
                        }

                        rawLines?.takeIf { it.isNotEmpty() }?.let { lines ->
                            ScanResultBuilder.toScan(lines)
                        }
                    }
                } else null) ?: Scan()  // Fallback if nothing valid
            } else {
                Scan()
            }

            // === NFC  ===
            val nfc = if (SdkConfig.isMala2aaCheckEnabled && SdkConfig.viewType == DocumentType.OMAN_ID && session.omanIdCheckPassed == true) {
                NFC()
            } else if (nfcAvailable && SdkConfig.isNfcScanningEnabled) {
                when (type) {
                    1 -> skipLiveNessRepository.buildNfc()
                    2 -> {
                        try {
                            // Any exception while reading the snapshot is caught: an empty NFC
                            // section is sent instead, and the verification with status 2.
                            val scanState = ScanState.current.snapshot
                            val additional = scanState.personDetails!!
                            val passport = scanState.passportData!!
                            val details = scanState.documentDetails!!
                            // This type shadows the outer view type only inside this block;
                            // passportDocType takes its displayName.
                            val type = scanState.documentType
                            additional.placeOfBirth?.getOrNull(0)
                            // Each missing chip field becomes an empty string, and place of birth
                            // and address use only their first entry.
                            NFC(
                                issueDate = details.dateOfIssue ?: "",
                                dateOfBirth = passport.dateOfBirth ?: "",
                                passportDocType = type.displayName,
                                passportNationality = passport.nationality ?: "",
                                passDocNumber = passport.documentNumber ?: "",
                                passportIssuingCountry = passport.issuingState ?: "",
                                passportGender = passport.gender ?: "",
                                passportDocExpiryDate = passport.dateOfExpiry ?: "",
                                passportPlaceOfBirth = additional.placeOfBirth?.getOrNull(0) ?: "",
                                passportAddress = additional.permanentAddress?.getOrNull(0) ?: "",
                                passportPhoneNumber = additional.telephone ?: "",
                                passportNameOfHolder = additional.nameOfHolder ?: "",
                                passportIssuingAuthority = details.issuingAuthority ?: "",
                                passportPersonalNumber = passport.optionalData ?: ""
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            success = false
                            null
                        }
                    }
                    else -> null
                } ?: NFC()
            } else {
                NFC()
            }

            // === Liveness  ===
            val liveness = if (SdkConfig.isMala2aaCheckEnabled && SdkConfig.viewType == DocumentType.OMAN_ID && ScanSession.getInstance().omanIdCheckPassed == true) {
                Liveness()
            } else if (!SdkConfig.isFaceMatchingEnabled && !SdkConfig.isPassiveLiveNessEnabled && !SdkConfig.isActiveLiveNessEnabled) {
                Liveness()  // All livenessy stuff OFF → Return no livenessydata
            } else if (skipNfcLiveNessLiveData.startLiveness.value == true) {
                when {
                    SdkConfig.isActiveLiveNessEnabled && SdkConfig.isPassiveLiveNessEnabled -> Liveness(true, true)
                    SdkConfig.isActiveLiveNessEnabled -> Liveness(activeLivenessConfirmed = true)
                    SdkConfig.isPassiveLiveNessEnabled -> Liveness(passiveLivenessConfirmed = true)
                    else -> Liveness()
                }

            } else Liveness()

            val data = MainData(
                scan = scan,
                nfc = nfc,
                liveness = liveness,
                Barcode(ScanSession.getInstance().barcodeValue, ScanSession.getInstance().barcodeFormat)
            )

            // Keys come from handleScanResult; an artifact never reported is sent as an empty
            // string.
            val artifacts = Artifacts(
                backSideImage = session.artifacts[ArtifactType.BACKSIDE_IMAGE] ?: "",
                frontSideImage = session.artifacts[ArtifactType.FRONTSIDE_IMAGE] ?: "",
                ocrFaceImage = session.artifacts[ArtifactType.OCR_FACE_IMAGE] ?: "",
                nfcFaceImage = session.artifacts[ArtifactType.NFC_IMAGE] ?: "",
                activeLivenessImage = session.artifacts[ArtifactType.ACTIVE_LIVENESS_IMAGE] ?: "",
                passiveLiveNessImage = session.artifacts[ArtifactType.PASSIVE_LIVENESS_IMAGE] ?: ""
            )

            // This is the same session check that makes setCaptureInProgress finish early.
            val allArtifactsReady = session.hasAnyFlag()
            val errorCodes = mutableListOf<String>()
            // Only the first matching retry limit is recorded, in this order: with OCR and NFC
            // both exceeded, the error is just OCR_MAX_RETRIES.
            when {
                session.ocrRetriesExceeded ->
                    errorCodes.add("OCR_MAX_RETRIES")
                session.nfcRetriesExceeded ->
                    errorCodes.add("NFC_MAX_RETRIES")
                session.passiveLivenessRetriesExceeded ->
                    errorCodes.add("PASSIVE_LIVENESS_MAX_RETRIES")
                session.activeLivenessRetriesExceeded ->
                    errorCodes.add("ACTIVE_LIVENESS_MAX_RETRIES")
            }
            // GENERAL_ERROR covers a set session flag with no retry limit reached.
            if (errorCodes.isEmpty() && allArtifactsReady)
                errorCodes.add("GENERAL_ERROR")

            val error = errorCodes.joinToString(",")

            // Status 2 means a retry limit was hit or the chip's data could not be read, and only
            // then is the error string attached; a GENERAL_ERROR alone keeps status 1 with no error.
            val status = when {
                session.ocrRetriesExceeded ||
                session.nfcRetriesExceeded ||
                session.activeLivenessRetriesExceeded ||
                session.passiveLivenessRetriesExceeded ||
                !success-> 2
                else -> 1
            }

            // When only the chip read failed, with no flag set, status is 2 and statusNote is an
            // empty string.
            val doc = DocumentVerification(
                metaDataModel = metaData,
                type = type,
                data = data,
                artifacts = artifacts,
                status = status,
                statusNote = if (status == 2) error else null
            )
            // The listener receives exactly one result for each metadata callback.
            listener.onDocumentVerified(doc)
        }
    }
}
