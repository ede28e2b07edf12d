package app.auth2

import java.io.ByteArrayOutputStream
import org.jmrtd.protocol.ReadBinaryAPDUSender

import android.nfc.tech.IsoDep
import app.nfc.passport.ScanSession
import app.nfc.passport.ScanDocument
import net.sf.scuba.smartcards.CardService
import org.jmrtd.BACKey
import org.jmrtd.PassportService

/**
 * Reads an Oman ID card's chip: Basic Access Control with the card's key data (document number, birth
 * and expiry dates), then the data-group files that card/dg parses, into the scan session. Gives the
 * session on success and null when the read failed, with the reason on the NFC screen's error message.
 */
class NfcReadLambda(
    private val viewModel: NfcDependency,
    private val nfcTag: IsoDep,
    private val keyData: ScanDocument
) {
    /**
     * Returns the ScanSession on success or null on failure.
     */
    operator fun invoke(): Any? {
        val card = CardService.getInstance(nfcTag)
        val service = PassportService(
            card,
            PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
            PassportService.DEFAULT_MAX_BLOCKSIZE,
            false,
            true
        )
        return try {
            // Order matters: open, select the applet, then BAC. The file reads below go through
            // the secure channel BAC sets up in service.wrapper.
            service.open()
            service.sendSelectApplet(false)
            service.doBAC(BACKey(keyData.documentNo, keyData.dateOfBirth, keyData.expiryDate))
            // The card's files are records of 2-byte tag and 2-byte length with no outer length (card/dg):
            // each is read block by block up to its end.
            val sender = ReadBinaryAPDUSender(card)
            fun read(fid: Short): ByteArray {
                sender.sendSelectFile(service.wrapper, fid)
                val block = PassportService.DEFAULT_MAX_BLOCKSIZE
                val out = ByteArrayOutputStream()
                do {
                    // Each read starts where the last ended, at out.size(). A short chunk ends the
                    // file, so a file of 2.5 blocks takes three calls.
                    val chunk = sender.sendReadBinary(service.wrapper, 0, out.size(), block, false, false)
                    out.write(chunk)
                } while (chunk.size == block)
                return out.toByteArray()
            }
            // A card carries the groups its holder has: a missing one is left null.
            fun readOptional(fid: Short) = try { read(fid) } catch (e: Exception) { null }
            val session = ScanSession.getInstance()
            // DG1, DG4 and DG6 are required: a failure in any of them makes the whole read return
            // null. Groups read before the failure stay in the session.
            session.dg1Bytes = read(PassportService.EF_DG1)
            // postValue, since this runs off the main thread. Progress is 30 after DG1 and 70
            // after DG6.
            viewModel.nfcLiveData.progress.postValue(30)
            session.dg2 = readOptional(PassportService.EF_DG2)
            session.dg4Bytes = read(PassportService.EF_DG4)
            session.dg6Bytes = read(PassportService.EF_DG6)
            viewModel.nfcLiveData.progress.postValue(70)
            session.dg10Bytes = readOptional(PassportService.EF_DG10)
            session.dg11Bytes = readOptional(PassportService.EF_DG11)
            session.dg13Bytes = readOptional(PassportService.EF_DG13)
            // chipRead is set only after every required group was read.
            session.chipRead = true
            session
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message.
            viewModel.homeViewModel.errorMessage.postValue(e.message ?: e.javaClass.simpleName)
            null
        } finally {
            // Runs on success and on failure.
            service.close()
        }
    }
}
