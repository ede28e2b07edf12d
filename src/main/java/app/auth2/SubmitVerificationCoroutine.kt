/*
 * Checks which verification artifacts are empty and collects one error code for each missing
 * artifact that is required, then submits a copy of the verification carrying the joined codes
 * through the view model. Whether a missing artifact counts depends on SdkConfig switches and
 * ScanSession skip flags.
 */
package app.auth2

import app.nfc.passport.ScanSession
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.utils.SdkConfig

class SubmitVerificationCoroutine(
    private val documentType: String,
    private val documentNumber: String,
    private val verification: DocumentVerification,
    private val viewModel: ScanDocumentViewModel
) {
    suspend operator fun invoke() {
        val arts = verification.artifacts
        // Codes are added in check order; with only the front and back images empty, the joined
        // string is "FRONTSIDE_IMAGE_ARTIFACTS_ERROR,BACKSIDE_IMAGE_ARTIFACTS_ERROR", and with
        // nothing missing it is empty.
        val errorsList = mutableListOf<String>()
        if (arts.frontSideImage.isEmpty()) errorsList.add("FRONTSIDE_IMAGE_ARTIFACTS_ERROR")
        if (arts.backSideImage.isEmpty()) errorsList.add("BACKSIDE_IMAGE_ARTIFACTS_ERROR")
        // An empty OCR face image always adds exactly one of two codes, chosen by the session's
        // face detection flag.
        if (arts.ocrFaceImage.isEmpty()) {
            // Check if this was due to face detection failure vs upload failure
            if (ScanSession.getInstance().faceDetectionFailed) {
                errorsList.add("OCR_FACE_IMAGE")
                viewModel.logger.log("OCR face image missing due to face detection failure")
            } else {
                errorsList.add("FACE_IMAGE_ARTIFACTS_ERROR")
                viewModel.logger.log("OCR face image missing due to upload failure")
            }
        }
        // isNfcSkippable != true treats null as not skippable, so an empty NFC image with scanning
        // on, skippable null and no session skip adds NFC_ARTIFACTS_ERROR.
        if (arts.nfcFaceImage.isEmpty() && SdkConfig.isNfcScanningEnabled && SdkConfig.isNfcSkippable != true && !ScanSession.getInstance().isNfcSkipped) errorsList.add("NFC_ARTIFACTS_ERROR")
        // Each liveness image counts only when its own kind is enabled, but the single
        // livenessSkipped flag exempts both.
        if (arts.activeLivenessImage.isEmpty() && !ScanSession.getInstance().livenessSkipped && SdkConfig.isActiveLiveNessEnabled) errorsList.add("ACTIVE_LIVENESS_ARTIFACTS_ERROR")
        if (arts.passiveLiveNessImage.isEmpty() && !ScanSession.getInstance().livenessSkipped && SdkConfig.isPassiveLiveNessEnabled) errorsList.add("PASSIVE_LIVENESS_ARTIFACTS_ERROR")

        // Keeps the first four fields, sets the fifth to 2 and stores the joined error codes
        val updatedVerification = verification.copy(
            verification.component1(),
            verification.component2(),
            verification.component3(),
            verification.component4(),
            2,
            errorsList.joinToString(",")
        )

        viewModel.submitVerification(documentType, documentNumber, updatedVerification)
    }
}
