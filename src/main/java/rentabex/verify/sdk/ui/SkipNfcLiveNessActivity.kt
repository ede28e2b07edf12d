package rentabex.verify.sdk.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.scale
import androidx.lifecycle.Observer
import app.cardreader.ConnectivityMonitor
import app.cardreader.DimensionConverter
import app.cardreader.PermissionHelper
import app.cardreader.SystemBarsHelper
import app.databinding.NfcBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.liveness.LocationCallback
import app.liveness.LocationSender
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R
import org.koin.android.ext.android.inject
import app.nfc.passport.LocationPermissionHandler
import app.nfc.passport.ScanSession
import app.auth2.DocumentVerifyViewModel

/**
 * Runs the liveness check flow when NFC scanning is skipped.
 */
class SkipNfcLiveNessActivity : BaseActivity() {

    internal lateinit var viewBinding: NfcBinding
    internal val binding get() = viewBinding
    private val dimensionHelper: DimensionConverter by inject()

    // View model holding the screen state
    internal val viewModelProvider = inject<DocumentVerifyViewModel>()
    private val scanNfcViewModel: DocumentVerifyViewModel by viewModelProvider
    internal val sdkViewModel get() = scanNfcViewModel



    private var retryCount = 0
    private val maxRetries = 3
    private var fallbackRequested = false // Set once the final fallback request was made
    internal var cachedData: Triple<Double, Double, String>? = null // Cached location data
    internal var earlyLocationRequested = false // Flag to track if location was requested early

    companion object {
        private var activityCounter = 0

    }

    private fun applyViewStyles() {
        // Apply theme colors and styles programmatically
        val loaderParams = viewBinding.imgLoader.layoutParams
        loaderParams.width = dimensionHelper.dpToPxHorizontal(24)
        loaderParams.height = dimensionHelper.dpToPxVertical(24)
        viewBinding.imgLoader.layoutParams = loaderParams
        // The cast requires txtValidating to sit in a LinearLayout, or it throws
        // ClassCastException.
        val validatingParams = viewBinding.txtValidating.layoutParams as LinearLayout.LayoutParams
        validatingParams.setMargins(
            dimensionHelper.dpToPxMargin(12),
            dimensionHelper.dpToPxMargin(32),
            dimensionHelper.dpToPxMargin(12),
            0
        )
        viewBinding.txtValidating.layoutParams = validatingParams
        viewBinding.txtValidating.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
        // spToPx returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it twice.
        viewBinding.txtValidating.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionHelper.spToPx(20).toFloat())

