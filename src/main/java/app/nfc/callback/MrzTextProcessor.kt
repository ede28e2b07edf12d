/*
 * Reads OCR text from identity-card frames and writes what it finds into the ScanSession
 * singleton, the CameraLiveData observables and the ScanDocument. parseMrzText has two stages:
 * until ScanSession is in MRZ mode it searches the whole text for card headings, and afterwards it
 * matches each 30-character line against three MRZ line patterns. Each matched pattern sets its
 * idLine flag to false, and the line loop returns once all three are false. checkIdentityCard is a
 * separate heading check that lets failing frames go a few times before resetting scan state.
 */
package app.nfc.callback

import app.camera.CameraLiveData
import app.cardreader.CardReaderHelper
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern
import rentabex.verify.sdk.utils.SdkConfig

class MrzTextProcessor(
    val cameraXLiveData: CameraLiveData,
    val scanDocument: ScanDocument
) {

    /**
     * Failing checkIdentityCard calls raise this 0→1→2→3; a failing call made while it is 3 runs
     * the reset instead and sets it back to 0.
     */
    var retryCount = 0

    /**
     * Treats K and C as OCR misreads of the filler '<' only when both neighbours are filler-like,
     * e.g. "<K<" becomes "<<<" while "AKB" keeps K. A lone C that is not between such neighbours
     * is kept as C.
     */
    fun normalizeMrz(input: String): String {
        val sb = StringBuilder()

        for (i in input.indices) {
            when {
                input[i] == 'K' || input[i] == 'C' -> {
                    // Neighbours come from input, not the built output, so "<KK<" gives "<<<<". A
                    // K or C at either end has a null neighbour and is kept.
                    val prev = if (i > 0) input[i - 1] else null
                    val next = if (i < input.length - 1) input[i + 1] else null

                    // Previous AND next are each one of < , K , C → convert to <
                    if ((prev == '<' || prev == 'K' || prev == 'C') &&
                        (next == '<' || next == 'K' || next == 'C')
                    ) {
                        sb.append('<')
                    } else {
                        sb.append(input[i])
                    }
                }

                else -> {
                    sb.append(input[i])
                }
            }
        }

        return sb.toString()
    }

    fun checkIdentityCard(originalText: String) {
        var text = originalText.replace(" ", "")
        text = text.uppercase(Locale.getDefault())
        // Spaces are removed before newlines become spaces, so a heading matches only when it sits
        // on one OCR line; split across two lines, it gains a space and fails.
        text = text.replace("\n", " ")
        text = text.uppercase(Locale.getDefault())

        val hasKingdom = text.contains("KINGDOMOFSAUDIARABIA")
        val hasInterior = text.contains("MINISTRYOFINTERIOR")

        val hasNationalId =
            text.contains("NATIONALIDCARD") || text.contains("RESIDENTIDENTITY")

        val isSaudiIdCard =
            (hasKingdom || hasInterior) && hasNationalId

        // If not found and retry limit not reached
        if (!isSaudiIdCard && retryCount != 3) {
            retryCount++

            cameraXLiveData.isProcessing.value = false

            return
        }

        // Either found or retry limit reached: reset the scan state
        retryCount = 0

        // This reset runs both when the card is found and when the retry limit is hit.
        // isProcessing is left unchanged here.
        cameraXLiveData.text.value = null
        cameraXLiveData.dateOfBirth.value = null
        cameraXLiveData.expiryDate.value = null

        ScanSession.getInstance().let {
            it.isIdentityCard = true
            it.ocrDone = false

            it.frontDone = false
            it.backDone = false
        }
    }


    fun parseMrzText(originalText: String) {

        var  text = originalText.replace(" ", "")
        text = text.uppercase(Locale.getDefault())
        text = text.replace("\n", " ")
        text = text.uppercase(Locale.getDefault())

        // Split into lines
        val lines = originalText.split("\n")

        // Find last line that is NOT empty
        val lastNonEmptyIndex = lines.indexOfLast { it.isNotEmpty() }

        // Take only up to the last non-empty line
        val list = if (lastNonEmptyIndex >= 0)
            // Trailing empty lines are dropped; empty lines in the middle are kept and fail the
            // length check.
            lines.subList(0, lastNonEmptyIndex + 1)
        else
            emptyList<String>()

        // isMrzMode is set by the else branch of an earlier call, so the first frames of a scan
        // only look for headings.
        if (ScanSession.getInstance().isMrzMode) {

            if (!SdkConfig.isMrzEnabled) {
                cameraXLiveData.isProcessing.value = false
                return
            }

            // MRZ patterns
            val mrzLine1Pattern = Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9<K]{11})([0-9<K]{14})")
            val mrzLine2Pattern =
                Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})")
            val mrzLine3Pattern = Pattern.compile("([A-Z]+)<([A-Z<]+)")

            for (currStr in list) {

                // Lines are not uppercased, so lowercase OCR output never matches; '«' is taken as
                // the filler '<'.
                val line = currStr
                    .replace(" ", "")
                    .replace('«', '<')

                if (line.length != 30) {
                    cameraXLiveData.isProcessing.value = false
                    continue
                }

                // ---------------- LINE 1 ----------------
                val mrzLine1Matcher = mrzLine1Pattern.matcher(line)
                val mrzLine2Matcher = mrzLine2Pattern.matcher(line)
                val mrzLine3Matcher = mrzLine3Pattern.matcher(line)

                // The three checks are separate ifs, so a line fitting two patterns, such as
                // letters followed only by fillers, updates both.
                if (mrzLine1Matcher.matches()) {

                    ScanSession.getInstance().mrzLine1 = normalizeMrz(line)
                    // For "IDSAU1234567890<" plus fourteen '<', group 2 is "SAU" and group 3
                    // "1234567890<"; only the live text passes group 3 through toDigitChars.
                    val  idNumber = CardReaderHelper.toDigitChars(
                        Objects.requireNonNull(mrzLine1Matcher.group(3))
                    )
                    cameraXLiveData.text.value = idNumber

                    val issuingCountry = CardReaderHelper.toAlphaChars(
                        Objects.requireNonNull(mrzLine1Matcher.group(2))
                    )
                    ScanSession.getInstance().issuingCountry = issuingCountry

                    ScanSession.getInstance().documentType = mrzLine1Matcher.group(1)
                    ScanSession.getInstance().documentNumber = mrzLine1Matcher.group(3)

                    scanDocument.documentNo = mrzLine1Matcher.group(3)

                    cameraXLiveData.idLine1.value = false
                }

                // ---------------- LINE 2 ----------------
                if (mrzLine2Matcher.matches()) {
                    ScanSession.getInstance().mrzLine2 = normalizeMrz(line)
                    val  dob = mrzLine2Matcher.group(1)
                    cameraXLiveData.dateOfBirth.value = dob

                    val  expiry = mrzLine2Matcher.group(4)
                    cameraXLiveData.expiryDate.value = expiry

                    val genderStr = mrzLine2Matcher.group(3)
                        ?.trim()
                        ?.uppercase(Locale.ROOT)

                    // After a match group 3 is M, F, X or '<'; '<' falls to else and stores an
                    // empty gender.
                    val gender = when (genderStr) {
                        "M" -> "M"
                        "F", "E" -> "F"
                        "X" -> "X"
                        else -> ""
                    }

                    // Dates are stored as the six digits read, e.g. "900115"; the check digits in
                    // groups 2 and 5 are not used here.
                    ScanSession.getInstance().dateOfBirth = mrzLine2Matcher.group(1)
                    ScanSession.getInstance().expiryDate = mrzLine2Matcher.group(4)
                    ScanSession.getInstance().gender = gender.uppercase(Locale.ROOT)

                    scanDocument.dateOfBirth = mrzLine2Matcher.group(1)
                    scanDocument.expiryDate = mrzLine2Matcher.group(4)

                    val nationality = mrzLine2Matcher.group(6)
                    ScanSession.getInstance().nationality = nationality

                    cameraXLiveData.idLine2.value = false
                }

                // ---------------- LINE 3 ----------------
                if (mrzLine3Matcher.matches()) {

                    val full = normalizeMrz(line)

                    // A trailing K is read as filler; the surname ends at the first double filler,
                    // e.g. "DOE<<JOHNK" gives "DOE".
                    val surname = full
                        .replace(Regex("K$"), "<")
                        .substringBefore("<<")
                        .replace(Regex("[<«]"), " ")
                        .replace(Regex("\\s+"), " ")
                        .trim()

                    ScanSession.getInstance().surname =
                        CardReaderHelper.cleanOcrText(surname)

                    // The given names follow the first double filler; cleanOcrText turns the
                    // fillers between them into spaces.
                    val givenName =
                        full.replace(Regex("K$"), "<").substringAfter("<<", "")

                    ScanSession.getInstance().givenName =
                        CardReaderHelper.cleanOcrText(givenName)

                    cameraXLiveData.idLine3.value = false
                }

                // Stop once all three MRZ lines have been read
                if (!(cameraXLiveData.idLine1.value != false || cameraXLiveData.idLine2.value != false
                            || cameraXLiveData.idLine3.value != false)
                ) return
            }

        } else {

            // The kingdom heading alone makes both checks true, so the iqama branch runs only with
            // MINISTRYOFINTERIOR and RESIDENTIDENTITY but neither the kingdom heading nor
            // NATIONALIDCARD.
            val isSaudiIdCard = text.contains("KINGDOMOFSAUDIARABIA") ||
                    (text.contains("MINISTRYOFINTERIOR") &&
                            text.contains("NATIONALIDCARD"))

            val isSaudiIqama =  text.contains("KINGDOMOFSAUDIARABIA") ||
                    (text.contains("MINISTRYOFINTERIOR") &&
                            text.contains("RESIDENTIDENTITY"))

            if (isSaudiIdCard) {
                ScanSession.getInstance().isMrzMode = true
                cameraXLiveData.isProcessing.value = false
            } else {
                if (isSaudiIqama) {
                    // This path sets isSaudiIdCard but not isMrzMode, so later frames keep taking
                    // the heading search.
                    ScanSession.getInstance().isSaudiIdCard = true
                    cameraXLiveData.isProcessing.value = false
                }  else {
                    cameraXLiveData.isProcessing.value = false
                }
            }
        }
    }

}
