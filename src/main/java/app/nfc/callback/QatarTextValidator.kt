/*
 * Checks a block of text for Qatar ID markers and updates shared scan state to match. When the
 * markers are found, the session's validity flag is set from the ministry wording. resetState then
 * clears the values held in AppUiState and the ScanSession singleton and turns the camera back on.
 * Text without the markers only switches document detection off.
 */
package app.nfc.callback

import app.auth2.AppUiState
import app.nfc.passport.ScanSession
import java.util.Locale

class QatarTextValidator(val cameraXLiveData: AppUiState) {

    fun validateText(originalText: String) {
        val locale = Locale.getDefault()
        // Spaces are stripped before newlines become spaces. So "STATE OF QATAR" on one line
        // matches, but "STATE OF\nQATAR" turns into "STATEOF QATAR" and does not match.
        val containsQatar = originalText.replace(" ", "")
            .uppercase(locale)
            .replace("\n", " ")
            .uppercase(locale).let { normalized ->
                normalized.contains("STATEOFQATAR") || normalized.contains("QATARID")
            }

        val containsMinistry = originalText.replace(" ", "")
            .uppercase(locale)
            .replace("\n", " ")
            .uppercase(locale).let { normalized ->
                normalized.contains("MINISTRY") || normalized.contains("INTERIOR")
            }

        // Only text carrying the Qatar markers is accepted; the ministry wording decides the session's validity flag.
        if (containsQatar) {
            if (containsMinistry) {
                ScanSession.getInstance().isValid = false
                resetState()
            } else {
                ScanSession.getInstance().isValid = true
                resetState()
            }
        } else {
            // No reset happens here, so earlier scanned, text and extracted values stay in place.
            cameraXLiveData.isDocumentDetected.value = false
        }
    }

    fun resetState() {
        cameraXLiveData.scannedData.value = null
        cameraXLiveData.text.value = null
        cameraXLiveData.extractedData.value = null
        cameraXLiveData.isCameraActive.value = true
        cameraXLiveData.personalDataFound.value = false
        cameraXLiveData.issueDataFound.value = false
        cameraXLiveData.expiryDataFound.value = false

        with(ScanSession.getInstance()) {
            isLoaded = true
            hasPersonalData = false
            hasIssueData = false
            hasExpiryData = false
        }

        cameraXLiveData.isProcessing.value = false
    }
}
