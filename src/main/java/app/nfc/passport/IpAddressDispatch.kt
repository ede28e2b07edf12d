/*
 * Looks up the device's first IPv4 and IPv6 addresses on an IO thread, then hands them to the
 * callback on the main thread; either address may be null.
 */
package app.nfc.passport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

inline fun ScanSession.dispatchIpAddresses(crossinline callback: (String?, String?) -> Unit) {
    GlobalScope.launch(Dispatchers.IO) {
        val (ip4, ip6) = with(ScanSession) { getIpAddresses() }
        withContext(Dispatchers.Main) {
            callback(ip4, ip6)
        }
    }
}
