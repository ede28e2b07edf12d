/*
 * Keeps one shared, reference-counted monitor that listens for an internet-capable Wi‑Fi or
 * cellular network while at least one activity is registered, and builds a bottom-aligned
 * no-internet dialog. registerConnectivity starts the network request only on the first
 * registration and reports the current active network state. unregisterConnectivity stops the
 * request when the count returns to zero, so calls must come in matched pairs. The monitor passes
 * itself into NetworkStateCallback. The dialog closes through its retry button, and only while
 * canDismiss is true.
 */
package app.cardreader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings
import app.databinding.LottieDialogBinding
import com.airbnb.lottie.LottieAnimationView
import rentabex.verify.sdk.ui.BaseActivity
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

class ConnectivityMonitor {

    /**
     * Assigned only when the registration count is zero, so later registrations read network state
     * through the manager taken from the first registering activity.
     */
    var connectivityManager: ConnectivityManager? = null

    /**
     * Holds the dialog from the latest showNoInternetDialog call; each call builds a new dialog
     * and overwrites this reference.
     */
    var noInternetDialog: Dialog? = null

    var dpConverter: DimensionConverter? = null
    /**
     * Starts false, so tapping retry does nothing until this is set to true.
     */
    var canDismiss = false

    companion object {
        /**
         * Shared instance.
         */
        val instance = ConnectivityMonitor()
    }

    // Reference counting for activity registrations
    var registerCount = 0

    /**
     * Callback passed to the connectivity manager's network request.
     */
    val networkCallback = NetworkStateCallback(this)

    /**
     * Listener for internet availability.
     */
    var listener: BaseActivity? = null

