/*
 * Sends the coordinates from an address lookup straight to the view model's location verification,
 * reporting through an ArtifactFailureReporter; the address text is not passed on.
 */
package app.liveness

import app.auth2.ArtifactFailureReporter
import app.nfc.passport.AddressListener
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LocationSender(private val activity: SkipNfcLiveNessActivity) :
    AddressListener {
    override fun onAddressResult(address: String, latitude: Double, longitude: Double) {
        activity.sdkViewModel.verifyWithLocation(latitude, longitude, ArtifactFailureReporter(activity.sdkViewModel))
    }
}
