/*
 * Reads OCR text from the camera and writes the results into the ScanSession singleton, the
 * injected ScanDocument and the AppUiState flags that drive the scan screen. detectUaeIdCard
 * decides from the printed text whether the card is a UAE ID and sets idLine1 and idLine2 to true.
 * parseMrzLines then tests each 30-character line against three line layouts, stores the fields
 * and clears one idLine flag for each matched layout. Once all three flags are false, the scan is
 * marked complete and the loop stops. When MRZ reading is disabled in SdkConfig, the completion
 * flags are set at once and nothing is parsed.
 */
package app.nfc.callback

import app.auth2.AppUiState
import app.cardreader.CardReaderHelper
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import java.util.Locale
import java.util.regex.Pattern
import rentabex.verify.sdk.utils.SdkConfig

class TextResultParser(
    private val cameraXLiveData: AppUiState,
    private val scanDocument: ScanDocument
) {

    /**
     * Parses raw MRZ text lines and updates the AppUiState accordingly.
     */
    fun parseMrzLines(textAll: Array<String>) {
        // In this path nothing is written to the session; only the UI flags change.
        if (!SdkConfig.isMrzEnabled) {
            cameraXLiveData.isScanning.value = false
            cameraXLiveData.isMrzRead.value = true
            cameraXLiveData.isDocumentValid.value = true
            cameraXLiveData.isScanComplete.value = true
            cameraXLiveData.isCaptureDone.value = true
            return
        }

        val mrzLine1Pattern = Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9]{9})([0-9]{1})([0-9]{15})")
        val mrzLine2Pattern = Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})")
        val mrzLine3Pattern = Pattern.compile("([A-Z]+)<([A-Z<]+)")

        for (str in textAll) {
            // Only 30-character strings are tried; any other length marks the document invalid,
            // but the loop goes on, so a later line can still complete the scan.
            if (str.length == 30) {
                val mrzLine1Matcher = mrzLine1Pattern.matcher(str)
                val mrzLine2Matcher = mrzLine2Pattern.matcher(str)
                val mrzLine3Matcher = mrzLine3Pattern.matcher(str)

                if (mrzLine1Matcher.matches()) {
                    ScanSession.getInstance().mrzLine1 = str
                    // The UI text gets the personal number after toDigitChars, while
                    // personalNumber below keeps the raw group.
                    cameraXLiveData.text.value =
                        CardReaderHelper.toDigitChars(mrzLine1Matcher.group(5)!!)
                    ScanSession.getInstance().issuingCountry =
                        CardReaderHelper.toAlphaChars(mrzLine1Matcher.group(2)!!)
                    // Group 1 is the two-character document code, group 2 the three-letter
                    // issuing state; line 1 holds no name.
                    ScanSession.getInstance().documentType = mrzLine1Matcher.group(1)
                    ScanSession.getInstance().personalNumber = mrzLine1Matcher.group(5)
                    ScanSession.getInstance().documentNumber = mrzLine1Matcher.group(3)
                    scanDocument.documentNo = mrzLine1Matcher.group(3)
                    cameraXLiveData.idLine1.value = false
                }

                if (mrzLine2Matcher.matches()) {
                    ScanSession.getInstance().mrzLine2 = str
                    // Both dates are stored in the six-digit form read from the line.
                    cameraXLiveData.dateOfBirth.value = mrzLine2Matcher.group(1)
                    cameraXLiveData.expiryDate.value = mrzLine2Matcher.group(4)

                    val genderRaw = mrzLine2Matcher.group(3)?.trim()?.uppercase()
                    // The pattern admits only M, F, X or a filler, so a filler "<" gives an empty
                    // gender.
                    val finalGender = when (genderRaw) {
                        "M" -> "M"
                        "E", "F" -> "F"
                        "X" -> "X"
                        else -> ""
                    }

                    ScanSession.getInstance().dateOfBirth = mrzLine2Matcher.group(1)
                    ScanSession.getInstance().expiryDate = mrzLine2Matcher.group(4)
                    ScanSession.getInstance().gender = finalGender.uppercase()
                    scanDocument.dateOfBirth = mrzLine2Matcher.group(1)
                    scanDocument.expiryDate = mrzLine2Matcher.group(4)
                    ScanSession.getInstance().nationality = mrzLine2Matcher.group(6)
                    cameraXLiveData.idLine2.value = false
                }

                if (mrzLine3Matcher.matches()) {
                    // Fillers and « become spaces and the ends are trimmed, so "DOE<<JANE<<<..."
                    // becomes "DOE  JANE" with the double space kept.
                    ScanSession.getInstance().fullName =
                        str.replace("[<«]".toRegex(), " ").replace("<{3,}[A-Z]".toRegex(), "").trim()
                    ScanSession.getInstance().mrzLine3 = str
                    cameraXLiveData.idLine3.value = false
                }

                // Completion needs all three flags to be false; a flag still null or true, as
                // detectUaeIdCard leaves idLine1 and idLine2, keeps the scan going.
                if (cameraXLiveData.idLine1.value == false && cameraXLiveData.idLine2.value == false && cameraXLiveData.idLine3.value == false) {
                    cameraXLiveData.isScanning.value = false
                    cameraXLiveData.isMrzRead.value = true
                    cameraXLiveData.isDocumentValid.value = true
                    cameraXLiveData.isScanComplete.value = true
                    cameraXLiveData.isCaptureDone.value = true
                    // Breaking here leaves any remaining strings unparsed.
                    break
                }
            } else {
                cameraXLiveData.isDocumentValid.value = false
            }
        }
    }

    /**
     * Detects UAE ID Card using keywords and updates states.
     */
    fun detectUaeIdCard(originalText: String) {
        // Spaces are removed before newlines become spaces, so "UNITED ARAB\nEMIRATES" turns into
        // "UNITEDARAB EMIRATES" and does not match.
        val text = originalText.replace(" ", "").uppercase(Locale.getDefault()).replace("\n", " ")
            .uppercase(Locale.getDefault())
        // A match needs only UNITEDARABEMIRATES somewhere in the text; IDENTITYCARD on its own is
        // not enough.
        if ((text.contains("UNITEDARABEMIRATES") && text.contains("IDENTITYCARD")) || text.contains(
                "UNITEDARABEMIRATES"
            )
        ) {
            cameraXLiveData.text.value = null
            cameraXLiveData.dateOfBirth.value = null
            cameraXLiveData.expiryDate.value = null
            cameraXLiveData.isUaeIdCard.value = true
            cameraXLiveData.idLine1.value = true
            cameraXLiveData.idLine2.value = true
            ScanSession.getInstance().isUaeIdCard = true
        } else {
            cameraXLiveData.isDocumentValid.value = false
        }
    }
}
