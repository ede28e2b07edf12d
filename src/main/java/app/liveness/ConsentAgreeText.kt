/*
 * Draws the consent agreement line as a single centered, full-width Text built from the mala_agree
 * string resource. It uses the font family from FontLoader, and its color comes from SdkConfig's
 * theme.
 */
package app.liveness

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.fonts.FontLoader
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

object ConsentAgreeText {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The text takes the theme's backgroundColor, read from SdkConfig each time this composes.
        // It is 16 sp and medium weight, with 16 dp of padding above and below.
        Text(
            text = stringResource(R.string.mala_agree),
            modifier = Modifier
                .padding(vertical = 16.dp)
                .fillMaxWidth(),
            fontFamily = FontLoader.createFontFamily(),
            color = SdkConfig.sdkAppTheme.backgroundColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}
