/*
 * Polls the shared ScanSession for uploaded file keys until every artifact listed in the view
 * model's requiredArtifacts has one, re-uploading the stored parts for any that are missing, and
 * then hands the assembled Artifacts to submitVerification or SubmitVerificationCoroutine. All of
 * its state lives on the passed ScanDocumentViewModel: the verificationInProgress flag, the
 * uploadsInProgress and requiredArtifacts values, the kept file parts, and the timing and retry
 * settings. Each pass of the loop waits out uploads in progress, reads the keys, compares them to
 * the required list, and either submits or retries and counts an attempt. Outcomes go to
 * resultLiveData.
 */
package app.auth2

import androidx.lifecycle.viewModelScope
import app.nfc.passport.ArtifactType
import app.nfc.passport.MessageLogger
import app.nfc.passport.ScanSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

/**
 * Waits for artifact uploads and their file keys, retries missing uploads and then submits the document verification.
 */
internal object MissingArtifactRetry {

    /**
     * Suspends for the whole poll-and-retry cycle, so the caller's coroutine stays busy until a
     * submission is made or started, an error is posted, the flag is cleared elsewhere, or the job
     * is cancelled.
     */
    suspend fun run(
        viewModel: ScanDocumentViewModel,
        token: String,
        appKey: String,
        verification: DocumentVerification
    ) {
        // Raised here and lowered in the finally block; the check at the top of each pass means
        // that clearing it from outside stops the loop before the next attempt.
        viewModel.verificationInProgress = true
        try {
            var missingFileKeys = emptyList<String>()
            var attempt = 0

            // attempt counts only passes that found missing keys, so with maxRetries = 3 the key
            // check can fail on attempts 0, 1 and 2 before the loop gives up.
            while (attempt < viewModel.maxRetries) {
                if (!viewModel.verificationInProgress) break

                // This fixed pause runs before every pass, including the passes that restart
                // through continue while uploads are pending.
                delay(200)

                MessageLogger.log("Verification attempt ${attempt + 1} of ${viewModel.maxRetries}")

                // Check for uploads in progress
                val uploads = viewModel.uploadsInProgress.value
                if (uploads.isNotEmpty()) {
                    MessageLogger.log("Waiting for uploads to complete: $uploads")
                    // Since continue skips attempt++, a list of uploads that never empties keeps
                    // the loop polling until verificationInProgress goes false or the coroutine is
                    // cancelled.
                    delay(viewModel.pollTimeoutMillis)
                    // Waiting for uploads does not use up an attempt
                    continue
                }

                MessageLogger.log("All uploads completed, checking file keys...")

                // Wait for FileKeyResult to be processed after upload completion
                MessageLogger.log("Waiting ${viewModel.pollIntervalMillis}ms for FileKeyResult processing to complete...")
                delay(viewModel.pollIntervalMillis)
                MessageLogger.log("FileKeyResult processing delay completed, checking file keys...")

                // Build current artifacts and check for missing file keys
                val frontKey = ScanSession.getInstance().getArtifact(ArtifactType.FRONTSIDE_IMAGE).orEmpty()
                val backKey = ScanSession.getInstance().getArtifact(ArtifactType.BACKSIDE_IMAGE).orEmpty()
                val ocrKey = ScanSession.getInstance().getArtifact(ArtifactType.OCR_FACE_IMAGE).orEmpty()
                val nfcKey = ScanSession.getInstance().getArtifact(ArtifactType.NFC_IMAGE).orEmpty()
                val activeLivenessKey = ScanSession.getInstance().getArtifact(ArtifactType.ACTIVE_LIVENESS_IMAGE).orEmpty()
                val passiveLivenessKey = ScanSession.getInstance().getArtifact(ArtifactType.PASSIVE_LIVENESS_IMAGE).orEmpty()

                // The NFC key is carried into the submitted artifacts like the others, but none of
                // the retry branches below can re-upload it.
                val currentArtifacts = Artifacts(
                    backSideImage = backKey,
                    frontSideImage = frontKey,
                    ocrFaceImage = ocrKey,
                    nfcFaceImage = nfcKey,
                    activeLivenessImage = activeLivenessKey,
                    passiveLiveNessImage = passiveLivenessKey
                )

                MessageLogger.log(
                    "File key states: " +
                            "frontSideImage=${currentArtifacts.frontSideImage}, " +
                            "ocrFaceImage=${currentArtifacts.ocrFaceImage}, " +
                            "backSideImage=${currentArtifacts.backSideImage}, " +
                            "nfcFaceImage=${currentArtifacts.nfcFaceImage}, " +
                            "activeLiveness=${currentArtifacts.activeLivenessImage}, " +
                            "passiveLiveness=${currentArtifacts.passiveLiveNessImage}"
                )

                val currentRequired = viewModel.requiredArtifacts.value
                MessageLogger.log("states: currentRequired=$currentRequired")

                // Keeps each required entry whose key is null or empty. An entry that matches none
                // of the six types maps to an empty string, so it is always counted as missing and
                // has no part that could be re-uploaded.
                missingFileKeys = currentRequired.filter { artifactKey ->
                    val fileKey = when (artifactKey) {
                        ArtifactType.FRONTSIDE_IMAGE.value -> currentArtifacts.frontSideImage
                        ArtifactType.BACKSIDE_IMAGE.value -> currentArtifacts.backSideImage
                        ArtifactType.OCR_FACE_IMAGE.value -> currentArtifacts.ocrFaceImage
                        ArtifactType.NFC_IMAGE.value -> currentArtifacts.nfcFaceImage
                        ArtifactType.ACTIVE_LIVENESS_IMAGE.value -> currentArtifacts.activeLivenessImage
                        ArtifactType.PASSIVE_LIVENESS_IMAGE.value -> currentArtifacts.passiveLiveNessImage
                        else -> ""
                    }
                    fileKey.isNullOrEmpty()
                }

                MessageLogger.log("states: missingFileKeys=$missingFileKeys")

                if (missingFileKeys.isEmpty()) {
                    // All required file keys are present, proceed with verification
                    MessageLogger.log("All required artifacts have file keys present. Proceeding with verification submission.")
                    // A throw from this call lands in the generic catch below. The break leaves
                    // attempt below maxRetries, so the block after the loop only logs success.
                    viewModel.submitVerification(
                        token,
                        appKey,
                        verification.copy(artifacts = currentArtifacts)
                    )
                    break
                } else {
                    MessageLogger.log("Missing file keys for artifacts: $missingFileKeys. Retrying uploads.")

                    // Gets a fresh ArrayList copy of the missing list. When validateArtifacts
                    // returns true, the else branch below submits anyway; when it returns false,
                    // an Error result is posted on every such attempt before the re-uploads.
                    if (!viewModel.validateArtifacts(ArrayList(missingFileKeys))) {
                        viewModel.resultLiveData.postValue(
                            ScanDocumentResult.Error(
                                "Waiting for file keys: $missingFileKeys"
                            )
                        )

                        // Set only when an upload is actually started. It drives the last-attempt
                        // fallback further down.
                        var hadPartsToRetry = false

                        // These flags are used only for the status log line; each branch below
                        // reads its part again from the view model.
                        val hasFront = viewModel.frontSidePart != null
                        val hasBack = viewModel.backSidePart != null
                        val hasOcr = viewModel.ocrFacePart != null
                        val hasPassive = viewModel.passiveLivenessPart != null
                        val hasActive = viewModel.activeLivenessPart != null

                        MessageLogger.log("File parts status - Front: $hasFront, Back: $hasBack, OCR: $hasOcr, Passive: $hasPassive, Active: $hasActive")

                        // Retry uploads for missing file keys by checking artifact type
                        if (missingFileKeys.contains(ArtifactType.FRONTSIDE_IMAGE.value)) {
                            MessageLogger.log("Retrying upload for missing front side image")
                            // uploadArtifact is called without waiting for a key. The upload's
                            // progress shows up in uploadsInProgress and is checked on the next
                            // pass.
                            viewModel.frontSidePart?.let { frontPart ->
                                viewModel.uploadArtifact(
                                    token,
                                    appKey,
                                    frontPart,
                                    ArtifactType.FRONTSIDE_IMAGE.value
                                )
                                hadPartsToRetry = true
                            } ?: run {
                                MessageLogger.log("Front side image part is null - cannot retry")
                            }
                        }

                        if (missingFileKeys.contains(ArtifactType.BACKSIDE_IMAGE.value)) {
                            MessageLogger.log("Retrying upload for missing back side image")
                            viewModel.backSidePart?.let { backPart ->
                                viewModel.uploadArtifact(
                                    token,
                                    appKey,
                                    backPart,
                                    ArtifactType.BACKSIDE_IMAGE.value
                                )
                                hadPartsToRetry = true
                            } ?: run {
                                MessageLogger.log("Back side image part is null - cannot retry")
                            }
                        }

                        if (missingFileKeys.contains(ArtifactType.OCR_FACE_IMAGE.value)) {
                            MessageLogger.log("Retrying upload for missing ocr face image")
                            // Check if we have a face detection failure - don't retry if no face was detected
                            if (ScanSession.getInstance().faceDetectionFailed) {
                                MessageLogger.log("OCR face image part is null - cannot retry due to face detection failure")
                            } else {
                                viewModel.ocrFacePart?.let { ocrPart ->
                                    viewModel.uploadArtifact(
                                        token,
                                        appKey,
                                        ocrPart,
                                        ArtifactType.OCR_FACE_IMAGE.value
                                    )
                                    hadPartsToRetry = true
                                } ?: run {
                                    MessageLogger.log("OCR face image part is null - cannot retry")
                                }
                            }
                        }

                        if (missingFileKeys.contains(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)) {
                            MessageLogger.log("Retrying upload for missing passive image")
                            viewModel.passiveLivenessPart?.let { passivePart ->
                                viewModel.uploadArtifact(
                                    token,
                                    appKey,
                                    passivePart,
                                    ArtifactType.PASSIVE_LIVENESS_IMAGE.value
                                )
                                hadPartsToRetry = true
                            } ?: run {
                                MessageLogger.log("Passive liveness image part is null - cannot retry")
                            }
                        }

                        if (missingFileKeys.contains(ArtifactType.ACTIVE_LIVENESS_IMAGE.value)) {
                            MessageLogger.log("Retrying upload for missing active image")
                            viewModel.activeLivenessPart?.let { activePart ->
                                viewModel.uploadArtifact(
                                    token,
                                    appKey,
                                    activePart,
                                    ArtifactType.ACTIVE_LIVENESS_IMAGE.value
                                )
                                hadPartsToRetry = true
                            } ?: run {
                                MessageLogger.log("Active liveness image part is null - cannot retry")
                            }
                        }

                        // If no parts were available to retry on the last attempt, submit with the keys present
                        if (!hadPartsToRetry) {
                            MessageLogger.log("No file parts available for retry. Missing artifacts: $missingFileKeys")
                            // Only the final attempt submits early. For example, with maxRetries =
                            // 3 and no parts on attempt 1, the code falls through to the delay and
                            // counts the attempt; on attempt 2 it launches the submission here.
                            if (attempt >= viewModel.maxRetries - 1) {
                                MessageLogger.log("Max retries reached with missing artifacts: $missingFileKeys. Calling missingArtifactsVerification.")
                                // Launched on viewModelScope and not awaited, so run returns and
                                // clears the flag while the submission may still be running;
                                // exceptions thrown inside it are not caught by this method's
                                // catch.
                                viewModel.viewModelScope.launch(viewModel.dispatcher) {
                                    SubmitVerificationCoroutine(
                                        token,
                                        appKey,
                                        verification.copy(artifacts = currentArtifacts),
                                        viewModel
                                    )()
                                }
                                // Breaking before attempt++ keeps attempt at maxRetries - 1, so
                                // the block after the loop does not launch a second submission.
                                break
                            }
                        }
                    } else {
                        MessageLogger.log("Proceeding with verification despite missing artifacts: $missingFileKeys")
                        viewModel.submitVerification(
                            token,
                            appKey,
                            verification.copy(artifacts = currentArtifacts)
                        )
                        break
                    }

                    // A failed pass that re-uploads something costs about 200 ms plus
                    // pollIntervalMillis plus retryDelayMillis, plus any extra waits for the
                    // uploads it started.
                    delay(viewModel.retryDelayMillis)
                    attempt++
                }
            }

            // Every break leaves attempt below maxRetries, so this holds only when the last
            // attempt still re-uploaded parts, or when maxRetries is zero or negative and the loop
            // never ran.
            if (attempt >= viewModel.maxRetries) {
                MessageLogger.log("Max retries reached. Missing file keys: $missingFileKeys")

                // If we have missing artifacts (including OCR_FACE_IMAGE), call missingArtifactsVerification
                if (missingFileKeys.isNotEmpty()) {
                    MessageLogger.log("Max retries reached with missing artifacts: $missingFileKeys. Calling missingArtifactsVerification.")

                    // Build current artifacts for the verification call
                    val frontKey = ScanSession.getInstance().getArtifact(ArtifactType.FRONTSIDE_IMAGE).orEmpty()
                    val backKey = ScanSession.getInstance().getArtifact(ArtifactType.BACKSIDE_IMAGE).orEmpty()
                    val ocrKey = ScanSession.getInstance().getArtifact(ArtifactType.OCR_FACE_IMAGE).orEmpty()
                    val nfcKey = ScanSession.getInstance().getArtifact(ArtifactType.NFC_IMAGE).orEmpty()
                    val activeLivenessKey = ScanSession.getInstance().getArtifact(ArtifactType.ACTIVE_LIVENESS_IMAGE).orEmpty()
                    val passiveLivenessKey = ScanSession.getInstance().getArtifact(ArtifactType.PASSIVE_LIVENESS_IMAGE).orEmpty()

                    val currentArtifacts = Artifacts(
                        backSideImage = backKey,
                        frontSideImage = frontKey,
                        ocrFaceImage = ocrKey,
                        nfcFaceImage = nfcKey,
                        activeLivenessImage = activeLivenessKey,
                        passiveLiveNessImage = passiveLivenessKey
                    )

                    // Fire-and-forget like the launch inside the loop: the flag is cleared in
                    // finally while this submission may still be in progress.
                    viewModel.viewModelScope.launch(viewModel.dispatcher) {
                        SubmitVerificationCoroutine(
                            token,
                            appKey,
                            verification.copy(artifacts = currentArtifacts),
                            viewModel
                        )()
                    }
                } else {
                    // If no missing artifacts but still failed, post error
                    val errorMessage = if (ScanSession.getInstance().faceDetectionFailed && missingFileKeys.contains(
                            ArtifactType.OCR_FACE_IMAGE.value
                        )
                    ) {
                        "Face detection failed - cannot upload OCR face image"
                    } else {
                        "Max retries reached - missing artifacts: $missingFileKeys"
                    }
                    // Reached with an empty missing list only when the loop never ran, which is
                    // when maxRetries is zero or negative. The error text then comes from the
                    // second choice above.
                    MessageLogger.log("Max retries reached, posting error: $errorMessage")
                    // Posted as a ScanDocumentResponse with false as its first argument, not as an
                    // Error, so observers get it through the response path.
                    viewModel.resultLiveData.postValue(
                        ScanDocumentResult.ScanDocumentResponse(
                            false,
                            errorMessage,
                            ""
                        )
                    )
                }
            } else {
                // Also reached when verificationInProgress was cleared from outside. In that case
                // the loop ends without any submission, and this line is still logged.
                MessageLogger.log("Verification retry logic completed successfully")
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's job stops the coroutine normally instead of
            // being reported as a verification failure.
            throw e
        } catch (e: Exception) {
            // Any other exception from the steps above, including a failed submitVerification,
            // ends as an Error result carrying the localized failure text.
            MessageLogger.log("Verification submission failed with exception: ${e.message}")
            // Uses the application context's localized string, followed by the exception message,
            // which can be null and then prints as the text null.
            viewModel.resultLiveData.postValue(
                ScanDocumentResult.Error(
                    viewModel.application.getString(R.string.verification_failed) + ": ${e.message}"
                )
            )
        } finally {
            // Runs on every exit, whether normal, after an error, or on cancellation, so a later
            // call always starts from a lowered flag.
            viewModel.verificationInProgress = false
        }
    }
}
