/*
 * Reacts to NFC adapter state broadcasts for NfcActivity. When the adapter turns off or on, it
 * closes the not-supported dialog if it is showing and reruns the activity's adapter setup;
 * turning on also re-enables foreground dispatch first.
 */
package app.liveness

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.util.Log

import rentabex.verify.sdk.ui.NfcActivity

internal class NfcStateReceiver(private val owner: NfcActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TAG", "onReceive: ${intent.action}")
        if (intent.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) {
            val state =
                intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)
            when (state) {
                NfcAdapter.STATE_OFF -> {
                        if (owner.nfcNotsupportDialog?.isShowing == true) {
                            owner.nfcNotsupportDialog?.dismiss()
                        }
                        owner.setupNfcAdapter()
                }

                NfcAdapter.STATE_ON -> {
                    val nfcAdapter = owner.nfcAdapter
                    val pendingIntent = owner.nfcPendingIntent

                    // Foreground dispatch is re-enabled only when both the adapter and the pending
                    // intent exist; otherwise only the dialog and setup steps run.
                    if (nfcAdapter != null && pendingIntent != null) {
                        nfcAdapter.enableForegroundDispatch(owner, pendingIntent, null, null)
                    }

                    if (owner.nfcNotsupportDialog?.isShowing == true) {
                        owner.nfcNotsupportDialog?.dismiss()
                    }
                    owner.setupNfcAdapter()
                }
            }
        }
    }
}
