/*
 * Builds a dialog body with a title, explanatory text and two side-by-side buttons: one starts a
 * location lookup and the other calls onDecline. The location button goes through requestLocation,
 * which checks the GPS and network providers before any permission flow starts. If neither
 * provider is enabled, onLocation receives 0.0, 0.0 at once. Otherwise a
 * LocationPermissionHandler, holding a LocationCallbackAdapter around onLocation, is handed to
 * PermissionHelper.requestPermissions, and the coordinates arrive later through that adapter.
 */
package app.liveness

import android.content.Context
import android.location.LocationManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity

import app.cardreader.PermissionHelper
import app.fonts.FontLoader
import app.nfc.passport.LocationPermissionHandler
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

internal class MalaDeclineDialogContent(
    private val activity: FragmentActivity,
    private val onLocation: (Double, Double) -> Unit,
    private val onDecline: () -> Unit,
) {
    @Composable
    fun content() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.mala_decline_dialog_title),
                modifier = Modifier.padding(start = 22.dp, top = 20.dp, end = 16.dp, bottom = 10.dp),
                color = Color.Black,
                fontFamily = FontLoader.createFontFamily(),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            Text(
                text = stringResource(id = R.string.mala_decline_dialog_text),
                modifier = Modifier.padding(start = 22.dp, end = 22.dp),
                color = Color.Black,
                fontFamily = FontLoader.createFontFamily(),
                fontWeight = FontWeight.Normal,
                fontSize = 12.sp,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 28.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both cards take weight 1f, so they split the row width evenly. The location card
                // uses the theme background color and the decline card uses the primary color,
                // which keeps the two actions visually distinct.
                Card(
                    onClick = { requestLocation(activity, onLocation) },
                    modifier = Modifier
                        .weight(1f)
                        .padding(10.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = SdkConfig.sdkAppTheme.backgroundColor),
                    content = MalaDialogButtonContents.locationButton
                )
                Card(
                    onClick = onDecline,
                    modifier = Modifier
                        .weight(1f)
                        .padding(10.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = SdkConfig.sdkAppTheme.primaryColor),
                    content = MalaDialogButtonContents.declineButton
                )
            }
        }
    }

    companion object {
        /**
         * Returns nothing itself; coordinates reach function either immediately or later, through
         * the permission handler.
         */
        private fun requestLocation(activity: FragmentActivity, function: (Double, Double) -> Unit) {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            // Network is queried only when GPS is off, because && stops at the first false
            // operand; for example, with GPS enabled the else branch runs without checking
            // network.
            if (!isGpsEnabled && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Real results go to the same function, so 0.0, 0.0 is the only sign that no
                // provider was enabled.
                function.invoke(0.0, 0.0)
            } else {
                // The wrapper adapts function to the AddressListener type that
                // LocationPermissionHandler takes.
                val onLocation = LocationCallbackAdapter(function)
                PermissionHelper.requestPermissions(
                    activity,
                    LocationPermissionHandler(activity, onLocation)
                )
            }
        }
    }
}
