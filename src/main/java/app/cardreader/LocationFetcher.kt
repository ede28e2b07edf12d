package app.cardreader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import app.nfc.passport.LocationCallback
import java.io.IOException
import java.util.Locale

/**
 * Fetches one location for a LocationCallback: a GPS fix if one arrives, and a last-known or (0.0,
 * 0.0) location about 5 s after the request.
 */
class LocationFetcher(private val activity: Activity) : LocationListener {

    val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var callback: LocationCallback? = null

    fun setAddressListener(callback: LocationCallback) {
        this.callback = callback
    }

    fun getAddressListener(): LocationCallback? = callback

    fun getNewLocation(callback: LocationCallback) = requestLocation(callback)

    /**
     * Initiates the location fetch. Will request permission if necessary.
     */
    fun requestLocation(callback: LocationCallback) {
        // The callback is stored before the permission check, so it is kept even when this call
        // returns without delivering.
        this.callback = callback

        // Check location permissions
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // No location is delivered on this path. Only a later call, made once permission is
            // granted, registers for updates.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
            return
        }

        // 1) Register this listener for GPS updates (will call onLocationChanged() when a fix arrives)
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            /* minTimeMs = */ 60_000L,
            /* minDistanceM = */ 10f,
            this
        )

        // 2) Also, after 5 s, fall back to the last known location
        Handler(Looper.getMainLooper()).postDelayed({
            // This runs on the main looper about 5 s after registration; after a GPS fix it
            // delivers nothing.
            deliverLocation(this)
        }, 5_000)
    }

    /**
     * Called automatically when a new location arrives.
     */
    override fun onLocationChanged(location: Location) {
        callback?.let { cb ->
            // 1) Reverse‐geocode into a human‐readable address, 2) hand it over with its coordinates
            resolveAddress(location) { addressString ->
                cb.onLocationResolved(addressString, location.latitude, location.longitude)
            }

            // 3) Remove updates so we don’t keep listening indefinitely, and deliver only once: the
            // 5 s fallback then finds no callback
            locationManager.removeUpdates(this)
            callback = null
        }
    }

    /**
     * Provider state changes are ignored; only actual fixes matter here.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    companion object {
        /**
         * Called after ~5 s to see if lastKnownLocation (GPS or Network) is non‐null.
         * If it is, provide that. Else fallback to (0.0, 0.0).
         */
        private fun deliverLocation(fetcher: LocationFetcher) {
            // 1) Stop any further updates:
            fetcher.locationManager.removeUpdates(fetcher)

            // 2) Try GPS provider first:
            var loc: Location? = fetcher.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

            // 3) If GPS is null, try Network provider:
            if (loc == null) {
                // The network provider is only consulted when GPS has no cached location.
                loc = fetcher.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            // 4) If we found something, hand it off:
            if (loc != null && fetcher.callback != null) {
                // The callback was checked for null in the condition above and is read again from
                // the field here.
                val cb = fetcher.callback!!
                fetcher.resolveAddress(loc) { addr -> cb.onLocationResolved(addr, loc.latitude, loc.longitude) }
            } else {
                // 5) Fallback to (0.0, 0.0) if everything is null:
                val fallback = Location("default").apply {
                    latitude = 0.0
                    longitude = 0.0
                }
                // (0.0, 0.0) is still geocoded, so the callback always receives an address string,
                // never null.
                val cb = fetcher.callback
                fetcher.resolveAddress(fallback) { addr -> cb?.onLocationResolved(addr, fallback.latitude, fallback.longitude) }
            }
        }
    }

    /**
     * Reverse‐geocodes [location] off the main thread, as the geocoder may wait on the network, and
     * hands the address to [deliver] on the main thread.
     */
    fun resolveAddress(location: Location, deliver: (String) -> Unit) = Thread {
        val address = reverseGeocode(location)
        Handler(Looper.getMainLooper()).post { deliver(address) }
    }.start()

    /**
     * Reverse‐geocode the given Location into a single human‐readable string.
     */
    fun reverseGeocode(location: Location): String {
        val geocoder = Geocoder(activity, Locale.getDefault())
        return try {
            // At most one result is requested, and only its first address line is used.
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (!addresses.isNullOrEmpty()) {
                addresses[0].getAddressLine(0) ?: "Unknown location"
            } else {
                "Unknown location"
            }
        } catch (e: IOException) {
            // IOException from the geocoder becomes "Unknown location". Other exceptions thrown by
            // the geocoder are not caught here.
            e.printStackTrace()
            "Unknown location"
        }
    }

}
