package app.nfc.callback

import android.content.Context
import app.auth2.HomeViewModel
import app.nfc.passport.ScanState

/** What a chip read works with: the NFC screen's state, the app context and the passport snapshot being built. */
class CacheStore(val context: Context) {
    /**
     * Each store creates its own HomeViewModel and starts from an empty ScanState.
     */
    val homeViewModel = HomeViewModel()
    var snapshot = ScanState()
}
