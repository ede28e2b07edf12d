package app.cardreader

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper

/**
 * Tells the registered activity when a network with internet comes back, and lets the no-internet
 * dialog be dismissed then.
 */
class NetworkStateCallback(private val monitor: ConnectivityMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // The callback runs off the main thread, so the dialog and listener work is posted to it.
        Handler(Looper.getMainLooper()).post {
            monitor.canDismiss = true
            monitor.listener?.onAvailable()
            monitor.noInternetDialog?.takeIf { it.isShowing }?.dismiss()
        }
    }

    override fun onLost(network: Network) {
        // Set at once on the callback thread, not posted, so it can land before an earlier posted
        // onAvailable.
        monitor.canDismiss = false
    }
}
