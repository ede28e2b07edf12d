/*
 * Requests camera and fine-location permissions through PermissionX and passes the outcome to a
 * PermissionResultListener.
 */
package app.cardreader

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

internal object PermissionHelper {
    /**
     * Both permissions are requested together, and the callback receives the allGranted flag plus
     * the granted and denied lists as PermissionX reports them.
     */
    fun requestPermissions(activity: FragmentActivity, callback: PermissionResultListener) {
        PermissionX.init(activity).permissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION
        )
            .onExplainRequestReason(::showExplainDialog)
            .onForwardToSettings(::showForwardDialog)
            .request { allGranted, grantedList, deniedList ->
                dispatchResult(callback, allGranted, grantedList, deniedList)
            }
    }

    /**
     * Called by PermissionX for permissions that need a rationale; the list holds the permissions
     * being explained.
     */
    fun showExplainDialog(scope: ExplainScope, list: List<String>) {
        scope.showRequestReasonDialog(
            list,
            "Core fundamental are based on these permissions",
            "OK",
            "Cancel"
        )
    }

    /**
     * Called by PermissionX for permissions that can now be granted only from the system Settings
     * screen; the dialog asks the user to go there.
     */
    fun showForwardDialog(scope: ForwardScope, list: List<String>) {
        scope.showForwardToSettingsDialog(
            list,
            "You need to allow necessary permissions in Settings manually",
            "OK",
            "Cancel"
        )
    }

    fun dispatchResult(
        callback: PermissionResultListener,
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>,
    ) {
        callback.onResult(allGranted, grantedList, deniedList)
    }
}