    /**
     * Shows the no-internet dialog on the UI thread.
     *
     * @param showDialog true to show the dialog; false does nothing
     */
    fun showNoInternetDialog(activity: BaseActivity, showDialog: Boolean) {
        // Views and dialogs must be created on the main thread, so the whole build runs there even
        // when the call comes from another thread.
        activity.runOnUiThread {
            if (showDialog) {
                dpConverter = DimensionConverter(activity)

                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                val dialogView = dialog.layoutInflater.inflate(
                    R.layout.dialog_no_internet,
                    null,
                    false
                )
                // Required child views; a missing one fails the same way a generated binding does
                val btnRetry = ViewBindings.findChildViewById<CardView>(dialogView, R.id.btn_retry)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + dialogView.resources.getResourceName(R.id.btn_retry)
                    )
                val imgScanFailure =
                    ViewBindings.findChildViewById<LottieAnimationView>(dialogView, R.id.img_scan_failure)
                        ?: throw NullPointerException(
                            "Missing required view with ID: " +
                                    dialogView.resources.getResourceName(R.id.img_scan_failure)
                        )
                // The cast throws ClassCastException unless the inflated root is a LinearLayout;
                // the margin casts below also rely on its children having
                // LinearLayout.LayoutParams.
                val rootView = dialogView as LinearLayout
                val txtBtnRetry = ViewBindings.findChildViewById<AppTextView>(dialogView, R.id.txt_btn_retry)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + dialogView.resources.getResourceName(R.id.txt_btn_retry)
                    )
                val txtScanCompleted =
                    ViewBindings.findChildViewById<AppTextView>(dialogView, R.id.txt_scan_completed)
                        ?: throw NullPointerException(
                            "Missing required view with ID: " +
                                    dialogView.resources.getResourceName(R.id.txt_scan_completed)
                        )
                // The root layout is passed both as the binding's root and again in the fourth
                // argument position.
                val binding = LottieDialogBinding(
                    rootView,
                    btnRetry,
                    imgScanFailure,
                    rootView,
                    txtBtnRetry,
                    txtScanCompleted
                )
                dialog.setContentView(binding.rootView)

                // Set the failure animation (retry/failure state)
                binding.imgScanFailure.setAnimation(R.raw.failure)

                // Show retry button
                binding.btnRetry.visibility = View.VISIBLE

                // Every size below is a dp or sp count converted through dpConverter, which was
                // rebuilt from this activity at the start of the block, so the non-null assertions
                // hold.
                val rootPadding = dpConverter!!.dpToPxMargin(16)
                binding.rootView.setPadding(rootPadding, rootPadding, rootPadding, rootPadding)

                // Ensure proper sizing for this specific animation
                val animationLayoutParams = binding.imgScanFailure.layoutParams
                animationLayoutParams.width = dpConverter!!.dpToPxHorizontal(56)
                animationLayoutParams.height = dpConverter!!.dpToPxVertical(56)
                binding.imgScanFailure.layoutParams = animationLayoutParams

                // This is the same object assigned just above; setMargins changes it in place, and
                // the change applies because the view is only laid out once the dialog is shown.
                val animationMargin = binding.imgScanFailure.layoutParams as LinearLayout.LayoutParams
                animationMargin.setMargins(0, dpConverter!!.dpToPxMargin(8), 0, 0)

                // Set text style
                binding.txtScanCompleted.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpConverter!!.spToPx(18).toFloat())
                binding.txtScanCompleted.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)

                val layoutParams = binding.txtScanCompleted.layoutParams as LinearLayout.LayoutParams
                val verticalMargin = dpConverter!!.dpToPxMargin(24)
                // Top and bottom margins both come from 24 units, so the title has equal spacing
                // above and below.
                layoutParams.setMargins(0, verticalMargin, 0, dpConverter!!.dpToPxMargin(24))

                // Style the retry button: colors, padding, text size and corner radius
                binding.btnRetry.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
                binding.txtBtnRetry.setTextColor(SdkConfig.sdkAppTheme.backgroundColorInt)
                val verticalPadding = dpConverter!!.dpToPxMargin(12)
                binding.txtBtnRetry.setPadding(0, verticalPadding, 0, dpConverter!!.dpToPxMargin(12))
                binding.txtBtnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpConverter!!.spToPx(16).toFloat())
                binding.btnRetry.radius = dpConverter!!.dpToPx(8).toFloat()

                // The listener captures this dialog instance, so a button only ever dismisses its
                // own dialog.
                binding.btnRetry.setOnClickListener { onDismissClick(dialog) }

                dialog.show()
                // With cancelable false, neither back presses nor outside taps close the dialog.
                dialog.setCancelable(false)
                // Window settings are applied after show(): a full-width, content-high window
                // pinned to the bottom with a transparent background, so only the inflated layout
                // is drawn.
                dialog.window?.apply {
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    attributes.windowAnimations = R.style.DialogAnimation
                    setGravity(Gravity.BOTTOM)
                }
                noInternetDialog = dialog
            }
        }
    }

    /**
     * Dismisses the dialog when dismissing is allowed.
     */
    private fun onDismissClick(dialog: Dialog) {
        // Taps while canDismiss is false are ignored and the dialog stays up.
        if (canDismiss) {
            dialog.dismiss()
        }
    }


    /**
     * Registers the activity for connectivity updates and starts network callbacks
     * for the first registered activity. Returns whether a network is currently available.
     */
    fun registerConnectivity(activity: BaseActivity, onInternetAvailabilityListener: BaseActivity): Boolean {
        Log.d("ErrorUtility", "registerConnectivityManager: ${activity.localClassName}")
        // Each call overwrites listener, so only the latest registering activity is kept, even
        // while earlier ones are still registered.
        listener = onInternetAvailabilityListener
        // Example: the first activity sees a count of 0, starts the request and leaves the count
        // at 1. A second activity skips the request and raises the count to 2. Two unregister
        // calls bring it back to 0 and stop the callback.
        if (registerCount == 0) {
            connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
            // The transport types combine as alternatives, so either Wi‑Fi or cellular satisfies
            // the request, and the network must also offer internet capability.
            connectivityManager?.requestNetwork(networkRequest, networkCallback)
        }
        registerCount++
        val networkInfo = connectivityManager?.activeNetworkInfo
        // Reads the system's active network rather than the requested one. No active network gives
        // false, and a network counts only when it is both connected-or-connecting and available.
        return if (networkInfo != null) {
            networkInfo.isConnectedOrConnecting && networkInfo.isAvailable
        } else {
            false
        }
    }

    /**
     * Unregisters the activity and stops network callbacks when no activities
     * are currently registered.
     */
    fun unregisterConnectivity(activity: BaseActivity) {
        registerCount--
        // The shared monitor lets go of a leaving activity that is its listener
        if (listener === activity) listener = null
        // Callbacks stop only when the last registered activity leaves; earlier unregister calls
        // just lower the count.
        if (registerCount == 0) {
            Log.d("ErrorUtility", "unregisterConnectivityManager: ${activity.localClassName}")
            // Looks up the manager from the leaving activity instead of the stored field;
            // unregistering works because networkCallback is the same object that was passed to
            // requestNetwork.
            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }


}
