/*
 * Handles an early location lookup result: logs whether it is the (0.0, 0.0) default or real data,
 * then caches latitude, longitude and address on the activity as a Triple.
 */
package app.liveness

import app.nfc.passport.AddressListener

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LocationCallback(private val activity: SkipNfcLiveNessActivity) : AddressListener {
    override fun onAddressResult(
        address: String,
        latitude: Double,
        longitude: Double
    ) {
        if (latitude == 0.0 && longitude == 0.0) {
            activity.logger.log("Early location request returned default values (0.0, 0.0) - likely permission denied or location unavailable")
        } else {
            activity.logger.log("Early location data cached successfully: lat=$latitude, lng=$longitude, address=$address")
        }
        // Both branches reach here, so a default (0.0, 0.0) result is cached too and the pending
        // flag is cleared either way.
        activity.cachedData = Triple(latitude, longitude, address)
        activity.earlyLocationRequested = false
    }
}
