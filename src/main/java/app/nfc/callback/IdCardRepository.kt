/*
 * Reads OCR text from camera frames of an identity card and turns it into the three 30-character
 * lines of a machine-readable zone plus the document number, birth date, expiry date, sex and
 * nationality. processFrontText runs on the card's front: it checks keywords for the configured
 * document type, clears earlier values and re-arms the line flags. For Oman it also calls
 * extractFrontIdNumber, which stores a front-side number and switches the session into similar
 * mode. processTextBlocks then runs once per back-side frame. The idLine1/2/3 flags in the UI
 * state mark which zone lines are still wanted, and the lines themselves persist in
 * currentSession(), so one line can come from one frame and the rest from later frames. Once all
 * values are present, processTextBlocks copies them into scanDocument and raises the completion
 * and navigation flags. The companion helpers repair common OCR confusions between filler
 * characters, letters and digits.
 */
package app.nfc.callback

import app.auth2.AppUiState
import app.cardreader.CardReaderHelper.buildMrzLine
import app.cardreader.CardReaderHelper.containsCardKeyword
import app.cardreader.CardReaderHelper.containsDataLabel
import app.cardreader.CardReaderHelper.isSimilarIgnoreCase
import app.cardreader.CardReaderHelper.toAlphaChars
import app.cardreader.CardReaderHelper.toDigitChars
import app.nfc.passport.MessageLogger
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession.SessionHolder.currentSession
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.utils.SdkConfig
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Writes its results to two places: the observable values of cameraXLiveData and the session
 * returned by currentSession(). It keeps no per-frame state of its own apart from
 * idNumberExtracted, so the same instance can be fed frame after frame.
 */
