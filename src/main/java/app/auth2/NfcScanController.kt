package app.auth2

import androidx.lifecycle.MutableLiveData
import app.nfc.callback.ReadResult

/**
 * The NFC step's state that outlives the screen: the document being read and the read's progress. The
 * ID card's read reports its progress and completion here; they are the NFC screen's own [home] values.
 */
class NfcScanController(home: HomeViewModel) {
    val documentType = MutableLiveData("")
    val docNo = MutableLiveData("")
    val doc = MutableLiveData("")
    val expiryDate = MutableLiveData("")
    /**
     * Starts at 3.
     */
    val maxRetries = MutableLiveData(3)
    val isSkippable = MutableLiveData(false)
    /**
     * These are home's own LiveData objects, not copies. A value posted here reaches the NFC
     * screen's observers.
     */
    val isReadComplete: MutableLiveData<Boolean> = home.scanCompleted
    val progress: MutableLiveData<Int> = home.progress
    internal val readResult = MutableLiveData<ReadResult?>()
}
