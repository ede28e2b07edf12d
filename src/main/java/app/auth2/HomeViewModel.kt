package app.auth2

import androidx.lifecycle.MutableLiveData
import app.nfc.passport.ArabicTransliterator
import app.nfc.passport.ScanSession
import rentabex.verify.sdk.utils.SdkConfig

/**
 * The NFC screen's state: the document kind and its BAC key (document number, birth date, expiry date),
 * the read's progress and outcome.
 */
class HomeViewModel {
    /** The document kind, "e_passport" or another id-card key. */
    val documentType = MutableLiveData("")
    // The key is copied from the current session once; resetData copies it again.
    val documentNumber = MutableLiveData(ScanSession.getInstance().documentNumber ?: "")
    /**
     * Each key field is read from the session once. A null there becomes "", never null.
     */
    val dateOfBirth = MutableLiveData(ScanSession.getInstance().dateOfBirth ?: "")
    val expiryDate = MutableLiveData(ScanSession.getInstance().expiryDate ?: "")
    /** The chip read may be skipped (the SDK config's is_nfc_skippable): skip replaces retry at the limit. */
    val isSkippable = MutableLiveData(SdkConfig.isNfcSkippable == true)
    val isInternetConnected = MutableLiveData(false)
    val isNfcReadEnabled = MutableLiveData(false)
    val progress = MutableLiveData(0)
    val errorMessage = MutableLiveData<String>()

    /** A passport's chip has been read and its snapshot published. */
    val scanCompleted = MutableLiveData(false)

    init {
        // This changes a shared helper, so it affects every other user of it, not only this model.
        ArabicTransliterator.getInstance().active = false
    }

    /** Takes the BAC key from the scanned document afresh and clears the last read's outcome. */
    fun resetData() {
        val session = ScanSession.getInstance()
        documentNumber.value = session.documentNumber ?: ""
        dateOfBirth.value = session.dateOfBirth ?: ""
        expiryDate.value = session.expiryDate ?: ""
        // Read again, so a config change since construction takes effect here.
        isSkippable.value = SdkConfig.isNfcSkippable == true
        // errorMessage, documentType, isInternetConnected and isNfcReadEnabled are not touched, so
        // the last error stays set.
        progress.value = 0
        scanCompleted.value = false
    }
}
