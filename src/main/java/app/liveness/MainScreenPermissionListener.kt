/*
 * Turns a permission result into screen content: the outcome and the denied permissions go to
 * PermissionResultHandler, which draws the matching UI.
 */
package app.liveness

import androidx.activity.compose.setContent
import app.cardreader.PermissionResultListener
import rentabex.verify.sdk.ui.MainScreen

class MainScreenPermissionListener(private val activityContext: MainScreen):PermissionResultListener {
    override fun onResult(allGranted: Boolean, sortedGrantedList:List<String>,  sortedDeniedList:List<String>) {
        // setContent replaces the activity's whole Compose content, so the permission result UI
        // takes over the screen.
        activityContext.setContent {
            PermissionResultHandler(allGranted,activityContext,sortedDeniedList).renderPermissionResult()
        }
    }
}
