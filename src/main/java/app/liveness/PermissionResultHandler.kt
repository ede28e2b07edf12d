package app.liveness

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import rentabex.verify.sdk.ui.MainScreen

/**
 * The main screen's content once the permissions are answered: the NFC check and the navigation when
 * they were granted, the denied message otherwise.
 */
class PermissionResultHandler(
    val granted: Boolean,
    val screen: MainScreen,
    val permissions: List<String>
) {
    @Composable
    fun renderPermissionResult() {
        if (granted) {
            // Navigation is reached only through the NFC check, which gets the navigation as the
            // content to show after it.
            screen.CheckNfcAndNavigate(screen) { screen.AppNavigation() }
        } else {
            screen.PermissionDeniedScreen()
            // Shown once when the denied branch enters composition, not on every recomposition.
            LaunchedEffect(Unit) {
                // The list is printed with List.toString, e.g. "[android.permission.CAMERA]".
                Toast.makeText(screen, "These permissions are denied: $permissions", Toast.LENGTH_LONG).show()
            }
        }
    }
}