class IdCardRepository(
    val cameraXLiveData: AppUiState,
    val scanDocument: ScanDocument
) {

    val logger = MessageLogger("IdCardRepository")
    var idNumberExtracted = false

    fun processTextBlocks(textAll: Array<String>) {
        var gender = ""
        // For data-label cards the pattern is anchored and covers all 30 characters: 2 letters, 3
        // letters, 9 fillers, a digit, 9 digits and 6 fillers. Otherwise it covers only 2+3+9+1 =
        // 15 characters, and it is later matched against just the first 15 characters of a line.
        val idLineRegex: Pattern = if (currentSession().isDataLabelCard() == true) {
            Pattern.compile("^([A-Z]{2})([A-Z]{3})(<{9})([0-9]{1})([0-9]{9})(<{6})$")
        } else {
            Pattern.compile("([A|C|I][A-Z0-9<K]{1})([A-Z]{3})([A-Z0-9<]{9})([0-9]{1})")
        }

        // Both variants add up to 30 characters: 6+1+1+6+4+11+1 and 6+1+1+6+1+3+11+1. In both,
        // group 1 is the six-digit birth date, group 3 the sex code and group 4 the six-digit
        // expiry date. Only the second variant has a three-letter group 6, which is read as the
        // nationality.
        val idDataRegex: Pattern = if (currentSession().isDataLabelCard() == true) {
            Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{4})(<{11})([0-9]{1})")
        } else {
            Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([A-Z0-9<]{1})")
        }

        // Used with matches(), so the whole line must be letters and fillers. A leading letter run
        // must be followed by a '<', and any digit makes the match fail.
        val idNameRegex: Pattern = Pattern.compile("([A-Z]+)<([A-Z<]+)")

        // Detection runs only while cardDetected is exactly false. If the value is null, both this
        // block and the parsing block below are skipped, and the call goes straight to the final
        // line check.
        if (cameraXLiveData.cardDetected.value == false) {
            // Joined with spaces so each keyword test can run over the whole frame at once.
            val allText = textAll.joinToString(" ")
            // The keyword test depends on session flags, checked in this order: Oman, data-label,
            // Kuwait, similar mode, then the default. The similar-mode branch and the default
            // branch run the same test.
            if (currentSession().isOman() == true) {
                if (containsCardKeyword(allText)) {
                    cameraXLiveData.cardDetected.value = true
                }
            } else if (currentSession().isDataLabelCard() == true) {
                if (containsDataLabel(allText)) {
                    cameraXLiveData.cardDetected.value = true
                }
            } else if (currentSession().isKuwait == true) {
                // A fixed list of phrases. A substring hit on any one of them marks the card as
                // detected.
                val keywords = listOf("مؤسسة ندى الخليج", "الرقم المدني", "فصيلة الدم", "القطعة", "الوحدة", "شارع", "منزل", "Serial No:")
                if (keywords.any { allText.contains(it) }) {
                    cameraXLiveData.cardDetected.value = true
                }
            } else if (currentSession().isSimilarMode == true){

                   if (isSimilarIgnoreCase(allText)) {
                       cameraXLiveData.cardDetected.value = true
                   }

            }else {
                if (isSimilarIgnoreCase(allText)) {
                    cameraXLiveData.cardDetected.value = true
                }
            }
        }
        if (cameraXLiveData.cardDetected.value == true) {
            // In similar mode the zone counts as confirmed only once some raw line starts with
            // "IDOMN". Every other mode confirms immediately. The flag lives in the session, so
            // after the first success this check is no longer repeated.
            if(currentSession().isSimilarMode == true && currentSession().mrzConfirmed == false) {
                for (line in textAll) {
                    if (line.startsWith("IDOMN")) {
                        logger.log("Id card confirm via MRZ successfully")
                        currentSession().mrzConfirmed = true
                        break
                    }
                }
            }else {
                currentSession().mrzConfirmed = true
            }

            if (currentSession().mrzConfirmed == true) {
                if (cameraXLiveData.idLine3.value == true) {
                    run nameLine@{
                        for (line in textAll) {
                            // Only raw lines of exactly 30 characters can be a name line. Each
                            // rejected line also reports a failed scan result.
                            if (line.length != 30) {
                                cameraXLiveData.setScanResult(false)
                                continue
                            }

                            // Spaces are removed before normalizing, so "SMITH << JOHN" is tested
                            // as "SMITH<<JOHN". Runs of K or C between fillers become '<', and '«'
                            // is read as '<'.
                            val str = line.replace(" ", "").uppercase(Locale.ROOT)
                            val nameLine = normalizeFillerChars(str).replace("«", "<")
                            if (isBlankNameLine(nameLine)) {
                                cameraXLiveData.setScanResult(false)
                                continue
                            }

                            val nameMatcher = idNameRegex.matcher(nameLine)
                            if (nameMatcher.matches()) {

                                // Fillers turn into spaces, so a double filler leaves an empty
                                // part after the split. For example, "SMITH<<JOHN<<<…" gives the
                                // parts ["SMITH", "", "JOHN"]. The loop rebuilds this as "SMITH<"
                                // + "" + "<" + "JOHN" = "SMITH<<JOHN" and then pads it back to 30.
                                val rawName = nameLine
                                    .replace("<", " ")
                                    .replace("«", " ")
                                    .trim()

                                val nameParts = rawName.split(" ")

                                val mrzName = StringBuilder()
                                mrzName.append(nameParts[0])
                                    .append("<")
                                for (i in 1 until nameParts.size) {
                                    mrzName.append(nameParts[i])
                                    if (i < nameParts.size - 1) {
                                        mrzName.append("<")
                                    }
                                }
                                while (mrzName.length < 30) {
                                    mrzName.append("<")
                                }
                                val processed = replaceTrailingFiller(mrzName.toString())
                                // replaceTrailingFiller keeps the length, so this rejects only a
                                // rebuilt name that came out longer than 30. A rejected name moves
                                // on to the next raw line.
                                if (processed.length != 30) continue
                                // A run of three or more fillers followed by a letter collapses to
                                // one '<', and the letter is dropped. For example, "JANE<<<X<<"
                                // becomes "JANE<<<".
                                val converted = Regex("<{3,}[A-Z]").replace(processed, "<")
                                currentSession().mrzLine3 = digitsToLetters(converted)
                                // The session name strips the trailing fillers and turns the inner
                                // ones into spaces. So "SMITH<<JOHN<<…" gives "SMITH  JOHN",
                                // keeping both spaces.
                                currentSession().name =
                                    currentSession().mrzLine3
                                        ?.replace(Regex("<+$"), "")          // remove rightmost fillers
                                        ?.replace("<", " ")
                                        ?.trim()
                                // Clearing the flag and leaving only the labelled run means
                                // processing falls through to the line-1/line-2 pass in this same
                                // frame.
                                cameraXLiveData.idLine3.value = false
                                return@nameLine
                            }

                        }
                        // No usable name line in this frame
                        cameraXLiveData.setScanResult(false)
                        return
                    }
                }
                if (cameraXLiveData.idLine3.value == false) {
                    val lineIterator = textAll.iterator()
                    while (lineIterator.hasNext()) {
                        var split = lineIterator.next()
                        val str = split.replace(" ", "").uppercase(Locale.ROOT)
                        val lineBuilder = StringBuilder(
                            normalizeFillerChars(str).replace("«", "<")
                        )
                        val nameMatcher = idNameRegex.matcher(lineBuilder.toString())
                        logger.log("Attempting to match name pattern with string: $lineBuilder")
                        if (nameMatcher.matches() && cameraXLiveData.idLine3.value == true) {
                            logger.log("MRZ3 pattern matched for name")
                            currentSession().name =
                                lineBuilder.toString()
                                    .replace("<", " ")
                                    .replace("«", " ")
                                    .trim()
                                    .replace(Regex("<+$"), "")
                                    .trim()

                            var rawName = lineBuilder.toString()
                            logger.log("Raw name from MRZ: $rawName")
                            currentSession().name = rawName.replace("<", " ").replace("«", " ").trim()
                            logger.log("Processed name: ${currentSession().name}")
                            // The name is split on single spaces, so consecutive fillers become
                            // empty parts. The rebuild below turns those back into extra '<'
                            // characters.
                            val nameParts = currentSession().name?.split(" ") ?: emptyList()
                            logger.log("Name parts: ${nameParts.joinToString(", ")}")
                            val mrzName = StringBuilder()
                            mrzName.append(nameParts.getOrNull(0) ?: "").append("<")
                            logger.log("Added first name: $mrzName")
                            for (i in 1 until nameParts.size) {
                                mrzName.append(nameParts[i])
                                if (i < nameParts.size - 1) {
                                    mrzName.append("<")
                                }
                            }
                            while (mrzName.length < 30) {
                                mrzName.append("<")
                            }
                            // replaceTrailingFiller keeps the length, so split is 30 characters
                            // whenever the rebuilt name fitted in 30.
                            split = replaceTrailingFiller(mrzName.toString())

                            logger.log("Final formatted MRZ3 name: $split")
                            currentSession().mrzLine3 = split
                            logger.log("Stored MRZ3 line in Utility: ${currentSession().mrzLine3}")
                            cameraXLiveData.idLine3.value = false
                            logger.log("Name processing completed successfully")
                        } else {
                            logger.log("Name pattern did not match or IdLine3 was false")
                            logger.log("Matcher result: ${nameMatcher.matches()}")
                            logger.log("IdLine3 value: ${cameraXLiveData.idLine3.value}")
                        }

                        var mrzCode = lineBuilder.toString()
                        // This handles a '0' read just before "MN". For the rewrite to happen,
                        // "MN" must start at index 2 or later. From that '0' onward, each '0' in
                        // the rest of the line becomes 'O'. For example, "ID0MN123…" becomes
                        // "IDOMN123…".
                        val mnIndex = lineBuilder.indexOf("MN")
                        if (mnIndex > 1 && lineBuilder[mnIndex - 1] == '0') {
                            val modified = lineBuilder.substring(0, mnIndex - 1)
                            val remainder = lineBuilder.substring(mnIndex - 1)
                            var fixedRemainder = remainder
                            if (remainder.startsWith("0")) {
                                fixedRemainder = remainder.replace("0", "O")
                            }
                            mrzCode = modified + fixedRemainder
                        }
                        // An empty line has no last character and holds no zone line; a
                        // trailing 'O' is read as the digit 0.
                        if (mrzCode.isEmpty()) continue
                        val lastChar = mrzCode[mrzCode.length - 1]
                        if (lastChar.isLetter()) {
                            if (lastChar == 'O' || lastChar == 'o') {
                                mrzCode = mrzCode.substring(0, mrzCode.length - 1) + "0"
                            }
                        }
                        var codeToMatch = mrzCode
                        // Lines of 25 to 29 characters that end in a digit get '<' inserted before
                        // that digit until they reach 30. Shorter lines are left as they are.
                        if (codeToMatch.length >= 25) {
                            codeToMatch = padMrzLine(codeToMatch)
                        }

                        // The matcher is only built here. matches() is called below, and only when
                        // the padded line is exactly 30 characters long, because of the
                        // short-circuit.
                        val dataMatcher = idDataRegex.matcher(
                            buildMrzLine(codeToMatch, currentSession().isDataLabelCard() != true)
                        )
                        var strToMatch = lineBuilder.toString()
                        // The 15-character pattern for ordinary cards is tested against the line's
                        // first 15 characters. Data-label cards test the whole line against their
                        // anchored 30-character pattern.
                        if (currentSession().isDataLabelCard() != true) {
                            if (lineBuilder.length > 15) {
                                strToMatch = lineBuilder.substring(0, 15)
                            }
                        }
                        val matcher: Matcher = idLineRegex.matcher(strToMatch)
                        if (matcher.matches() && cameraXLiveData.idLine1.value == true) {
                            // Pads the line to 30 with fillers. A line already 30 or more
                            // characters long gets nothing appended, because the range is empty.
                            for (i in 0 until 30 - lineBuilder.length) {
                                lineBuilder.append("<")
                            }
                            val templine = lineBuilder.toString()
                            var uid = templine.uppercase(Locale.ROOT)
                            // In similar mode, stray K and S characters in the trailing run become
                            // fillers first. Then any K or C between fillers is normalized.
                            if (currentSession().isSimilarMode == true) {
                                uid = normalizeFillerChars(
                                    replaceTrailingFillerStrict(uid)
                                )
                            }
                            // Only the first two characters are remapped, with '0' becoming 'O'
                            // and 'K' becoming 'C'. The rest of the line is stored unchanged.
                            if (currentSession().isDataLabelCard() == true && uid.length >= 2) {
                                val first = uid.substring(0, 2).map { ch ->
                                    when (ch) {
                                        '0' -> 'O'
                                        'K' -> 'C'
                                        else -> ch
                                    }
                                }.joinToString("")
                                currentSession().mrzLine1 = first + uid.substring(2)
                            } else {
                                currentSession().mrzLine1 = uid
                            }

                            // Data-label cards take the nine-digit group 5 as the document number
                            // and set idNumberExtracted. Other cards take the nine-character group
                            // 3, passed through toDigitChars.
                            if (currentSession().isDataLabelCard() == true) {
                                cameraXLiveData.setText(toDigitChars(matcher.group(5)))
                                idNumberExtracted = true
                            } else if (!idNumberExtracted) {
                                cameraXLiveData.setText(toDigitChars(matcher.group(3)))
                            }

                            // For Kuwait, the number from group 3 is replaced by a 12-digit value.
                            // The first pattern takes the 12 digits that end the line before any
                            // trailing fillers. In "…A123456789012<<<" it takes "123456789012".
                            // The fallback takes the last non-overlapping run of 12 digits
                            // anywhere. Inside a run of 15 digits, that means its first 12.
                            if (currentSession().isKuwait == true) {
                                if (idNumberExtracted == false) {
                                    // Prefer 12 digits followed only by fillers at the end of the line
                                    val mrzString = lineBuilder.toString()
                                    val kuwaitIdPattern = Regex(""".*?(\d{12})[<]*$""")
                                    val match = kuwaitIdPattern.find(mrzString)

                                    if (match != null) {
                                        val kuwaitDocNo = match.groupValues[1]
                                        logger.log("Full MRZ: $mrzString")
                                        logger.log("Kuwait ID document number extracted: $kuwaitDocNo")
                                        cameraXLiveData.setText(kuwaitDocNo)
                                    } else {
                                        // Fall back to the last run of 12 digits
                                        val oldFormatMatcher = Regex("\\d{12}").findAll(mrzString).lastOrNull()
                                        if (oldFormatMatcher != null) {
                                            val kuwaitDocNo = oldFormatMatcher.value
                                            logger.log("Kuwait ID document number (last 12 digits): $kuwaitDocNo")
                                            cameraXLiveData.setText(kuwaitDocNo)
                                        } else {
                                            logger.log("Kuwait ID pattern not found, falling back to default")
                                            cameraXLiveData.setText(toDigitChars(matcher.group(3)))
                                        }
                                    }
                                }
                            } else {
                                if (idNumberExtracted == false) {
                                    cameraXLiveData.setText(toDigitChars(matcher.group(3)))
                                }// Default for other document types
                            }

                            // Group 2 is the three-letter field after the two-character code.
                            // Group 1 is the two-character code itself, which becomes
                            // documentNumber after the same 0→O and K→C remap on data-label cards.
                            val lastName = toAlphaChars(matcher.group(2))
                            currentSession().setLastName(lastName)
                            var documentNumber = matcher.group(1)
                            currentSession().documentNumber = (
                                if (currentSession().isDataLabelCard() == true && documentNumber != null) {
                                    documentNumber.map { ch ->
                                        when (ch) {
                                            '0' -> 'O'
                                            'K' -> 'C'
                                            else -> ch
                                        }
                                    }.joinToString("")
                                } else {
                                    documentNumber
                                }
                            )
                            cameraXLiveData.idLine1.value = false
                        }
                        if (codeToMatch.length == 30 && dataMatcher.matches() && cameraXLiveData.idLine2.value == true) {
                            val formattedData = buildMrzLine(codeToMatch, currentSession().isDataLabelCard() != true)
                            val dataBuilder = StringBuilder(formattedData)
                            currentSession().mrzLine2 = formattedData
                            cameraXLiveData.dateOfBirth.value = dataMatcher.group(1)
                            cameraXLiveData.expiryDate.value = dataMatcher.group(4)
                            val sexCode = dataMatcher.group(3)
                                ?.trim()
                                ?.uppercase()
                            // The pattern allows only M, F, X or '<' for group 3, so a filler maps
                            // to an empty gender.
                            val mappedGender = when (sexCode) {
                                "M" -> "M"
                                "F" -> "F"
                                "E" -> "F"   // ignore gender and set as F
                                "X" -> "X"
                                else -> ""
                            }
                            currentSession().gender = mappedGender
                            // The data-label pattern has no nationality group; its group 6 is the
                            // run of 11 fillers. So nationality is left null for those cards.
                            val nationality = if (currentSession().isDataLabelCard() == true) {
                                null
                            } else {
                                dataMatcher.group(6)
                            }
                            currentSession().nationality = nationality

                            // Extract Kuwait ID address if available (EGY followed by 8 digits)
                            if (currentSession().isKuwait == true) {
                                val addressPattern = Regex("""EGY(\d{8})""")
                                val addressMatch = addressPattern.find(dataBuilder.toString())
                                if (addressMatch != null) {
                                    val addressNumber = addressMatch.groupValues[1]
                                    logger.log("Kuwait ID address number extracted: $addressNumber")
                                }
                            }

                            cameraXLiveData.idLine2.value = false
                            gender = mappedGender
                        }
                        // Only flags that are exactly false count here. A null flag keeps the loop
                        // running through every remaining line.
                        if (cameraXLiveData.idLine1.value == false && cameraXLiveData.idLine2.value == false && cameraXLiveData.idLine3.value == false) {
                            break
                        }
                    }
                }
            }
        }
        logger.log("Final value before validation - MRZ3: ${currentSession().mrzLine3}")
        // The three zone lines persist in the session between calls, so this passes as soon as
        // each has been found in some frame since they were last cleared.
        if (currentSession().mrzLine1 == null || currentSession().mrzLine2 == null || currentSession().mrzLine3 == null) {
            logger.log("Missing MRZ lines - MRZ1: ${currentSession().mrzLine1 != null}, MRZ2: ${currentSession().mrzLine2 != null}, MRZ3: ${currentSession().mrzLine3 != null}")
            cameraXLiveData.setScanResult(false) // continue scanning
            return
        }
        // All MRZ lines are present, proceed with scanning
        logger.log("All MRZ lines found. Proceeding with validation")
        // If scanEnabled is false, the call skips to the reset at the end. If it is null or true,
        // validation is entered, but only a true value can reach the success branches. A null
        // value falls through to the failure at the bottom of this block.
        if (cameraXLiveData.scanEnabled.value != false) {
            val number = cameraXLiveData.expiryDate.value
            if (number != null) {
                if (number.isNotEmpty()) {
                    if (cameraXLiveData.scanEnabled.value == true) {
                        // A document number or date of birth not read again since the values were
                        // reset counts as empty, even though all MRZ lines are stored.
                        val docNo = cameraXLiveData.text.value.orEmpty()
                        if (docNo.isNotEmpty()) {
                            val dob = cameraXLiveData.dateOfBirth.value.orEmpty()
                            if (dob.isNotEmpty()) {
                                // Similar mode requires the number read from the front to equal
                                // the back-side number with its fillers removed. If no front
                                // number is available, the call returns without reporting any scan
                                // result.
                                if (currentSession().isSimilarMode == true) {
                                    val frontIdDigits = currentSession().readIdNumber()
                                    if (frontIdDigits != null && frontIdDigits.isNotEmpty()) {
                                        val backIdDigits = docNo.replace("<", "")
                                        // The comparison is an exact string match. For example, a
                                        // front "12345678" matches a back "12345678<", but not
                                        // "012345678".
                                        if (frontIdDigits == backIdDigits) {
                                            cameraXLiveData.idMismatch.value = false
                                            logger.log("ID number validation successful: $frontIdDigits")
                                            cameraXLiveData.mismatchAlert.value = false
                                            try {
                                                if (number.isNotEmpty()) {
                                                    // On success, the values are copied into both
                                                    // scanDocument and the session, scanning is stopped,
                                                    // and the completion, result, ready and navigation
                                                    // flags are raised in that order.
                                                    scanDocument.documentNo = docNo
                                                    scanDocument.dateOfBirth = dob
                                                    scanDocument.expiryDate = number
                                                    currentSession().documentNo = docNo
                                                    currentSession().dateOfBirth = dob
                                                    currentSession().expiryDate = number
                                                    currentSession().gender = gender.uppercase()
                                                    cameraXLiveData.scanning.value = false
                                                    cameraXLiveData.scanCompleted.value = true
                                                    cameraXLiveData.setScanResult(true)
                                                    cameraXLiveData.mrzReady.value = true
                                                    cameraXLiveData.navigateNext.value = true
                                                    return
                                                } else {
                                                    cameraXLiveData.setScanResult(false)
                                                    return
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                cameraXLiveData.setScanResult(false)
                                                return
                                            }
                                        } else {
                                            logger.log("ID number mismatch detected! Front: $frontIdDigits, Back: $backIdDigits")
                                            // On a mismatch, all three zone lines are cleared and
                                            // all three flags are re-armed, so the next frames
                                            // read the back side from scratch. The mismatch flags
                                            // are set for the UI to show.
                                            currentSession().mrzLine1 = null
                                            currentSession().mrzLine2 = null
                                            currentSession().mrzLine3 = null
                                            cameraXLiveData.idLine1.value = true
                                            cameraXLiveData.idLine2.value = true
                                            cameraXLiveData.idLine3.value = true
                                            cameraXLiveData.idMismatch.value = true
                                            cameraXLiveData.setScanResult(false)
                                            cameraXLiveData.mismatchAlert.value = true
                                            logger.log("MRZ data cleared - ready for new card scan")
                                            return
                                        }
                                    }
                                    return
                                } else {
                                    // Outside similar mode, nothing is cross-checked against the
                                    // front side. A non-empty document number, birth date and
                                    // expiry date are enough to succeed.
                                    cameraXLiveData.mismatchAlert.value = false
                                    logger.log("ID number front side and back side not checked!")
                                    try {
                                        if (number.isNotEmpty()) {
                                            scanDocument.documentNo = docNo
                                            scanDocument.dateOfBirth = dob
                                            scanDocument.expiryDate = number
                                            currentSession().documentNo = docNo
                                            currentSession().dateOfBirth = dob
                                            currentSession().expiryDate = number
                                            currentSession().gender = gender.uppercase()
                                            cameraXLiveData.scanning.value = false
                                            cameraXLiveData.scanCompleted.value = true
                                            cameraXLiveData.setScanResult(true)
                                            cameraXLiveData.mrzReady.value = true
                                            cameraXLiveData.navigateNext.value = true
                                            return
                                        } else {
                                            cameraXLiveData.setScanResult(false)
                                            return
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        cameraXLiveData.setScanResult(false)
                                        return
                                    }
                                }
                            }
                        }
                    }
                    // Reached when scanEnabled is null, or when the document number or birth date
                    // is still empty.
                    cameraXLiveData.mismatchAlert.value = false
                    cameraXLiveData.setScanResult(false)
                    return
                } else {
                    cameraXLiveData.setScanResult(false)
                    return
                }
            } else {
                cameraXLiveData.setScanResult(false)
                return
            }
        }
        // Reached only when scanEnabled is false. It clears the read values and re-arms all three
        // line flags. The zone lines already stored in the session are kept.
        cameraXLiveData.setText(null)
        cameraXLiveData.dateOfBirth.value = null
        cameraXLiveData.expiryDate.value = null
        cameraXLiveData.idLine1.value = true
        cameraXLiveData.idLine2.value = true
        cameraXLiveData.idLine3.value = true
        cameraXLiveData.setScanResult(false)
        return
    }

    /**
     * Spaces are removed before newlines turn into spaces, so keywords match only within one OCR
     * line. For example, "SULTANATE\nOF OMAN" becomes "SULTANATE OFOMAN", which does not contain
     * "SULTANATEOFOMAN".
     */
    fun processFrontText(originalText: String) {
        var text = originalText.replace(" ", "")
        text = text.uppercase(Locale.getDefault())

        var cleantext = text.replace("\n", " ")
        cleantext = cleantext.uppercase(Locale.getDefault())

        logger.debug("Front view scanning : $cleantext")

        val viewType = SdkConfig.viewType

        // The document type comes from the SDK configuration, not from the text. Text that matches
        // another country's keywords is therefore rejected.
        when (viewType) {
            DocumentType.OMAN_ID -> {
                // Front of an Oman identity or resident card: attempt to extract the ID number
                if (cleantext.contains("SULTANATEOFOMAN") && (cleantext.contains("IDENTITYCARD") || cleantext.contains("RESIDENTCARD"))) {
                    // The original text is passed on, with its newlines intact, so the number can
                    // be searched for line by line.
                    extractFrontIdNumber(originalText)
                } else {
                    // Not a valid Oman document
                    cameraXLiveData.scanResult.value = false
                }
            }

            DocumentType.KUWAIT_ID -> {
                // Kuwait and Bahrain re-arm only the line-1 and line-2 flags; idLine3 keeps
                // whatever value it had. They also set the country flag that processTextBlocks
                // later branches on.
                if (cleantext.contains("STATEOFKUWAITCIVILIDCARD") || cleantext.contains("CIVILID")) {
                    cameraXLiveData.text.value = null
                    cameraXLiveData.dateOfBirth.value = null
                    cameraXLiveData.expiryDate.value = null
                    cameraXLiveData.frontScanned.value = true
                    cameraXLiveData.idLine1.value = true
                    cameraXLiveData.idLine2.value = true
                    currentSession().isKuwait = true
                } else {
                    cameraXLiveData.scanResult.value = false
                }
            }

            DocumentType.BAHRAIN_ID -> {
                // The condition holds for any text containing "KINGDOMOFBAHRAIN", whether or not
                // "IDENTITYCARD" is also present.
                if ((cleantext.contains("KINGDOMOFBAHRAIN") && cleantext.contains("IDENTITYCARD")) || cleantext.contains("KINGDOMOFBAHRAIN")) {
                    cameraXLiveData.text.value = null
                    cameraXLiveData.dateOfBirth.value = null
                    cameraXLiveData.expiryDate.value = null
                    cameraXLiveData.frontScanned.value = true
                    cameraXLiveData.idLine1.value = true
                    cameraXLiveData.idLine2.value = true
                    currentSession().isBahrain = true
                } else {
                    cameraXLiveData.scanResult.value = false
                }
            }


            else -> {
                // Any other configured document type is reported as a failed front scan.
                cameraXLiveData.scanResult.value = false
            }
        }
    }

    /**
     * Stores the first standalone run of 7 to 9 digits found on any line. Because of the word
     * boundaries, "ID 12345678" yields "12345678", while a 10-digit run such as "1234567890"
     * yields nothing.
     */
    fun extractFrontIdNumber(fullText: String) {
        val lines = fullText.split("\n")
        val idPattern = Pattern.compile("""\b(\d{7,9})\b""")
        logger.debug("Attempting to extract ID from front scan. Full text: $fullText")
        for (line in lines) {
            logger.debug("Checking line: $line")
            val matcher = idPattern.matcher(line)
            if (matcher.find()) {
                val potentialId = matcher.group(1)
                if (potentialId != null && potentialId.length in 7..9) {
                    logger.debug("Extracted ID number from front scan: $potentialId (${potentialId.length} digits)")
                    currentSession().frontIdNumber = potentialId
                    break
                }
            }
        }
        // This checks the session value, so a number stored by an earlier call also lets this call
        // continue, even if none was found this time.
        if (currentSession().frontIdNumber == null) {
            logger.debug("WARNING: No ID number extracted from front scan")
            return
        }
        cameraXLiveData.text.value = null
        cameraXLiveData.dateOfBirth.value = null
        cameraXLiveData.expiryDate.value = null
        cameraXLiveData.frontScanned.value = true
        cameraXLiveData.idLine1.value = true
        cameraXLiveData.idLine2.value = true
        // Similar mode makes processTextBlocks wait for an "IDOMN" line and compare the back-side
        // number against the stored front number.
        currentSession().isSimilarMode = true
    }


    companion object {

        /**
         * Each K or C is judged by its neighbours in the input string, not by characters already
         * converted. For example, "JOHN<K<<" becomes "JOHN<<<<", and "<KK<" becomes "<<<<", while
         * the K in "SMITHK<<" is kept because it follows 'H'. Only K and C are ever changed, and
         * the length is preserved.
         */
        fun normalizeFillerChars(str: String): String {
            val sb = StringBuilder()

            for (i in str.indices) {
                val c = str[i]

                if (c == 'K' || c == 'C') {
                    val prev = if (i > 0) str[i - 1] else null
                    // A K or C counts as filler only when both neighbours are filler-like; at
                    // either end of the string one neighbour is null, so a K or C there is always
                    // kept as the letter it is, e.g. "ACB" keeps its 'C'.
                    val next = if (i < str.length - 1) str[i + 1] else null

                    // If neighbors are <, K, or C ⇒ it's filler → convert to <
                    if ((prev == '<' || prev == 'K' || prev == 'C') && (next == '<' || next == 'K' || next == 'C')) {
                        sb.append('<')  // filler
                    } else {
                        sb.append(c)  // a real letter
                    }
                } else {
                    sb.append(c)
                }
            }

            return sb.toString()
        }
        /**
         * Turns K and S (in either case) in the trailing filler run into '<', stepping back first
         * so that K or S letters glued to the last word stay part of it. For example,
         * "BROOKS<<<<S": the first loop stops at the 'O', the second moves forward over "KS", and
         * the result is "BROOKS<<<<<". The length is preserved. An all-filler string has every K
         * and S converted.
         */
        fun replaceTrailingFiller(str: String): String {
            val chars = str.toCharArray()
            var i = chars.size - 1

            // Skip filler-like characters (<, K, S, k, s) from the end
            while (i >= 0 && (chars[i] == '<' || chars[i] == 'K' || chars[i] == 'S' || chars[i] == 'k' || chars[i] == 's')) {
                i--
            }
            // K or S letters that follow the name's last other letter with no filler between are its own
            while (i >= 0 && i + 1 < chars.size && chars[i] != '<' && chars[i + 1] != '<') i++

            // From that index to end, convert K, S, k, s → <
            for (j in i + 1 until chars.size) {
                if (chars[j] == 'K' || chars[j] == 'S' || chars[j] == 'k' || chars[j] == 's') {
                    chars[j] = '<'
                }
            }

            return String(chars)
        }

        // Only convert stray S/K to '<' in the trailing filler run.
        fun replaceTrailingFillerStrict(str: String): String {
            val chars = str.toCharArray()
            var i = chars.size - 1

            // Skip only canonical fillers '<' (and existing 'K','S' so we can edit the contiguous run)
            while (i >= 0 && (chars[i] == '<' || chars[i] == 'K' || chars[i] == 'S')) {
                i--
            }

            // From that point to the end, convert stray K S → '<'
            for (j in i + 1 until chars.size) {
                if (chars[j] == 'K' || chars[j] == 'S') {
                    chars[j] = '<'
                }
            }
            return String(chars)
        }


        /**
         * Requires a non-empty string; callers pass only lines of 25 or more characters. For
         * example, a 28-character line ending in "…42" becomes "…4<<2", reaching 30. Lines already
         * 30 or longer, or not ending in a digit, are returned unchanged.
         */
        fun padMrzLine(base: String): String {
            val length = 30
            if (base.length >= length || !base[base.length - 1].isDigit()) return base
            val toInsert = length - base.length
            val sb = StringBuilder(base)
            // Insert before last digit
            for (i in 0 until toInsert) {
                sb.insert(sb.length - 1, '<')
            }
            return sb.toString()
        }

        /**
         * Returns true if any of the listed tests hits, in the order shown. For a 30-character
         * line, 22 fillers count as blank because 22 > 21.0, while 21 fillers do not.
         */
        fun isBlankNameLine(line: String): Boolean {
            // 1. Too short to contain useful content
            if (line.length < 10) return true

            // 2. Count how many characters are '<'
            val fillerCount = line.count { it == '<' }

            // 3. If more than 70% of the characters are '<', consider it blank
            if (fillerCount > line.length * 0.7) return true

            // 4. If no real alphabet characters exist, it's suspicious
            if (!line.any { it in 'A'..'Z' }) return true

            // 5. If it starts with "<<" (common in blank names)
            if (line.startsWith("<<")) return true

            return false
        }

        /**
         * Maps look-alike digits to letters. Both '6' and '9' become 'G', and the result is
         * trimmed.
         */
        fun digitsToLetters(line: String): String =
            line.replace('1', 'I')
                .replace('0', 'O')
                .replace('5', 'S')
                .replace('8', 'B')
                .replace('6', 'G')
                .replace('2', 'Z')
                .replace('9', 'G')
                .trim()

    }
}
