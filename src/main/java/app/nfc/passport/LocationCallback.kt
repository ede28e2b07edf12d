package app.nfc.passport

import android.location.Location

/** Hands what LocationFetcher found to an [AddressListener]. */
class LocationCallback(private val listener: AddressListener) {
    fun onLocationResolved(address: String, latitude: Double, longitude: Double) =
        listener.onAddressResult(address, latitude, longitude)

    /**
     * Both methods end in the same listener call; this one takes the coordinates from the
     * Location.
     */
    fun onLocationResult(location: Location, address: String) =
        listener.onAddressResult(address, location.latitude, location.longitude)
}
