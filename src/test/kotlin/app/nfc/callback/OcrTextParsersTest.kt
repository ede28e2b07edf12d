package app.nfc.callback

import app.auth2.AppUiState
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.utils.SdkConfig

/** OCR text of a card's back and of a passport page, read by the project's parsers as the scan hands it on. */
@RunWith(RobolectricTestRunner::class)
class OcrTextParsersTest {
    /**
     * state and document are shared by every parser built in a test; the parsers write their
     * results into both.
     */
    private val state = AppUiState()
    private val document = ScanDocument()

    private val omanBack = arrayOf(
        "IDOMN12345678<3<<<<<<<<<<<<<<<",
        "9003015M3001148OMN<<<<<<<<<<<4",
        "AL<HARTHI<<SALIM<<<<<<<<<<<<<<"
    )

    @Before
    fun newSession() {
        // ScanSession and SdkConfig hold process-wide values; clearing them stops one test's
        // session from leaking into the next.
        ScanSession.instance = null
        SdkConfig.clear()
        // The parsers pick the card layout from viewType, so it is Oman ID unless a test sets
        // another before building its parser.
        SdkConfig.viewType = DocumentType.OMAN_ID
    }

    @Test
    fun omanIdFrontThenBackFillsTheSession() {
        val parser = IdCardRepository(state, document)
        parser.processFrontText("SULTANATE OF OMAN\nIDENTITY CARD\nCivil No 12345678")
        // The front's number is kept and the back's number is later checked against it.
        assertEquals("12345678", ScanSession.getInstance().frontIdNumber)

        parser.processTextBlocks(omanBack)

        val session = ScanSession.getInstance()
        assertEquals(true, state.scanResult.value)
        // The number field is taken whole, trailing filler included: "12345678<" is nine
        // characters.
        assertEquals("12345678<", session.documentNo)
        assertEquals("900301", session.dateOfBirth)
        assertEquals("300114", session.expiryDate)
        assertEquals("M", session.gender)
        assertEquals("OMN", session.nationality)
        // Each '<' becomes a space, so the double filler between surname and given name leaves two
        // spaces.
        assertEquals("AL HARTHI  SALIM", session.name)
        assertEquals("300114", document.expiryDate)
    }

    @Test
    fun dataLabelCardKeepsTheDigitsWhereAZoneHasItsNationality() {
        SdkConfig.viewType = DocumentType.BAHRAIN_ID
        val parser = IdCardRepository(state, document)
        parser.processFrontText("KINGDOM OF BAHRAIN\nIDENTITY CARD")

        parser.processTextBlocks(arrayOf("NAME  NATIONALITY  SEX", "IDBHR<<<<<<<<<1850712345<<<<<<",
            "8507125M3105205123<<<<<<<<<<<8", "ALKHALIFA<<SALMAN<<<<<<<<<<<<<"))

        val session = ScanSession.getInstance()
        assertEquals(true, state.scanResult.value)
        assertEquals("850712345", session.documentNo)
        assertEquals("850712", session.dateOfBirth)
        assertEquals("310520", session.expiryDate)
        assertNull(session.nationality)
    }

    @Test
    fun passportZoneReadWithOcrSlipsMended() {
        ScanSession.getInstance().sessionToken = "token"
        SdkConfig.isMrzEnabled = true
        val handler = MrzInputHandler(state, document, org.robolectric.RuntimeEnvironment.getApplication())
        handler.mrzLine1 = "P<OMNAL<HARTHI<<SALIM<<<<<<<<<<<<<<<<<<<<<<<"
        // OCR read letters in the birth date and a digit in the nationality
        handler.mrzLine2 = "A123456784" + "0MN" + "9OO3O1" + "5M3001148<<<<<<<<<<<<<<02"

        // Slips are mended by field: 'O' becomes '0' in the birth date and '0' becomes 'O' in the
        // nationality.
        handler.initializeProcess()

        assertEquals(true, state.isMrzRead.value)
        // Nine characters of number, without the check character '4' after them.
        assertEquals("A12345678", document.documentNo)
        assertEquals("900301", document.dateOfBirth)
        assertEquals("300114", document.expiryDate)
        val session = ScanSession.getInstance()
        assertEquals("OMN", session.nationality)
        assertEquals("M", session.gender)
    }

