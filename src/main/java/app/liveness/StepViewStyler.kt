/*
 * Styles a three-step progress indicator view. Step one is shown as the current step in the
 * theme's primary colour, while steps two and three are tinted with the dotted-line colour and
 * their foreground icons are hidden. Step three and its divider are removed depending on the
 * SdkConfig NFC and liveness flags. The object holds no state and reads all its input from the
 * passed view, the context and SdkConfig.
 */
package app.liveness

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.cardreader.DimensionConverter
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

object StepViewStyler {
    /**
     * Expects stepView to contain all eight ids looked up below; if one is missing, findViewById
     * returns null and the first use of that view throws.
     */
    fun applyStepStyle(
        textSizeConverter: DimensionConverter,
        stepView: View,
        context: Context
    ) {
        val imgBack1 = stepView.findViewById<ImageView>(R.id.imgBack1)
        val imgBack2 = stepView.findViewById<ImageView>(R.id.imgBack2)
        val imgBack3 = stepView.findViewById<ImageView>(R.id.imgBack3)
        val imgForeground1 = stepView.findViewById<ImageView>(R.id.imgForeground1)
        val imgForeground2 = stepView.findViewById<ImageView>(R.id.imgForeground2)
        val imgForeground3 = stepView.findViewById<ImageView>(R.id.imgForeground3)
        val stepOneDivider = stepView.findViewById<View>(R.id.view_step1_divider)
        val stepTwoDivider = stepView.findViewById<View>(R.id.view_step2_divider)

        // Each background circle is set to 23 dp converted separately on each axis, so the pixel
        // width and height can differ if the converter scales the two axes differently.
        imgBack1.layoutParams = imgBack1.layoutParams.apply {
            width = textSizeConverter.dpToPxHorizontal(23)
            height = textSizeConverter.dpToPxVertical(23)
        }
        imgBack2.layoutParams = imgBack2.layoutParams.apply {
            width = textSizeConverter.dpToPxHorizontal(23)
            height = textSizeConverter.dpToPxVertical(23)
        }
        imgBack3.layoutParams = imgBack3.layoutParams.apply {
            width = textSizeConverter.dpToPxHorizontal(23)
            height = textSizeConverter.dpToPxVertical(23)
        }

        imgBack1.setImageResource(R.drawable.ic_circle)
        imgForeground1.setImageResource(R.drawable.ic_foreground_path1)
        imgBack1.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        imgForeground1.visibility = View.VISIBLE
        // The first divider gets the straight-line drawable, while both dividers get the same
        // dotted-line tint; the second divider keeps the background it already had.
        stepOneDivider.background = ContextCompat.getDrawable(context, R.drawable.straight_line)
        stepTwoDivider.backgroundTintList = ContextCompat.getColorStateList(context, R.color.dottedline_tint)
        stepOneDivider.backgroundTintList = ContextCompat.getColorStateList(context, R.color.dottedline_tint)
        imgBack2.imageTintList = ContextCompat.getColorStateList(context, R.color.dottedline_tint)
        imgBack3.imageTintList = ContextCompat.getColorStateList(context, R.color.dottedline_tint)
        imgForeground2.visibility = View.GONE
        imgForeground3.visibility = View.GONE
        // Hide the third step when NFC scanning is off with a liveness check, or when no liveness check is enabled
        when {
            // Example: NFC off with active liveness on matches this branch and leaves two steps;
            // NFC on with any liveness check matches neither branch and keeps all three.
            !SdkConfig.isNfcScanningEnabled && (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) -> {
                stepTwoDivider.visibility = View.GONE
                imgBack3.visibility = View.GONE
                imgForeground3.visibility = View.GONE
            }
            !SdkConfig.isActiveLiveNessEnabled && !SdkConfig.isPassiveLiveNessEnabled -> {
                stepTwoDivider.visibility = View.GONE
                imgBack3.visibility = View.GONE
                imgForeground3.visibility = View.GONE
            }
        }
    }
}
