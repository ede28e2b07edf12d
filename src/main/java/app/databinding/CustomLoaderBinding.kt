package app.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R

/** The full-screen validating loader (layout_custom_loader): a turning image and its text. */
class CustomLoaderBinding(
    private val rootView: FrameLayout,
    val imageView: ImageView,
    val rootLayout: FrameLayout,
    val validatingText: AppTextView
) : ViewBinding {
    /**
     * backgroundLayout, rootLayout and the root are all the same view.
     */
    val backgroundLayout: View get() = rootView

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): CustomLoaderBinding {
            // The view must be the layout's FrameLayout root; any other view type throws
            // ClassCastException here.
            val root = view as FrameLayout
            return CustomLoaderBinding(root, root.findViewById(R.id.img_loader), root, root.findViewById(R.id.txt_validating))
        }
    }
}