    @Test
    fun backNumberThatDiffersFromTheFrontAsksForTheCardAgain() {
        val parser = IdCardRepository(state, document)
        parser.processFrontText("SULTANATE OF OMAN\nRESIDENT CARD\n87654321")
        parser.processTextBlocks(omanBack)

        // Front 87654321 against back 12345678: the back is refused and nothing of it is stored.
        assertEquals(true, state.idMismatch.value)
        assertEquals(false, state.scanResult.value)
        assertNull(ScanSession.getInstance().mrzLine1)
        // An idLine flag is true while its line is still wanted, so all three lines are asked for
        // again.
        assertTrue(state.idLine1.value!! && state.idLine2.value!! && state.idLine3.value!!)
    }

    @Test
    fun emptyLinesAndPartialFramesKeepScanning() {
        val parser = IdCardRepository(state, document)
        parser.processFrontText("SULTANATE OF OMAN\nIDENTITY CARD\n12345678")
        // the zone comes over several frames, with empty lines between the lines OCR found
        parser.processTextBlocks(arrayOf(omanBack[0], ""))
        assertEquals(false, state.scanResult.value)
        parser.processTextBlocks(arrayOf(omanBack[2], "", omanBack[1]))
        assertFalse(state.idLine3.value!!)
        assertFalse(state.idLine2.value!!)
        assertEquals(false, state.scanResult.value)
        // Lines from earlier frames are kept, so this frame completes the zone.
        parser.processTextBlocks(arrayOf(omanBack[0]))
        assertEquals(true, state.scanResult.value)

        // a new front scan resets the read values while the zone's lines stay stored; a frame with
        // line 2 alone keeps scanning
        parser.processFrontText("SULTANATE OF OMAN\nIDENTITY CARD\n12345678")
        parser.processTextBlocks(arrayOf(omanBack[1]))
        assertEquals(false, state.scanResult.value)
    }

    @Test
    fun namesKeepTheirOwnLettersBesideTheFillers() {
        val parser = IdCardRepository(state, document)
        parser.processFrontText("SULTANATE OF OMAN\nIDENTITY CARD\nCivil No 12345678")
        parser.processTextBlocks(arrayOf(omanBack[0], omanBack[1], "ALCHAMAS<<ABBAS<<<<<<<<<<<<<<<"))
        assertEquals(true, state.scanResult.value)
        // The 'C' inside ALCHAMAS has letters beside it and stays; only a stray letter amid
        // fillers turns into '<'.
        assertEquals("ALCHAMAS  ABBAS", ScanSession.getInstance().name)
    }

    @Test
    fun uaeAndKsaZonesGiveTheIssuerAndTheNameParts() {
        SdkConfig.isMrzEnabled = true
        SdkConfig.viewType = DocumentType.UAE_ID
        // A single line gives the document type and issuer from its first five characters; with no
        // name line, surname stays null.
        TextResultParser(state, document).parseMrzLines(arrayOf("ILARE1234567890784198512345671"))
        val session = ScanSession.getInstance()
        assertEquals("ARE", session.issuingCountry)
        assertEquals("IL", session.documentType)
        assertNull(session.surname)

        SdkConfig.viewType = DocumentType.KSA_ID
        session.isMrzMode = true
        MrzTextProcessor(state, document).parseMrzText(
            "IDSAU1098765432<<<<<<<<<<<<<<<\n8507125M3105205SAU<<<<<<<<<<<6\nALCHARI<<FAHAD<SAAD<<<<<<<<<<<"
        )
        // The name line splits at "<<": surname before it; given names after it, with each single
        // '<' read as a space.
        assertEquals("ALCHARI", session.surname)
        assertEquals("FAHAD SAAD", session.givenName)
    }

    @Test
    fun fillerCharactersReadAsLettersBecomeFillers() {
        // The K and C standing among fillers become '<'; the last K has no filler after it and
        // stays.
        assertEquals("SALIM<<<<<<K", IdCardRepository.normalizeFillerChars("SALIM<K<C<<K"))
        // Everything after the name's first filler becomes filler.
        assertEquals("ABBAS<<<<", IdCardRepository.replaceTrailingFiller("ABBAS<K<S"))
        assertEquals("OMN", app.cardreader.CardReaderHelper.toAlphaChars("0MN"))
        // a document of another country is not taken for an Oman card
        IdCardRepository(state, document).processFrontText("KINGDOM OF BAHRAIN\nIDENTITY CARD")
        assertEquals(false, state.scanResult.value)
        assertNull(ScanSession.getInstance().frontIdNumber)
    }
}
