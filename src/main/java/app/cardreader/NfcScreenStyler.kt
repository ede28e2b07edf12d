/*
 * Styles the NFC chip reading screen using the SDK theme colors and dp/sp-converted sizes, and
 * seeds the NFC retry settings from SdkConfig. applyLayout sets up the back button, header title,
 * step indicator, instruction text and a looping NFC animation. It reads the stored locale from
 * AppPreferences and the document type from the NFC dependency. applyBottomSectionStyle separately
 * shows or hides the skip card based on the home view model's skippable flag.
 */
package app.cardreader

import android.animation.ValueAnimator
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import app.auth2.NfcDependency
import app.auth2.ScanDocumentViewModel
import app.databinding.InfoDialogBinding
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

internal class NfcScreenStyler(
    private val dimensionConverter: DimensionConverter,
    private val binding: InfoDialogBinding,
    private val activity: NfcActivity,
    private val storage: AppPreferences,
    private val viewModel: NfcDependency,
    scanDocumentViewModel: ScanDocumentViewModel,
) {
    /** The skip card shows only while skipping is allowed. */
    fun applyBottomSectionStyle() {
        // A null flag counts as not skippable, so the card stays hidden unless the value is
        // exactly true.
        val skippable = viewModel.homeViewModel.isSkippable.value == true
        binding.cardView.visibility = if (skippable) View.VISIBLE else View.GONE
        // The card and its text use the theme colors the other way round: primary color behind,
        // background color for the text.
        binding.cardView.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.actionText.setTextColor(SdkConfig.sdkAppTheme.backgroundColorInt)
    }

    fun applyLayout() {
        with(binding) {
            header.backButton.setImageResource(R.drawable.back)
            // Falls back to "sys_def" when no locale was saved, so only a stored "ar" code, in any
            // letter case, rotates the icon.
            val language = storage.preferences.getString("preferred_locale", "sys_def")!!
            // Mirror the back icon for right-to-left Arabic layout
            if (language.equals("ar",true)) {
                header.backButton.rotation = 180f
            }
            // Layout params are fetched, edited and reassigned so the view requests a new layout.
            // For example, 24 dp becomes 72 px at density 3.0.
            val layoutParamsLeft = header.backButton.layoutParams
            layoutParamsLeft.width = dimensionConverter.dpToPxHorizontal(24)
            layoutParamsLeft.height = dimensionConverter.dpToPxVertical(24)
            header.backButton.layoutParams = layoutParamsLeft
            header.backButton.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)

            // A fresh LinearLayout params object replaces the header content's existing params, so
            // only the 4 dp top margin and these width/height rules remain.
            val caption = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            caption.setMargins(0, dimensionConverter.dpToPxMargin(4), 0, 0)
            header.headerContent.layoutParams = caption

            header.titleText.text = activity.getString(R.string.nfc_chip_rading)
            header.titleText.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
            // Text size is set in raw pixels because spToPx has already applied the font scale.
            header.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionConverter.spToPx(17).toFloat())
            // A zero-radius transparent shadow clears any shadow set in the layout.
            header.titleText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)

            mainLayout.setBackgroundColor(SdkConfig.sdkAppTheme.backgroundColorInt)

            val layoutParamsSdk = stepIndicator.stepsRow.layoutParams
            layoutParamsSdk.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParamsSdk.height = dimensionConverter.dpToPxVertical(30)
            stepIndicator.stepsRow.layoutParams = layoutParamsSdk

            // The height change is assigned first; the same params are then cast to LinearLayout
            // params, so the row's parent must be a LinearLayout or this cast throws.
            val sdkC = stepIndicator.stepsRow.layoutParams as LinearLayout.LayoutParams
            sdkC.setMargins(0, dimensionConverter.dpToPxMargin(32), 0, 0)
            stepIndicator.stepsRow.layoutParams = sdkC

            // Each of the three step icons is sized to 22 dp square, with width from the
            // horizontal conversion and height from the vertical one.
            val stepOneParams = stepIndicator.stepOneIcon.layoutParams
            stepOneParams.width = dimensionConverter.dpToPxHorizontal(22)
            stepOneParams.height = dimensionConverter.dpToPxVertical(22)
            stepIndicator.stepOneIcon.layoutParams = stepOneParams

            val stepTwoParams = stepIndicator.stepTwoIcon.layoutParams
            stepTwoParams.width = dimensionConverter.dpToPxHorizontal(22)
            stepTwoParams.height = dimensionConverter.dpToPxVertical(22)
            stepIndicator.stepTwoIcon.layoutParams = stepTwoParams

            val stepThreeParams = stepIndicator.stepThreeIcon.layoutParams
            stepThreeParams.width = dimensionConverter.dpToPxHorizontal(22)
            stepThreeParams.height = dimensionConverter.dpToPxVertical(22)
            stepIndicator.stepThreeIcon.layoutParams = stepThreeParams

            // The progress line spans its parent's width and is 2 dp thick.
            val doted = stepIndicator.progressLine.layoutParams
            doted.width = ViewGroup.LayoutParams.MATCH_PARENT
            doted.height = dimensionConverter.dpToPxVertical(2)
            stepIndicator.progressLine.layoutParams = doted

            stepIndicator.stepOneIcon.setImageResource(R.drawable.ic_circle)
            stepIndicator.stepOneDoneIcon.setImageResource(R.drawable.complete_step1)
            stepIndicator.stepTwoIcon.setImageResource(R.drawable.scan_complete_step2)
            // Step three is tinted from a color resource, while steps one and two take the
            // secondary and primary theme colors below.
            stepIndicator.stepThreeIcon.imageTintList =
                ContextCompat.getColorStateList(activity, R.color.dottedline_tint);

            stepIndicator.stepOneIcon.setColorFilter(SdkConfig.sdkAppTheme.secondaryColorInt)
            stepIndicator.stepTwoIcon.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
            stepIndicator.hiddenStepView.visibility=View.GONE


            stepIndicator.progressLine.setBackgroundResource(R.drawable.gradient_straight_line)
            stepIndicator.dottedLine.backgroundTintList =
                ContextCompat.getColorStateList(activity, R.color.dottedline_tint);

            // The instruction text gets a 24 dp top margin; the cast again requires a LinearLayout
            // parent.
            val title = instructionText.layoutParams as LinearLayout.LayoutParams
            title.setMargins(0, dimensionConverter.dpToPxMargin(24), 0, 0)
            instructionText.layoutParams = title
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionConverter.spToPx(14).toFloat())

            val HoldTight = instructionText.layoutParams as LinearLayout.LayoutParams
            HoldTight.setMargins(0, dimensionConverter.dpToPxMargin(24), 0, 0)
            instructionText.layoutParams = HoldTight
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionConverter.spToPx(14).toFloat())

            // The retry limit and skippability are copied from SdkConfig only when set; a null
            // leaves the existing LiveData values unchanged. For example, a configured 3 becomes a
            // maxRetries of 3.
            val nfcmaximumretries = SdkConfig.nfcMaximumRetries
            nfcmaximumretries?.let {
                viewModel.nfcMaxRetry.maxRetries.value = it.toInt()
            }
            val showNfcCancelButton = SdkConfig.isNfcSkippable
            showNfcCancelButton?.let {
                viewModel.nfcMaxRetry.isSkippable.value = it
            }
            logoImage.setImageResource(R.drawable.logo)
            backArrowImage.setImageResource(R.drawable.arowback)

            // The document type must already be set, or the !! throws. A case-insensitive match
            // with the e-passport string selects the passport animation; any other type gets the
            // generic NFC one.
            val isFirst = (viewModel.nfcMaxRetry.documentType as LiveData<String>).value
            if (isFirst!!.equals(activity.getString(R.string.e_passport),ignoreCase = true)) {
                nfcAnimationView.setAnimation(R.raw.passportnfc);
            } else {
                nfcAnimationView.setAnimation(R.raw.nfc);
            }

            nfcAnimationView.playAnimation()
            // An infinite repeat count makes the animation loop instead of ending after one pass.
            nfcAnimationView.repeatCount = ValueAnimator.INFINITE
        }
    }
}
