/*
 * Shows the liveness instruction screen. It styles the screen from SdkConfig.sdkAppTheme, then
 * sizes and fills a three-slot step indicator according to which SDK features are enabled, and
 * plays a face-scan animation. Pressing Next forwards the document-type extra to
 * SkipNfcLiveNessActivity and closes this screen. onCreate must inflate the binding before
 * applyThemeStyles runs, because that method reads both the binding and the injected dimension
 * converter.
 */
package rentabex.verify.sdk.ui

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.cardreader.DimensionConverter
import app.cardreader.SystemBarsHelper
import app.databinding.LivenessBinding
import com.airbnb.lottie.LottieAnimationView
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R
import org.koin.android.ext.android.inject

class LivenessInstructionActivity : AppCompatActivity() {
    lateinit var binding: LivenessBinding
    /**
     * Resolved lazily through Koin on first access, which happens in applyThemeStyles, so Koin
     * needs a DimensionConverter definition by then.
     */
    val dimensions: DimensionConverter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LivenessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SystemBarsHelper.setStatusBarColor(this,SdkConfig.sdkAppTheme.getBackgroundColorInt())
        SystemBarsHelper.applyWindowInsets(binding.root)
        applyThemeStyles()
        val stepIndicatorBinding = binding.stepIndicator
        // Access views within the step indicator's root
        val stepIndicatorRoot = stepIndicatorBinding.root

        val imgBack1 = stepIndicatorRoot.findViewById<ImageView>(R.id.imgBack1)
        val imgBack2 = stepIndicatorRoot.findViewById<ImageView>(R.id.imgBack2)
        val imgBack3 = stepIndicatorRoot.findViewById<ImageView>(R.id.imgBack3)
        val imgForeground1 = stepIndicatorRoot.findViewById<ImageView>(R.id.imgForeground1)
        val imgForeground2 = stepIndicatorRoot.findViewById<ImageView>(R.id.imgForeground2)
        val imgForeground3 = stepIndicatorRoot.findViewById<ImageView>(R.id.imgForeground3)
        val view_step1_divider = stepIndicatorRoot.findViewById<View>(R.id.view_step1_divider)
        val view_step2_divider = stepIndicatorRoot.findViewById<View>(R.id.view_step2_divider)

        // Set dimensions for step indicator images
        val layoutParams = imgBack1.layoutParams
        // Width and height are converted by separate horizontal and vertical functions, so each
        // axis of the 23 dp circle follows its own scaling.
        layoutParams.width = dimensions.dpToPxHorizontal(23)
        layoutParams.height = dimensions.dpToPxVertical(23)
        // Assigning layoutParams back triggers a layout pass; changing the fields of the returned
        // object alone does not request one.
        imgBack1.layoutParams = layoutParams

        val layoutParams1 = imgBack2.layoutParams
        layoutParams1.width = dimensions.dpToPxHorizontal(23)
        layoutParams1.height = dimensions.dpToPxVertical(23)
        imgBack2.layoutParams = layoutParams1

        val layoutParams2 = imgBack3.layoutParams
        layoutParams2.width = dimensions.dpToPxHorizontal(23)
        layoutParams2.height = dimensions.dpToPxVertical(23)
        imgBack3.layoutParams = layoutParams2

        // Determine configuration based on isNfcScanningEnabled and isLiveNessScanningEnabled
        val isNfcScanEnabled =SdkConfig.isNfcScanningEnabled
        // Active and passive liveness together count as a single step.
        val isLiveNessScanEnabled =SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled

        // Worked example: NFC on with passive liveness on gives 3, NFC off with active liveness on
        // gives 2, and all three flags off gives 1.
        val totalSteps = if (isNfcScanEnabled && isLiveNessScanEnabled) 3
        else if (isNfcScanEnabled || isLiveNessScanEnabled) 2
        else 1

        // Step 1
        imgBack1.setImageResource(R.drawable.ic_circle)
        // Step 1 is drawn the same way in every branch: a completed icon on a secondary-colored
        // circle.
        imgForeground1.setImageResource(R.drawable.complete_step1)
        imgBack1.setColorFilter(SdkConfig.sdkAppTheme.getSecondaryColorInt())
        imgForeground1.visibility = View.VISIBLE

