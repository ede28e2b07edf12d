package rentabex.verify.sdk.ui

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.liveness.AppNavigationContent
import app.liveness.AppNavigationHost
import app.liveness.AppNavigationRouteHost
import app.cardreader.PermissionHelper
import app.cardreader.SystemBarsHelper
import app.liveness.MainScreenPermissionListener
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

class MainScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before any content is set so the window is already edge-to-edge when the first
        // frame is laid out.
        SystemBarsHelper.applyEdgeToEdge(this)


        // Permission request
        PermissionHelper.requestPermissions(
            this,
            MainScreenPermissionListener(this)
        )
    }


    /**
     * CheckNfcAndNavigate
     *
     * Reusable Compose helper that ensures NFC is enabled before proceeding.
     *
     * If NFC is disabled:
     *  - Launches the system NFC settings screen
     *  - Does NOT execute the provided action until NFC is enabled
     *
     * If NFC is enabled or the device has no NFC adapter:
     *  - Executes the provided action immediately
     *
     * @param context The context used to access the NFC adapter.
     * @param onContinue Composable action to execute once NFC is enabled.
     */

    @Composable
    fun CheckNfcAndNavigate(
        context: Context,
        onContinue: @Composable () -> Unit
    ) {
        // Remembered across recompositions so the settings screen is launched once per visit
        // rather than on every recomposition while NFC stays off.
        val isNfcScreenOpened = remember { mutableStateOf(false) }

        val nfcLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) {
            // Cleared on return from settings so that, if NFC is still off, the next composition
            // opens the settings screen again.
            isNfcScreenOpened.value = false
        }

        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        // A null adapter means no NFC hardware, so it counts as enabled and the flow continues
        // without NFC.
        val isNfcEnabled = nfcAdapter?.isEnabled != false

        if (!isNfcEnabled) {
            if (!isNfcScreenOpened.value) {
                // Keyed on Unit so the launch runs once while this branch stays in composition,
                // not on each recomposition.
                LaunchedEffect(Unit) {
                    isNfcScreenOpened.value = true
                    nfcLauncher.launch(Intent(Settings.ACTION_NFC_SETTINGS))
                }
            }
        } else {
            // Runs only when NFC is on or absent; while it is off, nothing is drawn here.
            onContinue()
        }
    }

    @Composable
    fun AppNavigation() {
        val navController = rememberNavController()
        // The consent screen takes priority: it is the start route only for an Oman ID with the
        // check enabled, ahead of the instruction setting.
        val startDestination = when {
            SdkConfig.isMala2aaCheckEnabled &&
                    SdkConfig.viewType == DocumentType.OMAN_ID ->
                "mala_consent"

            // Default flow
            SdkConfig.showInstruction ->
                "instruction_screen"

            else ->
                "document_scanning"
        }

        // Set up the navigation graph with NavHost
        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            // Route strings must match the values chosen for startDestination above, or the graph
            // has no start screen.
            // Content for Instruction Screen (1st screen)
            composable(route = "instruction_screen") { AppNavigationContent(navController).invoke(this, it) }

            // Content for Scanning Screen (2nd screen)
            composable(route = "document_scanning") { AppNavigationRouteHost(this@MainScreen, navController).invoke(this, it) }

            composable(
                route = "mala_consent",
            ) {
                AppNavigationHost(
                    this@MainScreen,
                    navController
                ).invoke(this, it)
            }
        }

    }

    @Composable
    fun PermissionDeniedScreen() {
        Text(stringResource(R.string.the_following_permissions_are_required_for_this_feature_please_enable_them_in_settings))
    }
}
