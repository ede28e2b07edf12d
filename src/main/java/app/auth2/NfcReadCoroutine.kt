package app.auth2

import android.nfc.tech.IsoDep
import android.util.Log
import app.nfc.passport.ScanDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the NFC chip on the IO dispatcher and reports completion when a result comes back
class NfcReadCoroutine(
    private val viewModel: NfcDependency,
    private val nfcTag: IsoDep,
    private val readSession: ScanDocument
) {
    suspend operator fun invoke() {
        // The chip transfer blocks, so it runs on the IO dispatcher instead of the caller's
        // thread.
        val result = withContext(Dispatchers.IO) {
            NfcReadLambda(viewModel, nfcTag, readSession).invoke()
        }

        // A null result posts nothing, so completion and progress keep their previous values.
        if (result != null) {
            val progress = 100
            Log.d("NFCViewModel", "readIdCardNfcData: $progress")
            viewModel.nfcLiveData.isReadComplete.postValue(true)
            viewModel.nfcLiveData.progress.postValue(progress)
        }
    }
}
