/*
 * Passes address results on as bare coordinates, latitude first, and drops the address text.
 */
package app.liveness

import app.nfc.passport.AddressListener

class LocationCallbackAdapter(private val function: (Double, Double) -> Unit) : AddressListener {
    override fun onAddressResult(address: String, latitude: Double, longitude: Double) {
        function(latitude, longitude)
    }
}
