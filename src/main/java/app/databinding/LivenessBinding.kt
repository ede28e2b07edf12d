package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R

/** Binding for the liveness instruction screen (activity_liveness_instruction). */
class LivenessBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val container: LinearLayout = rootView
    /**
     * Each lookup runs once at construction, so an id missing from the layout fails here rather
     * than at first use.
     */
    val btnBack: ImageView = rootView.findViewById(R.id.img_back)
    /**
     * The step indicator is an included layout, bound from its own root view.
     */
    val stepIndicator: StepIndicatorBinding = StepIndicatorBinding.bind(rootView.findViewById(R.id.layout_step_main))
    val tvTitle: AppTextView = rootView.findViewById(R.id.tv_title)
    val tvCurrentStep: AppTextView = rootView.findViewById(R.id.tv_current_step)
    val tvButtonDescription: AppTextView = rootView.findViewById(R.id.tv_button_description)
    val btnNext: TextView = rootView.findViewById(R.id.btn_next)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With no parent, the root's layout_ attributes take no effect until the view is attached.
         */
        fun inflate(inflater: LayoutInflater): LivenessBinding =
            LivenessBinding(inflater.inflate(R.layout.activity_liveness_instruction, null, false) as LinearLayout)
    }
}
