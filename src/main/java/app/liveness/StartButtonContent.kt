/*
 * Supplies the label for the start-verification button as a ColumnScope composable, styled with
 * SdkConfig's theme colors and the font from FontLoader.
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

internal object StartButtonContent {
    @Composable
    fun ColumnScope.content() {
        // fillMaxWidth with TextAlign.Center centers the label across the whole column. The
        // vertical padding comes from a dimension resource, so the button's height follows that
        // resource rather than a value fixed here.
        Text(
            text = stringResource(R.string.btn_start_verificaion),
            modifier = Modifier
                .padding(vertical = dimensionResource(id = R.dimen.figma_button_padding_vertical))
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = SdkConfig.sdkAppTheme.backgroundColor,
            fontFamily = FontLoader.createFontFamily(),
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
        )
    }
}
