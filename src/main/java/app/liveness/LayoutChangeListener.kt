/*
 * Captures the cover views' width and height on their next layout change and stores them on the
 * activity, where ProcessFrameCoroutine divides them by the preview size.
 */
package app.liveness

import android.view.View

import rentabex.verify.sdk.ui.LiveNessActivity

class LayoutChangeListener(private val activity: LiveNessActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Removing itself first makes this a one-shot read.
        view.removeOnLayoutChangeListener(this)
        activity.coverWidth = activity.binding.coverViews.width
        activity.coverHeight = activity.binding.coverViews.height
    }
}