        // Start rotation animation for loader
        val rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate)
        // fillAfter keeps the last rotation frame applied after the animation ends.
        rotationAnimation.fillAfter = true
        viewBinding.imgLoader.startAnimation(rotationAnimation)

        // Apply theme color to animation layouts
        viewBinding.lytMainSkipNfc.setBackgroundColor(SdkConfig.sdkAppTheme.backgroundColorInt)
        viewBinding.lytVerificationComplete.setBackgroundColor(SdkConfig.sdkAppTheme.backgroundColorInt)
        // The layout params are changed in place without being reassigned, so the view is
        // invalidated to redraw at 56dp.
        viewBinding.imgScanComplete.layoutParams.width = dimensionHelper.dpToPxHorizontal(56)
        viewBinding.imgScanComplete.layoutParams.height = dimensionHelper.dpToPxVertical(56)

        // Redraw the animation view after resizing
        viewBinding.imgScanComplete.invalidate()

        // Apply theme colors and styles to animation texts
        val scanCompletedParams = viewBinding.txtScanCompleted.layoutParams as LinearLayout.LayoutParams
        scanCompletedParams.setMargins(
            0,
            dimensionHelper.dpToPxMargin(24),
            0,
            0
        )
        viewBinding.txtScanCompleted.layoutParams = scanCompletedParams
        viewBinding.txtScanCompleted.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionHelper.spToPx(20).toFloat())
        viewBinding.txtScanCompleted.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)

    }

    // Early location initialization - called immediately when activity starts
    private fun requestEarlyLocation() {
        // Early location request at initialization - only if no cached data
        if (!earlyLocationRequested && cachedData == null) {
            logger.log("Starting early location request at activity initialization")
            earlyLocationRequested = true
            PermissionHelper.requestPermissions(this, LocationPermissionHandler(
                this,
                LocationCallback(this)
            ))
        } else {
            logger.log("Skipping early location request - already in progress: $earlyLocationRequested, cached data: ${cachedData != null}")
        }
    }

    // Location request used for retries and the fallback
    private fun requestFallbackLocation(shouldRequest: Boolean) {
        if (shouldRequest) {
            logger.log("Using fallback location request method")
            
            // Show max retry message if needed
            val maxRetryReached = ScanSession.getInstance().activeLivenessRetriesExceeded ||
                ScanSession.getInstance().passiveLivenessRetriesExceeded
            if (maxRetryReached) {
                viewBinding.txtValidating.text = getString(R.string.scan_max_retry_reach)
            }
            val permissionHandler = LocationPermissionHandler(
                this,
                app.liveness.AddressSubmitHandler(this, maxRetryReached)
            )
            PermissionHelper.requestPermissions(this, permissionHandler)
        }
    }

    // Retries the location request up to the limit, then makes one final fallback request
    private fun onScanFailed(showAnimation: Boolean) {
        if (showAnimation) {
            // With maxRetries = 3 this allows three retries, each showing the validating text and
            // loader. The fourth failure falls through to the single fallback request.
            if (retryCount < maxRetries) {
                retryCount++
                // Show validating message for first 3 attempts
                viewBinding.txtValidating.text = getString(R.string.validating)
                
                // Show animation for retry
                viewBinding.imgLoader.visibility = View.VISIBLE
                // Running the styles again restarts the loader rotation, which may have been
                // cleared when an earlier attempt completed.
                applyViewStyles()

                requestFallbackLocation(true)
            } else {
                // Retries used up - final fallback (without message)
                if (!fallbackRequested) {
                    fallbackRequested = true
                    val permissionHandler = LocationPermissionHandler(
                        this,
                        LocationSender(this)
                    )
                    PermissionHelper.requestPermissions(this, permissionHandler)
                }
            }
        }
    }




    // Handles the result from LiveNessActivity and decides if we can complete or need to retry.
    private fun onLivenessResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            logger.log("LiveNess activity completed successfully")

            // Check if all required liveness images are available
            var isSuccess = false
            var validationMessage = ""

            // Check based on enabled liveness types
            if (SdkConfig.isActiveLiveNessEnabled() && SdkConfig.isPassiveLiveNessEnabled()) {
                // Both enabled - check both
                val hasActiveLiveness = ScanSession.getInstance().activeLivenessImage != null
                val hasPassiveLiveness = ScanSession.getInstance().passiveLivenessImage != null
                isSuccess = hasActiveLiveness && hasPassiveLiveness
                // Lists each missing type followed by a space, for example "active passive ". It
                // is used only in the log.
                val missingTypes = buildString {
                    if (!hasActiveLiveness) append("active ")
                    if (!hasPassiveLiveness) append("passive ")
                }
                validationMessage = missingTypes
                logger.log("Both liveness enabled - Active: $hasActiveLiveness, Passive: $hasPassiveLiveness")
            } else if (SdkConfig.isActiveLiveNessEnabled()) {
                // Only active enabled - check active only
                val hasActiveLiveness = ScanSession.getInstance().activeLivenessImage != null || ScanSession.getInstance().livenessImage != null
                isSuccess = hasActiveLiveness
                validationMessage = if (hasActiveLiveness) "" else "active"
                logger.log("Active-only liveness - Available: $hasActiveLiveness")
            } else if (SdkConfig.isPassiveLiveNessEnabled()) {
                // Only passive enabled - check passive only
                val hasPassiveLiveness = ScanSession.getInstance().passiveLivenessImage != null || ScanSession.getInstance().livenessImage != null
                isSuccess = hasPassiveLiveness
                validationMessage = if (hasPassiveLiveness) "" else "passive"
                logger.log("Passive-only liveness - Available: $hasPassiveLiveness")
            }

            if (isSuccess) {
                logger.log("All required liveness images captured successfully")
                // Both steps are suspend functions, so they run in order: the generic image is
                // scaled first, then the typed images.
                CoroutineScope(Dispatchers.IO).launch {
                    processImagesAsync()
                    loadLivenessImages()
                    app.liveness.LivenessHandler(this@SkipNfcLiveNessActivity).handleLivenessImage(this)
                }
            } else {
                logger.log("Missing liveness images: $validationMessage")

                // Check for max retry error first
                logger.log("image is not captured!")

                // Set appropriate retry flags based on enabled liveness types
                if (SdkConfig.isActiveLiveNessEnabled() && SdkConfig.isPassiveLiveNessEnabled()) {
                    // Both enabled - set both flags
                    ScanSession.getInstance().activeLivenessRequired = true
                    ScanSession.getInstance().passiveLivenessRequired = true
                } else if (SdkConfig.isActiveLiveNessEnabled()) {
                    // Only active enabled
                    ScanSession.getInstance().activeLivenessRequired = true
                } else if (SdkConfig.isPassiveLiveNessEnabled()) {
                    // Only passive enabled
                    ScanSession.getInstance().passiveLivenessRequired = true
                }

                // Show max retry message if any retry flags are set
                if (ScanSession.getInstance().activeLivenessRequired || ScanSession.getInstance().passiveLivenessRequired) {
                    viewBinding.txtValidating.text = getString(R.string.scan_max_retry_reach)
                }
                
                // Stop animations and trigger fallback scan
                scanNfcViewModel.scanDocumentViewModel.stopAnimations()
                // Setting fallbackRequest is the step that moves the flow to the fallback scan
                // after the animations stop.
                scanNfcViewModel.skipLiveNessRepository.state.fallbackRequest.value = true
            }
        } else if (result.resultCode == RESULT_CANCELED) {
            // If liveness capture was attempted but not completed properly
            if (ScanSession.getInstance().activeLivenessAttempted || ScanSession.getInstance().passiveLivenessAttempted) {
                // Set flags based on enabled liveness types
                if (SdkConfig.isActiveLiveNessEnabled() && SdkConfig.isPassiveLiveNessEnabled()) {
                    // Both enabled - set both flags
                    ScanSession.getInstance().activeLivenessRequired = true
                    ScanSession.getInstance().passiveLivenessRequired = true
                } else if (SdkConfig.isActiveLiveNessEnabled()) {
                    // Only active enabled
                    ScanSession.getInstance().activeLivenessRequired = true
                } else if (SdkConfig.isPassiveLiveNessEnabled()) {
                    // Only passive enabled
                    ScanSession.getInstance().passiveLivenessRequired = true
                }

                // Show max retry message if any retry flags are set
                if (ScanSession.getInstance().activeLivenessRequired || ScanSession.getInstance().passiveLivenessRequired) {
                    viewBinding.txtValidating.text = getString(R.string.scan_max_retry_reach)
                }
                
                // Stop animations and trigger fallback scan
                scanNfcViewModel.scanDocumentViewModel.stopAnimations()
                scanNfcViewModel.skipLiveNessRepository.state.fallbackRequest.value = true
            } else {
                // User cancelled the liveness capture before any attempt
                VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.LivenessCancelled)
                // onSDKExit runs before finishing, and the safe call skips it when no callback is
                // set.
                ScanSession.getInstance().finishActivity(this)
            }
        }
    }



    // Handles the result from Scan/Verify
    private fun onVerificationCompleted(success: Boolean) {
        if (success) {
            viewBinding.imgLoader.clearAnimation()
            viewBinding.imgLoader.visibility = View.GONE
            viewBinding.txtValidating.visibility = View.GONE

            ScanSession.getInstance().finishActivity(this)
        }
    }

    // Activity result launcher for liveness capture
    private val livenessLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onLivenessResult(result)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize ViewBinding instead of findViewById
        val bindingInflated = NfcBinding.inflate(layoutInflater)
        viewBinding = bindingInflated
        setContentView(viewBinding.root)

        // Apply all view styling after setContentView
        applyViewStyles()

        // The extra key comes from a string resource, so the sender must use the same resource.
        // When the extra is absent, no document number is set.
        val documentNumber = intent.getStringExtra(getString(R.string.doc_key))
        documentNumber?.let {
            scanNfcViewModel.skipNfcLiveNessLiveData.setDocumentNumber(it)
        }



        // Initialize observers
        observeViewModel()


        // Start location request early
        requestEarlyLocation()

        // The current connectivity state decides how the capture starts. onAvailable repeats this
        // call when the network returns.
        scanNfcViewModel.setCaptureInProgress(isInternetAvailable)

        // Handle system bars insets using helper
        SystemBarsHelper.setStatusBarColor(this,SdkConfig.sdkAppTheme.backgroundColorInt)
        SystemBarsHelper.applyWindowInsets(viewBinding.root)

        onBackPressedDispatcher.addCallback(this) {
            // If no fallback request in progress, allow normal back
            if (scanNfcViewModel.skipNfcLiveNessLiveData.fallbackInProgress.value == false) {
                // The callback is disabled before re-dispatching, so the default back handling
                // runs instead of this callback again.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
            // If fallback is in progress, do nothing
        }
    }

    override fun onAvailable() {
        runOnUiThread {
            // Refresh the view model only when no fallback is in progress
            if (scanNfcViewModel.skipNfcLiveNessLiveData.fallbackInProgress.value == false) {
                scanNfcViewModel.setCaptureInProgress(isInternetAvailable)
            }
        }
    }


    // Scale bitmap down to fit within 1024x1024
    internal fun scaleBitmap(original: Bitmap): Bitmap {
        val maxWidth = 1024
        val maxHeight = 1024

        // A bitmap already within 1024 on both sides is returned as is and is not recycled.
        if (original.width <= maxWidth && original.height <= maxHeight) {
            return original
        }

        // The smaller ratio keeps the aspect ratio and fits both sides. Example: 2048x1536 gives
        // min(0.5, 0.667) = 0.5, so the result is 1024x768.
        val scaleRatio = minOf(
            maxWidth.toFloat() / original.width,
            maxHeight.toFloat() / original.height
        )

        val newWidth = (original.width * scaleRatio).toInt()
        val newHeight = (original.height * scaleRatio).toInt()

        val scaledBitmap = original.scale(newWidth, newHeight, true)

        // Recycle original if it was scaled
        if (original != scaledBitmap) {
            original.recycle()
        }

        return scaledBitmap
    }
    // Scale the captured face image off the main thread
    private suspend fun processImagesAsync(): List<Bitmap> = withContext(Dispatchers.IO) {
        listOfNotNull(ScanSession.getInstance().livenessImage).map { scaleBitmap(it) }
    }

    // Load liveness images asynchronously
    private suspend fun loadLivenessImages(): List<Bitmap> = withContext(Dispatchers.IO) {
        listOfNotNull(
            ScanSession.getInstance().activeLivenessImage,
            ScanSession.getInstance().passiveLivenessImage
        ).map { scaleBitmap(it) }
    }


    // Observe view model state
    private fun observeViewModel() {
        scanNfcViewModel.skipNfcLiveNessLiveData.verificationCompleted.observe(this, Observer(this::onVerificationCompleted))
        scanNfcViewModel.skipNfcLiveNessLiveData.startLiveness.observe(this, Observer(this::launchLivenessCheck))
        scanNfcViewModel.skipNfcLiveNessLiveData.isLoading.observe(this, Observer(this::updateLoadingState))
        // This observes the LiveData state, separate from the repository state that
        // onLivenessResult sets.
        scanNfcViewModel.skipNfcLiveNessLiveData.fallbackRequest.observe(this, Observer(this::requestFallbackLocation))
        scanNfcViewModel.skipNfcLiveNessLiveData.primaryImage.observe(this, Observer(this::showPrimaryImage))
        scanNfcViewModel.skipNfcLiveNessLiveData.secondaryImage.observe(this, Observer(this::showSecondaryImage))
        scanNfcViewModel.skipNfcLiveNessLiveData.logMessage.observe(this, Observer(this::onLogMessage))
        // The Boolean sent with scanFailed decides whether a retry happens at all. A false value
        // is ignored.
        scanNfcViewModel.skipNfcLiveNessLiveData.scanFailed.observe(this, Observer(this::onScanFailed))

    }

    private fun updateLoadingState(isLoading: Boolean) {
        if (!isLoading) {
            // The dialog is told whether the activity can still show UI, because loading may end
            // while it is finishing or destroyed.
            val isActiveUi = !isFinishing && !isDestroyed
            ConnectivityMonitor.instance.showNoInternetDialog(this, isActiveUi)
        }
    }


    private fun showPrimaryImage(bitmap: Bitmap?) {
        bitmap?.let { viewBinding.imgTest123.setImageBitmap(it) }
    }

    private fun showSecondaryImage(bitmap: Bitmap?) {
        bitmap?.let { viewBinding.imgTest12.setImageBitmap(it) }
    }

    private fun onLogMessage(log: String) {
    }
    private fun launchLivenessCheck(shouldCheck: Boolean) {
        if (shouldCheck) {
            // Set liveness flags based on SDK configuration
            if (SdkConfig.isActiveLiveNessEnabled() && ScanSession.getInstance().activeLivenessImage == null) {
                ScanSession.getInstance().activeLivenessRequired = true
            }
            if (SdkConfig.isPassiveLiveNessEnabled() && ScanSession.getInstance().passiveLivenessImage == null) {
                ScanSession.getInstance().passiveLivenessRequired = true
            }
            val intent = Intent(this, LiveNessActivity::class.java)
            livenessLauncher.launch(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The connectivity listener is unregistered here to match the onAvailable callbacks this
        // activity receives.
        ConnectivityMonitor.instance.unregisterConnectivity(this)
        // The shared LiveData state is reset when the screen is destroyed, so a later session
        // starts without old flags or images.
        scanNfcViewModel.skipNfcLiveNessLiveData.reset()
    }


}
