/*
 * Styles the liveness screen at runtime: sizes, margins, text sizes and colours come from the
 * dimension converter and the SdkConfig theme, not from the layout resources alone. applyStyles
 * walks the binding's views in one pass: header, step indicator, overlays, instruction card,
 * record button, hint, completed panel, status panel, action card and footer. Whether NFC scanning
 * is enabled decides both which step views are visible and how the step circles are coloured. The
 * stored locale preference decides whether the back arrow is mirrored. Several steps cast layout
 * params to LinearLayout or RelativeLayout params, so they depend on each view's parent type in
 * the inflated layout.
 */
package app.cardreader

import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.databinding.LivenessScreenBinding
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/**
 * The activity supplies strings, drawables and view lookup, the preferences supply the locale, and
 * the converter turns dp and sp into pixels.
 */
internal class LayoutStyler(
    private val activity: LiveNessActivity,
    private val binding: LivenessScreenBinding,
    private val storage: AppPreferences,
    private val textSizeConverter: DimensionConverter
) {

    /**
     * Each changed params object is assigned back to layoutParams, because that assignment is what
     * makes the view request a new layout.
     */
    fun applyStyles() {
        // Without NFC scanning the third step and its gradient line are hidden, which leaves a
        // two-step indicator.
        if (!SdkConfig.isNfcScanningEnabled()) {
            binding.stepIndicator.gradientLine.visibility = View.GONE
            binding.stepIndicator.thirdStepCircle.visibility = View.GONE
            binding.stepIndicator.thirdStepIcon.visibility = View.GONE
        }
        val backgroundColorInt = SdkConfig.sdkAppTheme.backgroundColorInt
        SystemBarsHelper.setStatusBarColor(activity, backgroundColorInt)
        // params is typed as ViewGroup.LayoutParams, so the same variable can hold the params of
        // each view in turn, whatever their subclass.
        var params = binding.header.backButton.layoutParams
        params.width = textSizeConverter.dpToPxHorizontal(24)
        params.height = textSizeConverter.dpToPxVertical(24)
        binding.header.backButton.layoutParams = params
        binding.header.backButton.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.header.titleText.text = activity.getString(R.string.header_doc_scan)
        binding.header.titleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(17)
        )
        binding.header.backButton.setImageResource(R.drawable.back_white)
        // When the key is missing this yields "sys_def", which never matches "ar".
        val prefLocale = storage.preferences.getString(
            "preferred_locale",
            "sys_def"
        )!!
        // The whole stored code must equal "ar", ignoring case. "AR" rotates the arrow, but
        // "ar-EG" does not.
        if (prefLocale.equals("ar", ignoreCase = true)) {
            binding.header.backButton.rotation = 180f
        }
        // This replaces the title text set above. The pixel text size set above is kept.
        binding.header.titleText.setText(R.string.face_verification_title)
        binding.header.titleText.setTextColor(Color.WHITE)
        // A new LinearLayout params object replaces the toolbar's existing params, so any weight
        // or gravity from the layout is dropped.
        params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // On Android 11 (API 30) and later the toolbar's top margin is 4dp. On earlier versions it
        // is 42dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            params.setMargins(0, textSizeConverter.dpToPxMargin(4), 0, 0)
        } else {
            params.setMargins(0, textSizeConverter.dpToPxMargin(42), 0, 0)
        }
        binding.header.toolbarLayout.layoutParams = params
        params = binding.stepIndicator.stepsLayout.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = textSizeConverter.dpToPxVertical(26)
        binding.stepIndicator.stepsLayout.layoutParams = params
        // This reads back the same object assigned just above. The cast throws ClassCastException
        // unless the steps layout sits in a LinearLayout.
        params = binding.stepIndicator.stepsLayout.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            0, textSizeConverter.dpToPxMargin(16), 0, 0
        )
        binding.stepIndicator.stepsLayout.layoutParams = params
        // Both overlays get 16dp at the sides. The top overlay has no bottom padding and the
        // bottom overlay has no top padding.
        val padding = textSizeConverter.dpToPxMargin(16)
        binding.topOverlay.setPadding(padding, padding, padding, 0)
        binding.bottomOverlay.setPadding(padding, 0, padding, padding)
        // All three step circles become 22x22dp, whether or not the third one is visible.
        params = binding.stepIndicator.firstStepCircle.layoutParams
        params.width = textSizeConverter.dpToPxHorizontal(22)
        params.height = textSizeConverter.dpToPxVertical(22)
        binding.stepIndicator.firstStepCircle.layoutParams = params
        params = binding.stepIndicator.secondStepCircle.layoutParams
        params.width = textSizeConverter.dpToPxHorizontal(22)
        params.height = textSizeConverter.dpToPxVertical(22)
        binding.stepIndicator.secondStepCircle.layoutParams = params
        params = binding.stepIndicator.thirdStepCircle.layoutParams
        params.width = textSizeConverter.dpToPxHorizontal(22)
        params.height = textSizeConverter.dpToPxVertical(22)
        binding.stepIndicator.thirdStepCircle.layoutParams = params
        binding.titleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(18)
        )
        binding.subtitleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(18)
        )
        params = binding.titleText.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            0,
            textSizeConverter.dpToPxMargin(20),
            0,
            0
        )
        binding.titleText.layoutParams = params
        //Card Layout
        val layoutParams = binding.instructionCard.layoutParams
        (layoutParams as RelativeLayout.LayoutParams).setMargins(
            textSizeConverter.dpToPxMargin(34),
            0,
            textSizeConverter.dpToPxMargin(34),
            0
        )
        binding.instructionCard.layoutParams = layoutParams
        // setAlphaComponent keeps the RGB and replaces only the alpha, so 229 of 255 gives about
        // 90% opacity. For example, 0xFF112233 becomes 0xE5112233.
        val cardBackground = ColorUtils.setAlphaComponent(
            SdkConfig.sdkAppTheme.backgroundColorInt,
            229
        )
        binding.instructionCard.setCardBackgroundColor(cardBackground)
        binding.instructionTitleText.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
        binding.instructionMessageText.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
        binding.instructionTitleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        binding.instructionMessageText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        //Capture Button Theme
        binding.recordButton.setImageResource(R.drawable.start_recording)
        // SRC_IN paints the background colour only where the drawable has opaque pixels, so the
        // button keeps its shape.
        binding.recordButton.setColorFilter(
            SdkConfig.sdkAppTheme.backgroundColorInt,
            android.graphics.PorterDuff.Mode.SRC_IN
        )
        var btnParams = binding.recordButton.layoutParams
        (btnParams as LinearLayout.LayoutParams).setMargins(
            0,
            textSizeConverter.dpToPxMargin(16),
            0,
            textSizeConverter.dpToPxMargin(16)
        )
        binding.recordButton.layoutParams = btnParams
        // The margins are set first. The same params object is then read back to set the 74x74dp
        // size, and both changes stay in effect.
        btnParams = binding.recordButton.layoutParams
        btnParams.width = textSizeConverter.dpToPxHorizontal(74)
        btnParams.height = textSizeConverter.dpToPxVertical(74)
        binding.recordButton.layoutParams = btnParams
        //Line Background
        params = binding.stepIndicator.gradientLine.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = textSizeConverter.dpToPxVertical(2)
        binding.stepIndicator.gradientLine.layoutParams = params
        binding.stepIndicator.firstStepCircle.setImageResource(R.drawable.ic_circle)
        binding.stepIndicator.secondStepCircle.setImageResource(R.drawable.ic_circle)
        binding.stepIndicator.thirdStepCircle.setImageResource(R.drawable.ic_circle)
        binding.stepIndicator.firstStepIcon.setImageResource(R.drawable.complete_step1)
        // Only with NFC scanning does the second step also show the completed icon. Otherwise it
        // keeps the icon from the layout.
        if(SdkConfig.isNfcScanningEnabled()) {
            binding.stepIndicator.secondStepIcon.setImageResource(R.drawable.complete_step1)
        }
        binding.stepIndicator.thirdStepIcon.setImageResource(R.drawable.ic_foreground_path3)
        // The first circle is always secondary. The second is secondary with NFC and primary
        // without it. The third is always primary, though it is hidden when NFC is off.
        binding.stepIndicator.firstStepCircle.setColorFilter(SdkConfig.sdkAppTheme.secondaryColorInt)
        if (!SdkConfig.isNfcScanningEnabled()) {
            binding.stepIndicator.secondStepCircle.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        } else {
            binding.stepIndicator.secondStepCircle.setColorFilter(SdkConfig.sdkAppTheme.secondaryColorInt)
        }
        binding.stepIndicator.thirdStepCircle.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.stepIndicator.gradientLine.setBackgroundResource(R.drawable.gradient_straight_line)
        binding.stepIndicator.completedLine.background = ContextCompat.getDrawable(
            activity,
            R.drawable.complete_straight_line
        )
        binding.hintText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        binding.hintText.setPadding(
            textSizeConverter.dpToPxMargin(4),
            textSizeConverter.dpToPxMargin(12),
            textSizeConverter.dpToPxMargin(4),
            textSizeConverter.dpToPxMargin(12)
        )
        // If the id is absent, findViewById returns null and the null check skips the view. A view
        // of another class fails the cast, and the catch ignores that.
        try {
            val bt = activity.findViewById<AppTextView>(R.id.txt_bottom_instruction)
            if (bt != null) {
                bt.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    textSizeConverter.spToPx(16)
                )
            }
        } catch (e: Exception) {
        }
        // The corner radius uses the plain dpToPx, not the per-axis variants, and is converted to
        // a float for CardView.
        binding.hintCard.radius = textSizeConverter.dpToPx(4).toFloat()
        binding.instructionCard.radius = textSizeConverter.dpToPx(4).toFloat()
        //Final Layout
        binding.completedTitleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(20)
        )
        params = binding.completedTitleText.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            0, textSizeConverter.dpToPxMargin(22), 0, 0
        )
        binding.completedTitleText.layoutParams = params
        binding.completedMessageText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        btnParams = binding.completedAnimation.layoutParams
        btnParams.width = textSizeConverter.dpToPxHorizontal(56)
        btnParams.height = textSizeConverter.dpToPxVertical(56)
        binding.completedAnimation.layoutParams = btnParams
        binding.completedAnimation.setAnimation(R.raw.scan_completed)
        // The preview overlay is fully transparent, while the top and bottom overlays get the
        // theme background at about 50%.
        binding.previewOverlay.setBackgroundColor(
            ContextCompat.getColor(activity, R.color.transparent)
        )
        // An alpha of 127 of 255 is roughly half opacity. For example, 0xFF112233 becomes
        // 0x7F112233.
        val backgroundColorAlpha50 = ColorUtils.setAlphaComponent(
            SdkConfig.sdkAppTheme.backgroundColorInt,
            127
        )
        binding.topOverlay.setBackgroundColor(backgroundColorAlpha50)
        binding.bottomOverlay.setBackgroundColor(backgroundColorAlpha50)
        binding.frameOverlay.setBackgroundColor(Color.TRANSPARENT)
        // The status icon container matches the completed animation's 56x56dp.
        params = binding.statusIconLayout.layoutParams
        params.width = textSizeConverter.dpToPxHorizontal(56)
        params.height = textSizeConverter.dpToPxVertical(56)
        binding.statusIconLayout.layoutParams = params
        params = binding.statusTitleText.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            0, textSizeConverter.dpToPxMargin(24), 0, 0
        )
        binding.statusTitleText.layoutParams = params
        binding.statusTitleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(20)
        )
        params = binding.statusMessageText.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            0, 0, 0, textSizeConverter.dpToPxMargin(48)
        )
        binding.statusMessageText.layoutParams = params
        binding.statusMessageText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        params = binding.statusImage.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            0,
            textSizeConverter.dpToPxMargin(56),
            0,
            textSizeConverter.dpToPxMargin(12)
        )
        binding.statusImage.layoutParams = params
        binding.statusImage.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        // The action card gets 16dp side margins, 66dp above and 44dp below, and its parent must
        // be a LinearLayout.
        params = binding.actionCard.layoutParams
        (params as LinearLayout.LayoutParams).setMargins(
            textSizeConverter.dpToPxMargin(16),
            textSizeConverter.dpToPxMargin(66),
            textSizeConverter.dpToPxMargin(16),
            textSizeConverter.dpToPxMargin(44)
        )
        binding.actionCard.layoutParams = params
        // The same 12dp is used above and below the action label, with no horizontal padding.
        val buttonPadding = textSizeConverter.dpToPxMargin(12)
        binding.actionButtonText.setPadding(0, buttonPadding, 0, buttonPadding)
        binding.actionButtonText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        binding.actionButtonText.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
        binding.actionCard.radius = textSizeConverter.dpToPx(8).toFloat()

        binding.footerText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeConverter.spToPx(16)
        )
        // Any padding the layout gave the footer is cleared.
        binding.footerText.setPadding(0, 0, 0, 0)
    }

}

/** Sizes from the converter are whole pixels. */
private fun android.widget.TextView.setTextSize(unit: Int, size: Int) = setTextSize(unit, size.toFloat())
