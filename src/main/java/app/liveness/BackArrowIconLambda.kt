package app.liveness

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/** The back arrow of the instruction and scanning headers, in the theme's primary colour. */
object BackArrowIconLambda {
    @Composable
    operator fun invoke() {
        // The content description is fixed English text, not a string resource, so it is not
        // translated.
        Icon(painterResource(R.drawable.back), "Back Arrow", tint = SdkConfig.sdkAppTheme.primaryColor)
    }
}
