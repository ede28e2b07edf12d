package app.auth2

import android.app.Application
import android.content.Intent
import androidx.lifecycle.ViewModel
import app.nfc.callback.CacheStore
import app.nfc.callback.NfcReadTask
import app.nfc.passport.ScanDocument
import android.nfc.Tag
import android.nfc.tech.IsoDep
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.nfc.passport.ArabicTransliterator
import app.nfc.passport.ScanSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/*
 * ViewModel holding the NFC scan state and routing to the next screen
 * once the NFC step is done.
 */
class NfcDependency(
    val nfcLiveData: NfcScanController,
    private val app: Application,
    private val nfcRepository: CacheStore
) : ViewModel() {

    private var supervisorScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val mainScope = CoroutineScope(Dispatchers.Main)

    companion object {
        var sessionCount = 0
    }

    /** The NFC screen's state. */
    val homeViewModel: HomeViewModel get() = nfcRepository.homeViewModel
    val nfcMaxRetry: NfcScanController get() = nfcLiveData

    /** Runs the chip reads; the screen cancels it when it stops, and each read starts a fresh one. */
    var nfcScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val passportReader = PassportReader()

    /** Reads an e-passport's chip through JMRTD with the BAC key on the screen's state. */
    inner class PassportReader {
        var job: Job? = null

        fun startReading(tag: Tag?) {
            nfcScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            job = nfcScope.launch { NfcReadTask(nfcRepository, tag).read() }
        }
    }

    /** Reads an ID card's chip with its BAC key; the data groups land in the scan session. */
    fun readPassport(isoDep: IsoDep?, keyData: ScanDocument) {
        nfcScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        nfcScope.launch { NfcReadCoroutine(this@NfcDependency, isoDep!!, keyData)() }
    }

    internal fun moveToNextStep(activity: NfcActivity) = openNextScreen(activity)

    fun clearScanData() = onCleared()

    /*
     * Resets the NFC state, then opens the liveness instruction screen when instructions
     * and a liveness check are enabled and no session flag is set, otherwise the
     * skip-NFC liveness screen. The NFC activity is finished afterwards.
     */
    internal fun openNextScreen(nextActivity: NfcActivity) {
        // Resets the read state before navigating. documentType is not cleared, so the extras
        // below can still read it.
        onCleared()
        // The branches are checked in order: skipped NFC, then active transliterator, then
        // e-passport, then any other document. Every branch picks its target by the same rule.
        if (ScanSession.getInstance().isNfcSkipped) {
            // The instruction screen opens only when instructions are shown, at least one liveness
            // mode is on and the session has no flag set.
            val nextIntent = if (SdkConfig.showInstruction && (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) && !ScanSession.getInstance().hasAnyFlag()) {
                Intent(app, LivenessInstructionActivity::class.java)
            } else {
                Intent(app, SkipNfcLiveNessActivity::class.java)
            }
            nextIntent.putExtra(app.getString(R.string.doc_key), nfcLiveData.documentType.value)
            // This is required because the activity is started from the Application context, not
            // from an Activity.
            nextIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.startActivity(nextIntent)

        } else if (ArabicTransliterator.getInstance().active) {
            val nextIntent = if (SdkConfig.showInstruction && (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) && !ScanSession.getInstance().hasAnyFlag()) {
                Intent(app, LivenessInstructionActivity::class.java)
            } else {
                Intent(app, SkipNfcLiveNessActivity::class.java)
            }
            nextIntent.putExtra(app.getString(R.string.doc_key), nfcLiveData.documentType.value)
            nextIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.startActivity(nextIntent)
        }

         else if (nfcLiveData.documentType.value!!.equals(app.getString(R.string.e_passport), true)) {
             val nextIntent = if (SdkConfig.showInstruction && (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) && !ScanSession.getInstance().hasAnyFlag()) {
                 Intent(app, LivenessInstructionActivity::class.java)
             } else {
                 Intent(app, SkipNfcLiveNessActivity::class.java)
             }
             nextIntent.putExtra(app.getString(R.string.doc_key), nfcLiveData.documentType.value)
             nextIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.startActivity(nextIntent)
        } else {
            val nextIntent = if (SdkConfig.showInstruction && (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) && !ScanSession.getInstance().hasAnyFlag()) {
                Intent(app, LivenessInstructionActivity::class.java)
            } else {
                Intent(app, SkipNfcLiveNessActivity::class.java)
            }

            nextIntent.putExtra(app.getString(R.string.doc_key), nfcLiveData.documentType.value)
            nextIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        app.startActivity(nextIntent)
    }
        // Runs after every branch, so the NFC screen closes whichever target was started.
        nextActivity.finish()
    }

    /**
     * Public so openNextScreen can reuse the reset. It also runs when the ViewModel is cleared.
     */
    public override fun onCleared() {
        // The posted flags apply later on the main thread, while the string fields below change at
        // once.
        nfcLiveData.isReadComplete.postValue(false)
        nfcLiveData.doc.value = ""
        nfcLiveData.expiryDate.value = ""
        nfcLiveData.docNo.value = ""

        nfcLiveData.readResult.postValue(null)
        }


}
