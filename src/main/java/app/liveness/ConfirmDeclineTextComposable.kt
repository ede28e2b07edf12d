/*
 * Renders the centred confirm-decline message as full-width 12 sp medium text in the SDK theme's
 * primary colour and the SDK font. It is drawn inside a Column.
 */
package app.liveness

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.fonts.FontLoader
import rentabex.verify.sdkNew.R

object ConfirmDeclineTextComposable {

    /**
     * The invoke operator lets callers write ConfirmDeclineTextComposable(this) from inside a
     * Column.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The string is resolved from resources at composition, so it follows the current locale.
        val primary = stringResource(R.string.mala_confirm_decline)

        // Padding is 16 dp above and below with none at the sides, and fillMaxWidth is needed for
        // TextAlign.Center to centre across the column.
        Text(
            text = primary,
            modifier = Modifier
                .padding(vertical = 16.dp, horizontal = 0.dp)
                .fillMaxWidth(),
            color = rentabex.verify.sdk.utils.SdkConfig.sdkAppTheme.primaryColor,
            fontSize = 12.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
            fontFamily = FontLoader.createFontFamily(),
            textAlign = TextAlign.Center
        )
    }
}
