package app.cardreader

import android.util.TypedValue
import app.databinding.ScanScreenBinding
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/** Theme colours, texts and sizes of the document scan screen. */
class ScanLayoutBinder(
    private val activity: CameraXLiveActivity,
    private val binding: ScanScreenBinding,
    private val dimensions: DimensionConverter
) {
    /**
     * This sets colours, texts, sizes and visibility only; the views must already be bound.
     */
    fun applyLayout() {
        val theme = SdkConfig.sdkAppTheme
        binding.header.helpText.text = activity.getString(R.string.header_doc_scan)
        binding.header.helpText.setTextColor(theme.headerColorInt)
        // The sp value is converted to pixels first, so COMPLEX_UNIT_PX keeps it from being scaled
        // a second time.
        binding.header.helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(17).toFloat())
        binding.header.backImage.setColorFilter(theme.primaryColorInt)
        binding.stepIndicator.backImageFirst.setColorFilter(theme.primaryColorInt)
        binding.stepIndicator.foregroundImageFirst.setImageResource(R.drawable.ic_foreground_path1)
        binding.layoutFirst.setBackgroundColor(theme.backgroundColorInt)
        binding.cardMain.setCardBackgroundColor(theme.primaryColorInt)
        binding.textEighth.setTextColor(theme.backgroundColorInt)
        listOf(binding.textFirst, binding.textSecond).forEach {
            // Both instruction texts get the same converted size, 16sp in pixels.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())
        }
        // Without NFC the chip step is not shown.
        if (!SdkConfig.isNfcScanningEnabled) {
            binding.stepIndicator.backImageThird.visibility = android.view.View.GONE
            binding.stepIndicator.foregroundImageThird.visibility = android.view.View.GONE
            binding.stepIndicator.stepTwoDivider.visibility = android.view.View.GONE
        }
    }
}
