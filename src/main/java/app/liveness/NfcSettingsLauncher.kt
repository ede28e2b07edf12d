/*
 * Opens the system NFC settings screen through a Compose activity result launcher and marks in
 * shared state that settings were opened.
 */
package app.liveness

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

class NfcSettingsLauncher(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val settingsState: MutableState<Boolean>
) {
    suspend fun launchSettings() {
        launcher.launch(Intent(Settings.ACTION_NFC_SETTINGS))
        // The flag is set as soon as the screen is requested; launch does not wait for the user to
        // come back.
        settingsState.value = true
    }
}
