package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R

/**
 * Binding for the liveness screen shown when the chip read is skipped (activity_nfc): the validating
 * loader, the completion animation and two preview images.
 */
class NfcBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * Each lookup runs once at construction, so an id missing from the layout fails here rather
     * than at first use.
     */
    val lytMainSkipNfc: LinearLayout = rootView.findViewById(R.id.lyt_main_skip_nfc)
    val imgLoader: ImageView = rootView.findViewById(R.id.img_loader)
    val txtValidating: AppTextView = rootView.findViewById(R.id.txt_validating)
    val lytVerificationComplete: LinearLayout = rootView.findViewById(R.id.lyt_verification_complete)
    val imgScanComplete: LottieAnimationView = rootView.findViewById(R.id.img_scan_complete)
    val txtScanCompleted: AppTextView = rootView.findViewById(R.id.txt_scan_completed)
    val imgTest123: ImageView = rootView.findViewById(R.id.img_test123)
    val imgTest12: ImageView = rootView.findViewById(R.id.img_test12)

    // The names the upload and submit steps use for the same views.
    val statusText get() = txtValidating
    /**
     * progressBar and loadingAnimation are the same view, so hiding one hides the other.
     */
    val progressBar get() = imgLoader
    val loadingAnimation get() = imgLoader
    /**
     * scanOverlay and resultContainer both point to the completion layout, and errorContainer
     * points to the skip-NFC layout.
     */
    val scanOverlay get() = lytVerificationComplete
    val resultContainer get() = lytVerificationComplete
    val errorContainer get() = lytMainSkipNfc
    val scanAnimation get() = imgScanComplete

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With no parent, the root's layout_ attributes take no effect until the view is attached.
         */
        fun inflate(inflater: LayoutInflater): NfcBinding =
            NfcBinding(inflater.inflate(R.layout.activity_nfc, null, false) as LinearLayout)
    }
}
