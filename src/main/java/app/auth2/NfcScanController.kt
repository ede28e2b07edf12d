package app.auth2

import androidx.lifecycle.MutableLiveData
import app.nfc.callback.ReadResult

/** The NFC step's state that outlives the screen: the document being read and the read's progress. */
class NfcScanController {
    val documentType = MutableLiveData("")
    val docNo = MutableLiveData("")
    val doc = MutableLiveData("")
    val expiryDate = MutableLiveData("")
    val maxRetries = MutableLiveData(3)
    val isSkippable = MutableLiveData(false)
    val isReadComplete = MutableLiveData(false)
    val progress = MutableLiveData(0)
    internal val readResult = MutableLiveData<ReadResult?>()
}
