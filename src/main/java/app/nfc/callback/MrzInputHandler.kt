package app.nfc.callback

import android.content.Context
import app.auth2.AppUiState
import app.cardreader.CardReaderHelper
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import rentabex.verify.sdk.utils.SdkConfig

/** Extracts the document fields from the scanned MRZ line and stores them
 *  in [ScanDocument] and the current [ScanSession], updating the flags on
 *  `cameraXLiveData`.
 */
class MrzInputHandler(
    private val cameraXLiveData: AppUiState,
    private val scanDocument: ScanDocument,
    private val context: Context,
) {
    var mrzLine1 = ""
    var mrzLine2 = ""

    fun initializeProcess() {
        // With MRZ disabled, the document is marked as read without parsing anything.
        if (!SdkConfig.isMrzEnabled) {
            cameraXLiveData.isMrzRead.value = true
            cameraXLiveData.isScanning.value = false
        } else if (!ScanSession.getInstance().sessionToken.isNullOrEmpty()) {
            // A line too short for the fields below stops the scan like a missing one.
            if (mrzLine1.isNotEmpty() && mrzLine2.length >= 27) {
                // Only mrzLine2 is parsed, using fixed TD3 positions: 0-8 document number, 10-12
                // nationality, 13-18 birth date, 20 sex and 21-26 expiry. Positions 9 and 19 are
                // check digits and are skipped.
                val documentNumberRead = mrzLine2.substring(0, 9)
                val nationalityRead = mrzLine2.substring(10, 13)
                val dateOfBirthRead = mrzLine2.substring(13, 19)
                val sexRead = mrzLine2.substring(20, 21)
                cameraXLiveData.expiryDate.value = mrzLine2.substring(21, 27)

                // Only the document number gets the letter O turned into the digit 0.
                val finalDocumentNumber = documentNumberRead.replace("O", "0")
                val finalNationality = CardReaderHelper.toAlphaChars(nationalityRead)
                val finalDateOfBirth = CardReaderHelper.toDigitChars(dateOfBirthRead)
                val finalSex = CardReaderHelper.toAlphaChars(sexRead)
                cameraXLiveData.expiryDate.value =
                    CardReaderHelper.toDigitChars(cameraXLiveData.expiryDate.value.toString())

                // Every field must be non-empty. Otherwise scanning stops but the MRZ lines are
                // kept.
                if (finalDocumentNumber.isNotEmpty() && finalDateOfBirth.isNotEmpty() &&
                    cameraXLiveData.expiryDate.value!!.isNotEmpty() && finalNationality.isNotEmpty() &&
                    finalSex.isNotEmpty()
                ) {
                    scanDocument.documentNo = finalDocumentNumber
                    scanDocument.dateOfBirth = finalDateOfBirth
                    scanDocument.expiryDate = cameraXLiveData.expiryDate.value as String

                    ScanSession.getInstance().documentNo = finalDocumentNumber
                    ScanSession.getInstance().dateOfBirth = finalDateOfBirth
                    ScanSession.getInstance().expiryDate = cameraXLiveData.expiryDate.value as String
                    ScanSession.getInstance().gender = finalSex
                    ScanSession.getInstance().nationality = finalNationality

                    cameraXLiveData.isMrzRead.value = true
                    cameraXLiveData.isScanning.value = false
                    // Cleared only after a successful parse, so the next attempt needs freshly
                    // captured lines.
                    mrzLine1 = ""
                    mrzLine2 = ""
                } else {
                    cameraXLiveData.isScanning.value = false
                }
            } else {
                cameraXLiveData.isScanning.value = false
            }
        } else {
            cameraXLiveData.isScanning.value = false
        }
    }

    companion object {
        @JvmStatic
        fun replaceLetterWithFiller(input: String): String {
            // Check if the input string is long enough
            if (input.length < 2) {
                return input
            }

            val letters = listOf('K', 'k', 'C', 'c')
            // Check if the second character (index 1) is one of the specified letters
            if (input[1] in letters) {
                // Replace the second character with '<'
                return input.substring(0, 1) + "<" + input.substring(2)
            }

            return input
        }

        @JvmStatic
        fun joinNearbyTokens(input: String): String {
            // Each word is looked for after the previous one, so a repeated word measures distance
            // from its own position. For example, "AB  CD     EF" gives "AB CD": CD sits at a
            // distance of 4-0-2=2, but EF sits at 11-4-2=5, which is more than 3, so output stops.
            val words = input.trim().split("\\s+".toRegex())
            val result = StringBuilder()
            var position = input.indexOf(words[0])

            for (i in words.indices) {
                if (i > 0) {
                    val previousIndex = position
                    val currentIndex = input.indexOf(words[i], previousIndex + words[i - 1].length)
                    position = currentIndex
                    val distance = currentIndex - previousIndex - words[i - 1].length

                    // If distance > 3, stop processing further
                    if (distance > 3) {
                        break
                    }
                    result.append(" ")
                }
                result.append(words[i])
            }

            return result.toString().trim()
        }

        @JvmStatic
        fun digitsToLetters(input: String): String {
            // Map of digits to their corresponding letters
            val digitToLetter = mapOf(
                '1' to 'I',
                '0' to 'O',
                '5' to 'S',
                '8' to 'B',
                '6' to 'G',
                '2' to 'Z',
                '9' to 'G',
            )

            return input.map { char: Char -> digitToLetter[char] ?: char }
                .joinToString("")
        }

        @JvmStatic
        fun replaceAmbiguousFillers(input: String): String {
            val result = StringBuilder()

            for (i in input.indices) {
                // Only a K or C with a '<', 'K' or 'C' on both sides becomes '<'; any other K or C
                // is a letter and is kept. At the string ends a neighbour is null, so the letter is
                // kept. For example, "<<C<" becomes "<<<<" and "ACE" stays "ACE".
                when (input[i]) {
                    'K', 'C' -> {
                        // Check the previous and next characters
                        val prev = if (i > 0) input[i - 1] else null
                        val next = if (i < input.length - 1) input[i + 1] else null

                        // Turn K/C into a filler or keep the letter based on adjacency to filler characters
                        if ((prev == '<' || prev == 'K' || prev == 'C') &&
                            (next == '<' || next == 'K' || next == 'C')
                        ) {
                            // Surrounded by '<', 'K' or 'C': treat it as a filler
                            result.append('<')
                        } else {
                            // Otherwise it is a name character
                            result.append(input[i])
                        }
                    }

                    else -> {
                        // Append all other characters as is
                        result.append(input[i])
                    }
                }
            }

            return result.toString()
        }
    }
}
