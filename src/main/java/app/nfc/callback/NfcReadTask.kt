package app.nfc.callback

import android.content.Context
import android.nfc.Tag
import app.nfc.passport.readPassportCoroutine
import app.nfc.passport.ReaderConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo

/** Builds the MRZ access key from the scanned values and reads the chip on
 *  the IO dispatcher, handing the results to [PassportMapper].
 */
class NfcReadTask(
    private val viewModel: CacheStore,
    private val tag: Tag?,
) {
    suspend fun read() {
        val config = ReaderConfig()

        // In createTD3MRZInfo, the arguments are, in order: document code, issuing state, primary
        // identifier, secondary identifier, document number, nationality, date of birth, gender,
        // date of expiry and personal number. Only the document number, the date of birth and the
        // expiry date go into the BAC access key. The other values do not affect chip access.
        val mrzInfo = MRZInfo.createTD3MRZInfo(
            "P",
            "ESP",
            "DUMMY",
            "DUMMY",
            viewModel.homeViewModel.documentNumber.value,
            "ESP",
            viewModel.homeViewModel.dateOfBirth.value,
            Gender.MALE,
            viewModel.homeViewModel.expiryDate.value,
            "DUMMY",
        )

        val ctx: Context = viewModel.context
        // Fails here, before any IO work starts, if no tag was supplied.
        val nfcTag = tag!!
        val passportMapper = PassportMapper(viewModel, mrzInfo!!)

        // Chip I/O blocks, so it runs on the IO dispatcher. read() suspends until the chip is read
        // and the result handed to the mapper.
        withContext(Dispatchers.IO) {
            passportMapper.readPassportCoroutine(
                mrzInfo = mrzInfo,
                tag = nfcTag,
                session = config,
                context = ctx,
            )
        }
    }
}
