/*
 * Acts on the result of a permission request. When every requested permission was granted, it gets
 * the device location through LocationFetcher, wrapping the AddressListener in a LocationCallback.
 * Otherwise it reports an empty address with both numbers 0.0.
 */
package app.nfc.passport

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.cardreader.LocationFetcher
import app.cardreader.PermissionResultListener

class LocationPermissionHandler(
    private val activity: FragmentActivity,
    private val callback: AddressListener
) : PermissionResultListener {

    override fun onResult(
        isFullAccessGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
        if (isFullAccessGranted) {
            val locFetcher = LocationFetcher(activity)
            val cb = LocationCallback(callback)
            locFetcher.setAddressListener(cb)

            val perm = Manifest.permission.ACCESS_FINE_LOCATION

            // Fine location is still checked after full access; without it the permission is
            // requested with request code 1, and this call ends without reporting anything.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(perm), 1)
                return
            }

            // The GPS provider's cached fix is preferred; the network provider's fix is used only
            // when GPS has none.
            val lastKnown =
                locFetcher.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ?: locFetcher.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            if (lastKnown != null) {
                locFetcher.resolveAddress(lastKnown) { address ->
                    locFetcher.getAddressListener()
                        ?.onLocationResult(lastKnown, address)
                }
            } else {
                // Neither provider has a cached fix, so a fresh location is requested with the
                // same callback.
                locFetcher.getNewLocation(cb)

            }
        } else {
            callback.onAddressResult("", 0.0, 0.0) // Return empty address when permissions denied
        }
    }
}