        // In the two-step case, step 2 gets the primary color and the path3 icon, while step 3 and
        // the second divider are hidden.
        if (totalSteps == 2) {
            imgBack2.visibility = View.VISIBLE
            imgBack2.setImageResource(R.drawable.ic_circle)
            imgForeground2.setImageResource(R.drawable.ic_foreground_path3)
            imgBack2.setColorFilter(SdkConfig.sdkAppTheme.getPrimaryColorInt())
            imgForeground2.visibility = View.VISIBLE

            imgBack3.visibility =  View.GONE
            imgForeground3.visibility =  View.GONE

            view_step1_divider.visibility = View.VISIBLE
            view_step1_divider.background = ContextCompat.getDrawable(this, R.drawable.complete_straight_line)
            view_step2_divider.visibility = View.GONE
        } else if (totalSteps == 3) {
            // In the three-step case, step 2 is styled like step 1, and step 3 gets the primary
            // color and path3 icon, as step 2 does in the two-step case.
            imgBack2.visibility = View.VISIBLE
            imgBack2.setImageResource(R.drawable.ic_circle)
            imgForeground2.setImageResource(R.drawable.complete_step1)
            imgBack2.setColorFilter(SdkConfig.sdkAppTheme.getSecondaryColorInt())
            imgForeground2.visibility =  View.VISIBLE

            imgBack3.visibility =  View.VISIBLE
            imgBack3.setImageResource(R.drawable.ic_circle)
            imgForeground3.setImageResource(R.drawable.ic_foreground_path3)
            imgBack3.setColorFilter(SdkConfig.sdkAppTheme.getPrimaryColorInt())
            imgForeground3.visibility =  View.VISIBLE

            view_step1_divider.visibility =  View.VISIBLE
            view_step1_divider.background = ContextCompat.getDrawable(this, R.drawable.complete_straight_line)
            view_step2_divider.visibility =  View.VISIBLE
            view_step2_divider.background = ContextCompat.getDrawable(this, R.drawable.complete_straight_line)
        } else {
            // In the single-step case, only step 1 stays visible and both dividers are hidden.
            imgBack2.visibility =  View.GONE
            imgForeground2.visibility = View.GONE

            imgBack3.visibility =  View.GONE
            imgForeground3.visibility = View.GONE

            view_step1_divider.visibility =  View.GONE
            view_step2_divider.visibility =  View.GONE
        }

        // This view is looked up by id on the activity's content view rather than through the
        // binding.
        val animationView: LottieAnimationView = findViewById(R.id.livenessAnimation)
        val animationResId = R.raw.face_scan
        animationView.setAnimation(animationResId)
        animationView.playAnimation()

        // Inside this lambda, this refers to the activity, so onNextClick receives the activity
        // itself.
        binding!!.btnNext.setOnClickListener {onNextClick(this, it) }
    }



    fun applyThemeStyles() {
        binding!!.container.setBackgroundColor(SdkConfig.sdkAppTheme.getBackgroundColorInt())

        val shape = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(SdkConfig.sdkAppTheme.getPrimaryColorInt())
            // The 12 dp corner radius is converted to pixels, because GradientDrawable takes a
            // pixel value.
            cornerRadius = dimensions.dpToPx(12).toFloat()
        }
        binding!!.btnNext.background = shape
        binding!!.btnNext.setTextColor(SdkConfig.sdkAppTheme.getBackgroundColorInt())
        // Text sizes are set in raw pixels from spToPx, so the converter alone decides the final
        // size.
        binding!!.btnNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())

        binding!!.tvTitle.setTextColor(SdkConfig.sdkAppTheme.getHeaderColorInt())
        binding!!.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(18).toFloat())

        binding!!.tvCurrentStep.setTextColor(SdkConfig.sdkAppTheme.getPrimaryColorInt())
        binding!!.tvCurrentStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(18).toFloat())

        binding!!.tvButtonDescription.setTextColor(SdkConfig.sdkAppTheme.getHeaderColorInt())
        binding!!.tvButtonDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat())

        // Set drawable color filter
        binding!!.btnBack.setColorFilter(
                SdkConfig.sdkAppTheme.getPrimaryColorInt()
        )

        binding!!.btnBack.setOnClickListener{ onBackClick(this,it) }
    }

    /**
     * Goes through the dispatcher, so any registered back callbacks run first; with none
     * registered, the default back behavior applies.
     */
    private fun onBackClick(v: LivenessInstructionActivity, it: View) {
        v.onBackPressedDispatcher.onBackPressed()
    }

    private fun onNextClick(
        v: LivenessInstructionActivity,
        it: View
    ) {

        // The next screen is always SkipNfcLiveNessActivity, whichever steps are enabled.
        val intent = Intent(v, SkipNfcLiveNessActivity::class.java)

        // The extra's key comes from the doc_key string resource, so the sending screen must use
        // the same key to be found here.
        val getDocType = v.getString(R.string.doc_key)

        val selectedDocType = v.intent.getStringExtra(getDocType)

        // The document type is copied only when the incoming intent has it; otherwise the next
        // screen gets no such extra.
        if (selectedDocType != null) {
            // Add the document type as an extra in the intent
            intent.putExtra(getDocType, selectedDocType)
        }

        v.startActivity(intent)

        // Finishing after startActivity removes this screen from the back stack, so Back on the
        // next screen does not return here.
        v.finish()

    }
}
