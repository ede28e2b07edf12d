/*
 * Draws the centred, full-width "Next" label for a button, styled from the SdkConfig theme and the
 * SDK font.
 */
package app.liveness

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.fonts.FontLoader
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

@Composable
fun ColumnScope.NextButtonLabel() {
    Text(
        text = stringResource(R.string.next),
        modifier = Modifier
            .padding(vertical = dimensionResource(R.dimen.button_vertical_padding))
            .fillMaxWidth(),
        color = SdkConfig.sdkAppTheme.backgroundColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontLoader.createFontFamily(),
        textAlign = TextAlign.Center
    )
}
