package rentabex.verify.sdk.ui

import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieDrawable

import app.liveness.NfcCountdownTimer
import app.liveness.NfcStateReceiver
import app.liveness.NfcDialogAnimatorListener

import java.util.Objects

import app.fonts.FontLoader
import app.fonts.SdkFontWeight

import kotlinx.coroutines.cancel

import passport.NfcState
import app.nfc.passport.ArtifactType
import app.nfc.passport.ScanSession

import app.nfc.passport.ScanDocument

import app.cardreader.NfcScreenStyler
import app.cardreader.DimensionConverter
import app.cardreader.ConnectivityMonitor
import app.cardreader.SystemBarsHelper.applyWindowInsets
import app.cardreader.SystemBarsHelper.setStatusBarColor

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.ext.android.inject

import app.auth2.NfcDependency
import app.auth2.ScanDocumentViewModel

import app.databinding.InfoDialogBinding
import app.databinding.ProgressDialogBinding
import app.databinding.EmailPhoneDialogBinding
import app.databinding.NfcFailureDialogBinding
import app.databinding.LottieItemBinding

/**
 * Every dialog here is built in code on a plain Dialog, anchored to the bottom edge with a
 * transparent window background and DialogAnimation. Its pixel sizes, margins and text sizes are
 * set at runtime through DimensionConverter, which overrides the layout XML values for those
 * views, so size changes have to be made in these methods.
 */
internal class NfcActivity : BaseActivity() {
    private lateinit var binding: InfoDialogBinding
    /**
     * The lazy itself is internal, so code elsewhere in the module can reach the same injected
     * NfcDependency instance; scanViewModel below reads through it.
     */
    internal val scanViewModelLazy = inject<NfcDependency>()
    private val scanViewModel: NfcDependency by scanViewModelLazy
    private val dimensions: DimensionConverter by inject()
    private val sdkRepository: ScanDocumentViewModel by inject()

    /**
     * Filled by setupNfcAdapter or by the settings-result callback. Foreground dispatch in
     * onResume runs only when both this and nfcPendingIntent are non-null.
     */
    internal var nfcAdapter: NfcAdapter? = null
    internal var nfcPendingIntent: PendingIntent? = null
    private lateinit var nfcLayoutAndTextSize: NfcScreenStyler
    private lateinit var errorDialog: Dialog
    internal lateinit var progressDialog: Dialog
    /**
     * Set to true in onCreate and on every onResume. Set to false after onStop, after onDestroy,
     * or when onPause runs while finishing. The progress, error and success dialogs and the
     * completion observer all check it, so no dialog is built for a stopped or finishing screen.
     */
    private var isActivityActive = false
    private var progressBar: ProgressBar? = null
    private var percentageText: AppTextView? = null
    /**
     * Counts failed attempts. Only showErrorDialog raises it, once per error sheet, and nothing in
     * this class resets it, so the limit covers every read made while this activity lives.
     * Example: with nfcMaximumRetries null the limit is 3, and the third error sheet brings the
     * count to 3.
     */
    private var retryCount = 0;
    /**
     * Gate for onNewIntent: a tag is read only after a read was started by the card tap or by
     * showProgressDialog, and before a cancel clears the flag. The retry button sets it again
     * through showProgressDialog.
     */
    internal var isRetryPending = false
    /**
     * Makes the 'NFC is disabled' dialog appear at most once per activity instance. After that,
     * setupNfcAdapter falls through to the error dialog and onResume shows nothing.
     */
    private var nfcDisabledPromptShown = false
    internal lateinit var nfcNotsupportDialog: Dialog

    // NFC scan timeout (60 seconds)
    private val scanTimeoutMillis: Int = 1000 * 60
    /**
     * Height of the progress sheet's content, measured once after its first layout.
     * showSuccessDialog reuses it so the success sheet has the same height; 0 means it has not
     * been measured yet.
     */
    private var dialogHeight = 0

    /**
     * Registered as a field initializer because registration has to happen before the activity is
     * started. Only RESULT_CANCELED is handled, which is what the system NFC settings screen
     * returns when the user goes back; any other result code leaves the adapter fields unchanged.
     */
    private val nfcSettingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        isActivityActive = true
        if (result.resultCode == RESULT_CANCELED) {
            // The adapter is read again because the user may have switched NFC on in settings. If
            // it is still missing or off, the error dialog is shown, and that counts as one retry.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            if (nfcAdapter == null || !nfcAdapter!!.isEnabled) {
                isActivityActive = true
                showErrorDialog()
                return@registerForActivityResult
            }
            // Only the pending intent is built here. Foreground dispatch itself is turned on by
            // onResume, which runs after this result callback when the activity comes back to the
            // front. On Android 12 and later the intent has to be mutable so the system can add
            // the tag extras to it.
            nfcPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(this, NfcActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_MUTABLE
                )

            } else {
                PendingIntent.getActivity(
                    this, 0, Intent(
                        this, NfcActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE
                )
            }
        }
    }

    /**
     * Registered in onResume for adapter state changes and unregistered in onPause, so every
     * registration is matched by one removal. It is given this activity.
     */
    private val nfcStateReceiver = NfcStateReceiver(this)
    /**
     * Holds the running scan timeout. The card tap cancels the old timer before starting a new
     * one, and the retry button starts its timer only after showErrorDialog has already cancelled
     * the previous one.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object {
        var instanceCount = 0

        /** Hands the chip's face image on: it is uploaded, and the next step opens once its key is back. */
        internal fun onScanDocumentResult(owner: NfcActivity, face: Bitmap?) {
            // The upload uses the register token, so when there is no token or no face the upload
            // is skipped and the flow moves on at once. In that case the resultLiveData observer
            // never matches, and this method does not finish the screen.
            if (face != null && SdkConfig.registerToken != null) {
                owner.uploadNfcFaceImage(face)
            } else {
                owner.scanViewModel.moveToNextStep(owner)
            }
        }
    }

    /**
     * The document type from the launching intent is stored first, before the styler, the capture
     * views and any dialog read homeViewModel.documentType.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = InfoDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isActivityActive = true
        // The extra is keyed by the doc_key string resource. If it is absent or null, the document
        // type keeps whatever value the shared view model already holds.
        if (intent.hasExtra(getString(R.string.doc_key))) {
            intent.getStringExtra(getString(R.string.doc_key))?.let {
                scanViewModel.homeViewModel.documentType.value = it
            }
        }
        nfcLayoutAndTextSize = NfcScreenStyler(
            dimensionConverter = dimensions,
            binding = binding,
            activity = this,
            storage = storage,
            viewModel = scanViewModel,
            scanDocumentViewModel = sdkRepository
        )
        nfcLayoutAndTextSize.applyLayout()
        setupCaptureViews()

        logger.log("handleInternetConnection: ")

        // The connection flag is seeded from BaseActivity's isThemeApplied, and only a true value
        // leads into the NFC setup below.
        scanViewModel.homeViewModel.isInternetConnected.value = isThemeApplied
        // The adapter and isNfcReadEnabled are touched only when connected. Otherwise no pending
        // intent is built, so onResume does not enable foreground dispatch.
        if (scanViewModel.homeViewModel.isInternetConnected.value == true) {
            scanViewModel.homeViewModel.isNfcReadEnabled.value = true
            setupNfcAdapter()
            dismissErrorDialog()
            dismissProgressDialog()
            // Drops any tag left in TagProvider, so a later read cannot use a connection from
            // before this screen.
            TagProvider.closeTag()
        }

        // The observers attach after the connection flag was set. LiveData hands a new observer
        // its latest value once the activity starts, so handleInternetConnectionData also runs for
        // the initial state and can show the no-internet dialog.
        observeViewModel()

        setStatusBarColor(this, SdkConfig.sdkAppTheme.backgroundColorInt)
        applyWindowInsets(binding.root)

        // Registered last; it intercepts every back press, including the header arrow's, which
        // goes through the same dispatcher.
        registerBackCallback()
    }

    /**
     * Sets up the document preview, the card that starts a read, and the step indicator.
     */
    fun setupCaptureViews() {
        binding.header.backImage.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        try {
            val matrix = Matrix()
            matrix.postRotate(90f)
            // The front image is scaled to a 2048 by 2048 square whatever its aspect ratio, then
            // turned 90 degrees into a second, filtered bitmap for display.
            val scaledBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeByteArray(
                    ScanSession.getInstance().frontImage,
                    0,
                    ScanSession.getInstance().frontImage!!.size
                ), 2048, 2048, true
            )
            val rotatedBitmap = Bitmap.createBitmap(
                scaledBitmap,
                0,
                0,
                scaledBitmap.getWidth(),
                scaledBitmap.getHeight(),
                matrix,
                true
            )
            findViewById<ImageView>(R.id.imageview).setImageBitmap(rotatedBitmap)
        } catch (e: Exception) {
            // Any failure is only printed and leaves the image view empty. That includes a missing
            // front image hitting the non-null assertion, or bytes that do not decode.
            e.printStackTrace()
        }

        // Tapping the card starts a read. It marks a read pending so onNewIntent accepts tags,
        // restarts the 60000 ms countdown and shows the progress dialog.
        binding.cardView.setOnClickListener {
            isRetryPending = true
            countDownTimer?.cancel()
            countDownTimer = NfcCountdownTimer(this, scanTimeoutMillis.toLong()).start()
            showProgressDialog()
        }

        // With neither liveness mode on there is no third step, so its divider and both icons are
        // hidden.
        if (!SdkConfig.isActiveLiveNessEnabled && !SdkConfig.isPassiveLiveNessEnabled) {
            binding.stepIndicator.stepTwoDivider.visibility = View.GONE
            binding.stepIndicator.backImageThird.visibility = View.GONE
            binding.stepIndicator.foregroundImageThird.visibility = View.GONE
        }
    }

    fun observeViewModel() {
        // The observers below use observe(this), so they fire only while the activity is at least
        // started and are removed on destroy. A change to isSkippable restyles the bottom section,
        // each progress value feeds the bar, and each non-null error message opens the error
        // dialog.
        scanViewModel.homeViewModel.isSkippable.observe(this) {
            nfcLayoutAndTextSize.applyBottomSectionStyle()
        }
        scanViewModel.homeViewModel.isInternetConnected.observe(this) {
            handleInternetConnectionData(it)
        }
        scanViewModel.homeViewModel.progress.observe(this) {
            setMRTDProgressBarPercentage(it)
        }
        scanViewModel.homeViewModel.errorMessage.observe(this) {
            showError(it)
        }
        scanViewModel.homeViewModel.scanCompleted.observe(this) { isCompleted ->
            if (isCompleted) {
                // Completion is ignored for a finishing or inactive screen. Otherwise the progress
                // sheet closes, the bar is forced to 100 and the success sheet opens.
                if (!isFinishing && isActivityActive) {
                    dismissProgressDialog()
                    setMRTDProgressBarPercentage(100)
                    showSuccessDialog()
                }
            }
        }
        // observeForever is not bound to this activity's lifecycle. Only the file key of this
        // screen's own upload (the chip's face) is stored in the scan session, moves the flow to
        // the next step and finishes this screen; the observer is removed with it, or in onDestroy.
        sdkRepository.resultLiveData.observeForever(object : Observer<ScanDocumentResult?> {
            override fun onChanged(result: ScanDocumentResult?) {
                if (result is ScanDocumentResult.FileKeyResult && result.artifactType == ArtifactType.NFC_IMAGE.value) {
                    // Removed before the flow moves on, so a value delivered again cannot move the
                    // flow a second time or finish twice.
                    sdkRepository.resultLiveData.removeObserver(this)
                    // The key is stored in the scan session before moveToNextStep runs.
                    ScanSession.getInstance().addFileKey(result.fileKey, result.artifactType)
                    scanViewModel.moveToNextStep(this@NfcActivity)
                    finish()
                }
            }
        }.also { uploadObserver = it })
    }

    /**
     * Declared after its first use but set to null at construction, before onCreate calls
     * observeViewModel, so the observer assigned there is kept. onDestroy uses it to detach that
     * observer.
     */
    private var uploadObserver: Observer<ScanDocumentResult?>? = null

    /**
     * Only the disconnected case does anything. The second argument tells the monitor whether this
     * activity can still show a dialog.
     */
    fun handleInternetConnectionData(isConnected: Boolean) {
        logger.log("handleInternetConnectionData: $isConnected")
        if (!isConnected) {
            ConnectivityMonitor.instance.showNoInternetDialog(this, !isFinishing && !isDestroyed)
        }
    }

    /**
     * Foreground dispatch delivers each tapped tag here, because the pending intent targets this
     * activity with SINGLE_TOP.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logger.log("onNewIntent: ")
        // A tag is taken only while a read is pending and no error sheet is on screen. Tags that
        // arrive at any other time are dropped without feedback.
        val progressOkay =
            isRetryPending && (!::errorDialog.isInitialized || !errorDialog.isShowing)
        if (!progressOkay) return
        val isEnabled = scanViewModel.homeViewModel.isSkippable.value == true
        // When isSkippable is true, reading continues only while retryCount is below the maximum,
        // and a maximum of 0 means no limit. For example, with the default of 3, a fourth tag
        // after three errors is dropped. When isSkippable is false this check never blocks.
        val isRetryEnabled = SdkConfig.nfcMaximumRetries ?: 3
        val shouldContinue =
            if (isEnabled) retryCount < isRetryEnabled || isRetryEnabled == 0 else true
        if (!shouldContinue) return
        // The previous connection is closed before the new tag replaces it.
        TagProvider.closeTag()
        // From API 33 the class-typed getParcelableExtra is used; older versions use the untyped
        // form.
        val tag: Tag? =
            if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(
                NfcAdapter.EXTRA_TAG,
                Tag::class.java
            ) else intent.getParcelableExtra<Tag>(
                NfcAdapter.EXTRA_TAG
            )
        // A null tag leaves TagProvider empty, but readTag still runs. The passport branch passes
        // the null tag on, and the other branch reads nothing because it needs a stored tag.
        if (tag != null) TagProvider.setTag(IsoDep.get(tag))
        println("Got new intent!")
        // Any leftover error sheet is closed before the new read opens the progress sheet.
        dismissErrorDialog()
        readTag(tag)
    }

    /**
     * Sets up the NFC adapter and its pending intent, or shows the matching dialog
     * when NFC is disabled or not available.
     */
    fun setupNfcAdapter() {
        // Setup NfcAdapter
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // With an enabled adapter, only the pending intent is built and dispatch is left to
        // onResume.
        nfcAdapter?.let {
            if (it.isEnabled) {
                nfcPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(this, NfcActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                    PendingIntent.getActivity(
                        this, 0, intent,
                        PendingIntent.FLAG_MUTABLE
                    )

                } else {
                    PendingIntent.getActivity(
                        this,
                        0,
                        Intent(this, NfcActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                }
                return
            }
        }
        nfcAdapter?.let {
            if (!it.isEnabled) {
                // With a disabled adapter, the first call resets the bar and shows the 'NFC is
                // disabled' sheet with its turn-on button. Later calls show the error sheet
                // instead, which counts as a retry.
                if (!nfcDisabledPromptShown) {
                    nfcDisabledPromptShown = true
                    dismissErrorDialog()
                    updateProgress(0)
                    showNfcNotSupportedDialog(true)
                } else {
                    isActivityActive = true
                    showErrorDialog()
                }
                return
            }
        }
        // Reached only when the device reports no NFC adapter at all, because both branches above
        // return for a non-null adapter, so the 'not supported' variant is shown.
        showNfcNotSupportedDialog(false)
    }

    /**
     * Registers the adapter-state receiver, reads the adapter again and enables foreground
     * dispatch, so tags go to this activity while it is in front. The disabled prompt appears here
     * only if setupNfcAdapter has not shown it already, for example when onCreate skipped adapter
     * setup because the connection flag was false.
     */
    override fun onResume() {
        super.onResume()
        Log.d("TAG", "onResume--: ")
        try {
            val filter = IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            registerReceiver(nfcStateReceiver, filter)

            nfcAdapter = NfcAdapter.getDefaultAdapter(this)?.apply {
                if (!isEnabled && !nfcDisabledPromptShown) {
                    nfcDisabledPromptShown = true
                    showNfcNotSupportedDialog(true)
                }
            }
            isActivityActive = true
            // Enable nfc onResume
            if (nfcAdapter != null && nfcPendingIntent != null) {
                nfcAdapter!!.enableForegroundDispatch(this, nfcPendingIntent, null, null)
            }
        } catch (e: Exception) {
            // Any exception in this block is swallowed with a printed line. That includes failures
            // from receiver registration or from enabling dispatch.
            println("onResume error")
        }
    }

    /**
     * Foreground dispatch has to be disabled before the activity leaves the foreground, and the
     * receiver registered in onResume is removed here. The NFC scope is cancelled and the progress
     * sheet closed only when the activity is finishing; a plain pause keeps them.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(nfcStateReceiver)
        nfcAdapter?.disableForegroundDispatch(this)
        if (isFinishing) {
            isActivityActive = false
            scanViewModel.nfcScope.cancel()
            dismissProgressDialog()
        }
    }

    /**
     * Every stop marks the screen inactive and cancels the view model's NFC scope. When the user
     * returns, onResume sets the flag again.
     */
    override fun onStop() {
        super.onStop()
        isActivityActive = false
        scanViewModel.nfcScope.cancel()
    }

    /**
     * Cancels the passport job and the NFC scope, and stops the countdown so it cannot fire on a
     * destroyed activity. BaseActivity releases the connectivity monitor.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanViewModel.passportReader.job?.cancel()
        isActivityActive = false
        scanViewModel.nfcScope.cancel()
        countDownTimer?.cancel()
        // The anonymous observer holds this activity, so it is detached here if no matching upload
        // result ever arrived.
        uploadObserver?.let { sdkRepository.resultLiveData.removeObserver(it) }
    }

    /**
     * Starts a chip read for the current document type, but only when isNfcReadEnabled was set by
     * the connected path in onCreate. It resets the model's data and shows the progress sheet
     * before choosing the reader.
     */
    fun readTag(tag: Tag?) {
        if (scanViewModel.homeViewModel.isNfcReadEnabled.value == true) {
            scanViewModel.homeViewModel.resetData()
            showProgressDialog()
            // requireNonNull throws if no document type was ever stored. A match with the
            // e_passport string, ignoring case, selects the passport reader, which receives the
            // tag directly.
            if (Objects.requireNonNull(scanViewModel.homeViewModel.documentType.value)
                    .equals(getString(R.string.e_passport), ignoreCase = true)
            ) {
                scanViewModel.passportReader.startReading(tag)
            } else {
                // Other documents need a document number, expiry date and date of birth, plus a
                // tag stored by onNewIntent. The non-null assertions throw if any of those values
                // is null, and an empty value skips the read while the progress sheet stays open.
                if (scanViewModel.homeViewModel.documentNumber.value!!.isNotEmpty() && scanViewModel.homeViewModel.expiryDate.value!!.isNotEmpty() && scanViewModel.homeViewModel.dateOfBirth.value!!.isNotEmpty() && TagProvider.getTag() != null) {
                    // The key fields are passed in the order number, date of birth, expiry, which
                    // differs from the order of the checks above.
                    val bacKeyData = ScanDocument(
                        scanViewModel.homeViewModel.documentNumber.value,
                        scanViewModel.homeViewModel.dateOfBirth.value,
                        scanViewModel.homeViewModel.expiryDate.value
                    )
                    logger.log("readPassport: $bacKeyData")
                    scanViewModel.nfcScope.cancel()
                    scanViewModel.readPassport(TagProvider.getTag(), bacKeyData)
                }
            }
        }
    }

    /**
     * Shows the read-in-progress sheet, but only while the activity is active. The dialog is built
     * on the first call only and reused afterwards, so its texts and colours reflect the document
     * type and theme at the time it was first built.
     */
    fun showProgressDialog() {
        if (isActivityActive) {
            dismissErrorDialog() // close only if it is showing
            isRetryPending = true // mark that a read workflow has started
            // the progress dialog is built once and reused
            if (!::progressDialog.isInitialized) {
                progressDialog = Dialog(this).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)

                    val binding = ProgressDialogBinding.inflate(layoutInflater)
                    setContentView(binding.rootLayout)
                    // When the preferred_locale preference is "ar", the bar is turned 180 degrees
                    // so it fills from the right. Any other value, including the sys_def default,
                    // leaves it as it is.
                    val pref = storage.preferences.getString("preferred_locale", "sys_def")!!
                    if (pref.equals("ar", true)) {
                        binding.progressBar.rotation = 180f
                    }
                    // These two fields are set only here, so updateProgress does nothing until the
                    // first progress sheet exists.
                    progressBar = binding.progressBar
                    percentageText = binding.txtDialogPercentage

                    val padding = dimensions.dpToPxMargin(16)
                    binding.rootLayout.setPadding(padding, padding, padding, padding)

                    binding.progressBar.apply {
                        val layoutParams = this.layoutParams
                        layoutParams.width = dimensions.dpToPxHorizontal(200)
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                        this.layoutParams = layoutParams

                        val layoutParamsMargin =
                            this.layoutParams as LinearLayout.LayoutParams
                        layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(8), 0, 0)
                        this.layoutParams = layoutParamsMargin

                        this.progressTintList =
                            ColorStateList.valueOf(SdkConfig.sdkAppTheme.primaryColorInt)
                    }

                    binding.txtDialogPercentage.apply {
                        this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
                        this.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
                        )
                    }

                    binding.txtScanning.apply {
                        this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
                        this.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(20).toFloat()
                        )

                        val layoutParamsMargin =
                            this.layoutParams as LinearLayout.LayoutParams
                        layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(24), 0, 0)
                        this.layoutParams = layoutParamsMargin
                    }
                    binding.txtDialogDesc.apply {
                        this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
                        this.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
                        )

                        val layoutParamsMargin =
                            this.layoutParams as LinearLayout.LayoutParams
                        layoutParamsMargin.setMargins(
                            0, dimensions.dpToPxMargin(16), 0, dimensions.dpToPxMargin(28)
                        )
                        this.layoutParams = layoutParamsMargin

                        if (Objects.requireNonNull(scanViewModel.homeViewModel.documentType.value)
                                .equals(getString(R.string.e_passport), ignoreCase = true)
                        )
                            binding.txtDialogDesc.text = getString(R.string.dialog_dontmove_pass)
                        else
                            binding.txtDialogDesc.text = getString(R.string.dialog_dontmove)
                    }

                    binding.btnCancel.apply {
                        val layoutParamsMargin =
                            this.layoutParams as LinearLayout.LayoutParams
                        layoutParamsMargin.setMargins(0, 0, 0, dimensions.dpToPxMargin(12))
                        this.layoutParams = layoutParamsMargin
                        this.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
                        this.radius = dimensions.dpToPx(8).toFloat()
                    }
                    binding.txtBtnCancel.apply {
                        this.setTextColor(SdkConfig.sdkAppTheme.backgroundColorInt)
                        this.setPadding(
                            0,
                            dimensions.dpToPxMargin(12),
                            0,
                            dimensions.dpToPxMargin(12)
                        )
                    }

                    setCancelable(false)  // not dismissible by back press or outside touch
                    window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window?.attributes?.windowAnimations = R.style.DialogAnimation
                    window?.setGravity(Gravity.BOTTOM) // anchor it at the bottom edge
                    // The height is read after the first layout pass, because it is 0 before the
                    // view is measured; a missing content layout also gives 0.
                    window?.decorView?.post {
                        dialogHeight = binding.contentLayout?.height ?: 0
                    }

                    binding.btnCancel.apply {
                        // Cancel behaviour depends on isSkippable. When it is true, the error
                        // dialog is shown if cancel counts as a retry; otherwise the read is
                        // closed. When it is false and retries are used up, NFC is marked failed
                        // and skipped, the upload is skipped, and the flow moves on. Otherwise
                        // cancel either counts as a retry or just closes the read.
                        setOnClickListener {
                            if (scanViewModel.homeViewModel.isSkippable.value == true) {
                                if (SdkConfig.isNfcCountCancelAsRetry == true) {
                                    showErrorDialog()
                                } else {
                                    isRetryPending = false
                                    dismissErrorDialog()
                                    dismissProgressDialog()
                                }
                            } else if (retryCount >= (SdkConfig.nfcMaximumRetries ?: 3)) {
                                // Example: limit 3, three error sheets so far, and the read is not
                                // skippable. Pressing cancel records NFC as failed and skipped,
                                // moves the flow on and closes this screen.
                                ScanSession.getInstance().nfcFailed = true
                                NfcState.getInstance().nfcSkipped = true
                                ScanSession.getInstance().isNfcSkipped = true
                                ScanSession.getInstance().skipNfcUpload = true
                                dismissErrorDialog()
                                dismissProgressDialog()
                                scanViewModel.moveToNextStep(this@NfcActivity)
                                finish()
                            } else if (SdkConfig.isNfcCountCancelAsRetry == true) {
                                showErrorDialog()
                            } else {
                                isRetryPending = false
                                dismissErrorDialog()
                                dismissProgressDialog()
                            }
                            // Runs after every branch, so the progress sheet is closed even when
                            // the error sheet was opened above.
                            dismissProgressDialog()
                        }
                    }
                }
            }
            // Called on every showProgressDialog call, including when the sheet is already
            // showing.
            progressDialog.show()
        }
    }

    /**
     * Null messages are ignored. runOnUiThread runs the block at once when already on the main
     * thread and posts it otherwise.
     */
    fun showError(message: String?) {
        Log.d("NfcActivity", "showError: $message")
        if (message != null) {
            runOnUiThread {
                Log.d("TAG", "showError: $message")
                showErrorDialog()
            }
        }
    }

    /**
     * Each call first stops the countdown, even when the screen is inactive. While active, it
     * counts one more failure and builds a new error sheet with retry and skip buttons, then uses
     * the count to decide which button remains or whether the screen leaves at once.
     */
    fun showErrorDialog() {
        countDownTimer?.cancel()
        if (isActivityActive) {
            dismissErrorDialog()
            retryCount++
            errorDialog = Dialog(this)
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Inflated from the dialog's own inflater. This local binding hides the activity's
            // binding field for the rest of the method.
            val binding = NfcFailureDialogBinding.inflate(errorDialog.layoutInflater)
            errorDialog.setContentView(binding.root)

            val padding = dimensions.dpToPxMargin(16)
            binding.errorLayoutFirst.setPadding(padding, padding, padding, padding)
            binding.scanFailureImage.apply {
                val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = dimensions.dpToPxHorizontal(56)
                layoutParams.height = dimensions.dpToPxVertical(56)
                this.layoutParams = layoutParams
            }
            binding.infoImageFirst.apply {
                val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = dimensions.dpToPxHorizontal(20)
                layoutParams.height = dimensions.dpToPxVertical(20)
                layoutParams.gravity = Gravity.TOP
                this.layoutParams = layoutParams
            }
            binding.nfcAnimation.apply {
                val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = dimensions.dpToPxHorizontal(190)
                layoutParams.height = dimensions.dpToPxVertical(190)
                layoutParams.setMargins(
                    0, dimensions.dpToPxMargin(48), 0, dimensions.dpToPxMargin(24)
                )
                this.layoutParams = layoutParams
            }
            binding.infoImageSecond.apply {
                val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = dimensions.dpToPxHorizontal(20)
                layoutParams.height = dimensions.dpToPxVertical(20)
                this.layoutParams = layoutParams
            }
            binding.scanFailureImage.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(8), 0, 0)
                this.layoutParams = layoutParamsMargin
            }
            binding.scanCompletedText.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(20).toFloat()
                )
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(24), 0, 0)
                this.layoutParams = layoutParamsMargin
                this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
            }
            binding.scanNotCompleteDescFirst.apply {
                this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
                binding.scanNotCompleteDescSecond.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
                )
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(
                    dimensions.dpToPxMargin(6), dimensions.dpToPxMargin(16), 0, 0
                )
                this.layoutParams = layoutParamsMargin
            }
            binding.nfcNotCompletedText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            binding.scanNotCompleteDescSecond.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            // The passport animation and text are used when the document type equals e_passport
            // ignoring case; the animation loops without end.
            binding.nfcAnimation.playAnimation()
            binding.nfcAnimation.repeatCount = LottieDrawable.INFINITE
            if (Objects.requireNonNull(scanViewModel.homeViewModel.documentType.value)
                    .equals(getString(R.string.e_passport), ignoreCase = true)
            ) {
                binding.nfcAnimation.setAnimation(R.raw.passportnfc)
                binding.scanNotCompleteDescSecond.text =
                    resources.getString(R.string.passport_scan_not_complete_desc)
            } else {
                binding.nfcAnimation.setAnimation(R.raw.nfc)
                binding.scanNotCompleteDescSecond.text =
                    resources.getString(R.string.scan_not_complete_desc2)
            }
            binding.scanNotCompleteDescSecond.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(
                    dimensions.dpToPxMargin(6), dimensions.dpToPxMargin(16), 0, 0
                )
                this.layoutParams = layoutParamsMargin
            }
            binding.infoImageFirst.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(20), 0, 0)
                this.layoutParams = layoutParamsMargin
            }
            binding.infoImageSecond.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(20), 0, 0)
                this.layoutParams = layoutParamsMargin
            }
            binding.retryCard.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(
                    0, dimensions.dpToPxMargin(16), 0, dimensions.dpToPxMargin(12)
                )
                this.layoutParams = layoutParamsMargin
            }
            binding.skipCard.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(
                    0, dimensions.dpToPxMargin(16), 0, dimensions.dpToPxMargin(12)
                )
                this.layoutParams = layoutParamsMargin
            }

            binding.infoImageFirst.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
            binding.infoImageSecond.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
            binding.retryCard.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
            binding.skipCard.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
            binding.retryText.typeface =
                FontLoader.loadFont(applicationContext, SdkFontWeight.MEDIUM)
            binding.skipText.typeface =
                FontLoader.loadFont(applicationContext, SdkFontWeight.MEDIUM)

            binding.retryText.setTextColor(SdkConfig.sdkAppTheme.backgroundColorInt)
            val marginButton = dimensions.dpToPxMargin(12)
            binding.retryText.setPadding(0, marginButton, 0, marginButton)
            binding.skipText.setPadding(0, marginButton, 0, marginButton)
            binding.retryCard.radius = dimensions.dpToPx(8).toFloat()
            binding.skipCard.radius = dimensions.dpToPx(8).toFloat()
            binding.retryText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            binding.skipText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            // Retry closes the sheet, resets the bar and starts a new 60000 ms countdown; the old
            // one was already cancelled on entry. It then cancels the NFC scope and opens the
            // progress sheet, which marks a read pending so the next tag is accepted.
            binding.retryCard.setOnClickListener {
                dismissErrorDialog()
                updateProgress(0)
                countDownTimer = NfcCountdownTimer(this, scanTimeoutMillis.toLong()).start()
                scanViewModel.nfcScope.cancel()
                showProgressDialog()
            }
            errorDialog.show()
            errorDialog.setCancelable(false)
            errorDialog.window!!.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            errorDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            errorDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            errorDialog.window!!.setGravity(Gravity.BOTTOM) // anchor it at the bottom edge
            // The progress sheet is closed only after the error sheet is on screen.
            dismissProgressDialog()

            // Attempts left after this failure. Example: limit 3 and the first error gives
            // retryCount 1, so the button shows 2 between the retry label and the remaining label.
            val remaining = (SdkConfig.nfcMaximumRetries ?: 3) - retryCount
            binding.retryText.text =
                "${getString(R.string.btn_retry)} ($remaining ${getString(R.string.nfc_retry_remaining)})"
            // Skip marks NFC as skipped without marking it failed, closes both sheets and moves
            // the flow on.
            binding.skipCard.setOnClickListener {
                NfcState.getInstance().nfcSkipped = true
                dismissErrorDialog()
                dismissProgressDialog()
                scanViewModel.moveToNextStep(this)
            }
            // When isSkippable is true and the limit is reached (the limit does not apply when the
            // maximum is 0), retry is replaced with skip. When isSkippable is false, reaching the
            // limit marks NFC failed and skipped, skips the upload and leaves the screen with no
            // further user action.
            if (scanViewModel.homeViewModel.isSkippable.value == true) {
                // Example: limit 3 and skippable. On the third error retryCount is 3, so only skip
                // remains, and nfcFailed is cleared and nfcSkipped set before the user taps it.
                if (retryCount >= (SdkConfig.nfcMaximumRetries ?: 3) && SdkConfig.nfcMaximumRetries != 0) {
                    ScanSession.getInstance().nfcFailed = false
                    NfcState.getInstance().nfcSkipped = true
                    binding.skipCard.visibility = View.VISIBLE
                    binding.retryCard.visibility = View.GONE
                }
            } else if (retryCount >= (SdkConfig.nfcMaximumRetries ?: 3)) {
                // Example: limit 3 and not skippable. The third error shows the sheet, then closes
                // it at once, records the failure and the skipped upload, and leaves the screen.
                NfcState.getInstance().nfcSkipped = false
                ScanSession.getInstance().nfcFailed = true
                ScanSession.getInstance().isNfcSkipped = true
                ScanSession.getInstance().skipNfcUpload = true
                dismissErrorDialog()
                dismissProgressDialog()
                scanViewModel.moveToNextStep(this)
                finish()
            }
        }
    }

    /**
     * Called when scanCompleted fires, and does nothing for an inactive screen. The completion
     * animation gets an NfcDialogAnimatorListener built with this dialog and this activity.
     */
    fun showSuccessDialog() {
        if (!isActivityActive) {
            return
        }
        Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            val binding = LottieItemBinding.inflate(layoutInflater)
            setContentView(binding.rootLayout)

            val padding = dimensions.dpToPxMargin(16)
            binding.rootLayout.setPadding(padding, padding, padding, padding)
            binding.imgScanComplete.apply {
                val layoutParams = this.layoutParams
                layoutParams.width = dimensions.dpToPxHorizontal(56)
                layoutParams.height = dimensions.dpToPxVertical(56)
                this.layoutParams = layoutParams
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(8), 0, 0)
                this.layoutParams = layoutParamsMargin
            }

            binding.txtScanCompleted.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(24).toFloat()
                )
                this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(
                    0, dimensions.dpToPxMargin(16), 0, dimensions.dpToPxMargin(28)
                )
                this.layoutParams = layoutParamsMargin
            }

            binding.imgScanComplete.playAnimation()
            binding.imgScanComplete.setAnimation(R.raw.scan_completed)
            binding.imgScanComplete.addAnimatorListener(
                NfcDialogAnimatorListener(this, this@NfcActivity)
            )
            Log.d("TAG", "showSuccessDialog: $dialogHeight")
            show()
            setCancelable(false)
            // dialogHeight stays 0 if no progress sheet was ever laid out, and wrap-content is
            // used in that case.
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (dialogHeight > 0) dialogHeight else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.attributes.windowAnimations = R.style.DialogAnimation
            window!!.setGravity(Gravity.BOTTOM) // anchor it at the bottom edge
        }
    }

    /**
     * type true means an adapter exists but is switched off; false means the device has no NFC
     * adapter. Each call builds a new dialog into nfcNotsupportDialog, reusing the failure-sheet
     * layout with its animation, the not-completed text and the second info row hidden.
     */
    fun showNfcNotSupportedDialog(type: Boolean) {
        Log.d("TAG", "showNfcNotSupportedDialog: $type")
        nfcNotsupportDialog = Dialog(this)
        nfcNotsupportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = NfcFailureDialogBinding.inflate(nfcNotsupportDialog.layoutInflater)
        nfcNotsupportDialog.setContentView(binding.root)

        val padding = dimensions.dpToPxMargin(16)
        binding.errorLayoutFirst.setPadding(padding, padding, padding, padding)
        binding.scanFailureImage.apply {
            val layoutParams = this.layoutParams
            layoutParams.width = dimensions.dpToPxHorizontal(56)
            layoutParams.height = dimensions.dpToPxVertical(56)
            binding.scanFailureImage.layoutParams = layoutParams
        }

        binding.infoImageFirst.apply {
            val layoutParams = this.layoutParams
            layoutParams.width = dimensions.dpToPxHorizontal(20)
            layoutParams.height = dimensions.dpToPxVertical(20)
            binding.infoImageFirst.layoutParams = layoutParams
        }
        binding.nfcAnimation.apply {
            val layoutParams = this.layoutParams
            layoutParams.width = dimensions.dpToPxHorizontal(72)
            layoutParams.height = dimensions.dpToPxVertical(72)
            binding.nfcAnimation.layoutParams = layoutParams
        }

        binding.nfcAnimation.apply {
            binding.nfcAnimation.visibility = View.GONE
            binding.nfcNotCompletedText.visibility = View.GONE
            val layoutParamMarginNfcAnim =
                binding.nfcAnimation.layoutParams as LinearLayout.LayoutParams
            layoutParamMarginNfcAnim.setMargins(
                0, dimensions.dpToPxMargin(42), 0, dimensions.dpToPxMargin(20)
            )
            binding.nfcAnimation.layoutParams = layoutParamMarginNfcAnim
        }
        binding.infoImageSecond.apply {
            val layoutParams = this.layoutParams
            layoutParams.width = dimensions.dpToPxHorizontal(20)
            layoutParams.height = dimensions.dpToPxVertical(20)
            binding.infoImageSecond.layoutParams = layoutParams
        }
        binding.scanFailureImage.apply {
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(8), 0, 0)
            this.layoutParams = layoutParamsMargin
        }
        binding.scanCompletedText.apply {
            this.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(20).toFloat()
            )
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(24), 0, 0)
            this.layoutParams = layoutParamsMargin
            this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
        }
        binding.scanNotCompleteDescFirst.apply {
            this.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
            binding.scanNotCompleteDescSecond.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
            this.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(
                dimensions.dpToPxMargin(6), dimensions.dpToPxMargin(16), 0, 0
            )
            this.layoutParams = layoutParamsMargin
        }
        binding.scanNotCompleteDescSecond.apply {
            this.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
        }
        binding.nfcAnimation.playAnimation()
        binding.nfcAnimation.repeatCount = LottieDrawable.INFINITE
        if (Objects.requireNonNull(scanViewModel.homeViewModel.documentType.value)
                .equals(getString(R.string.e_passport), ignoreCase = true)
        ) {
            binding.nfcAnimation.setAnimation(R.raw.passportnfc)
            binding.scanNotCompleteDescSecond.text =
                resources.getString(R.string.passport_scan_not_complete_desc)
        } else {
            binding.nfcAnimation.setAnimation(R.raw.nfc)
            binding.scanNotCompleteDescSecond.text =
                resources.getString(R.string.scan_not_complete_desc2)
        }
        val layoutParamsMarginDesc =
            binding.scanNotCompleteDescSecond.layoutParams as LinearLayout.LayoutParams
        layoutParamsMarginDesc.setMargins(
            dimensions.dpToPxMargin(6), dimensions.dpToPxMargin(16), 0, 0
        )
        binding.infoLayoutSecond.visibility = View.GONE
        // The first description line is the only text that differs between the two cases.
        if (type) {
            binding.scanNotCompleteDescFirst.text = getString(R.string.error_nfc_is_disabled)
        } else {
            binding.scanNotCompleteDescFirst.text = getString(R.string.nfc_not_supported_desc)
        }
        binding.scanNotCompleteDescSecond.layoutParams = layoutParamsMarginDesc
        binding.infoImageFirst.apply {
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(
                0, dimensions.dpToPxMargin(20), 0, dimensions.dpToPxMargin(12)
            )
            this.layoutParams = layoutParamsMargin
        }
        binding.infoImageSecond.apply {
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(0, dimensions.dpToPxMargin(16), 0, 0)
            this.layoutParams = layoutParamsMargin
        }

        binding.retryCard.apply {
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(
                0, dimensions.dpToPxMargin(16), 0, dimensions.dpToPxMargin(12)
            )
            this.layoutParams = layoutParamsMargin
        }
        binding.skipCard.apply {
            val layoutParamsMargin =
                this.layoutParams as LinearLayout.LayoutParams
            layoutParamsMargin.setMargins(
                0, dimensions.dpToPxMargin(16), 0, dimensions.dpToPxMargin(12)
            )
            this.layoutParams = layoutParamsMargin
        }

        binding.infoImageFirst.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.infoImageSecond.setColorFilter(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.retryCard.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.skipCard.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
        binding.retryText.typeface =
            FontLoader.loadFont(applicationContext, SdkFontWeight.MEDIUM)
        binding.skipText.typeface =
            FontLoader.loadFont(applicationContext, SdkFontWeight.MEDIUM)

        binding.retryText.setTextColor(SdkConfig.sdkAppTheme.backgroundColorInt)
        val marginButton = dimensions.dpToPxMargin(12)
        binding.retryText.setPadding(0, marginButton, 0, marginButton)
        binding.skipText.setPadding(0, marginButton, 0, marginButton)
        binding.retryCard.radius = dimensions.dpToPx(8).toFloat()
        binding.skipCard.radius = dimensions.dpToPx(8).toFloat()
        binding.retryText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
        )
        binding.skipText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
        )
        binding.retryCard.setOnClickListener {
            // On a device without NFC this button acknowledges it. NfcState.nfcSkipped is set to
            // false, while the session's isNfcSkipped and skipNfcUpload are set to true, then the
            // flow moves on and this screen finishes.
            if (!type) {
                nfcNotsupportDialog.dismiss()
                NfcState.getInstance().nfcSkipped = false
                ScanSession.getInstance().isNfcSkipped = true
                ScanSession.getInstance().skipNfcUpload = true
                dismissErrorDialog()
                dismissProgressDialog()
                scanViewModel.moveToNextStep(this)
                finish()
            } else {
                nfcNotsupportDialog.dismiss()
                // With NFC switched off, the button opens the system NFC settings. The outcome
                // comes back through nfcSettingsLauncher.
                nfcSettingsLauncher.launch(Intent("android.settings.NFC_SETTINGS"))
            }
        }
        nfcNotsupportDialog.apply {
            this.show()
            this.setCancelable(false)
            this.window!!.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.window!!.attributes.windowAnimations = R.style.DialogAnimation
            this.window!!.setGravity(Gravity.BOTTOM) // anchor it at the bottom edge
        }
        // Any open progress sheet is closed once this sheet shows.
        dismissProgressDialog()
        val isEnabled = scanViewModel.homeViewModel.isSkippable.value == true
        // When isSkippable is true on a device without NFC, only skip is offered. Otherwise a
        // single button is shown, either acknowledging the missing NFC or offering to turn NFC on.
        if (!type) {
            // Example: no NFC and not skippable gives one button reading nfc_not_enabled_btn_ok.
            // NFC switched off, skippable or not, gives one button reading turn_on_nfc.
            if (isEnabled) {
                binding.skipCard.visibility = View.VISIBLE
                binding.retryCard.visibility = View.GONE
            } else {
                binding.skipCard.visibility = View.GONE
                binding.retryCard.visibility = View.VISIBLE
                binding.retryText.text = getString(R.string.nfc_not_enabled_btn_ok)
            }
        } else {
            binding.skipCard.visibility = View.GONE
            binding.retryCard.visibility = View.VISIBLE
            binding.retryText.text = getString(R.string.turn_on_nfc)
        }
        // Skip records a user skip and moves the flow on; this handler does not finish the screen
        // itself.
        binding.skipCard.setOnClickListener {
            NfcState.getInstance().nfcSkipped = true
            nfcNotsupportDialog.dismiss()
            dismissErrorDialog()
            dismissProgressDialog()
            scanViewModel.moveToNextStep(this)
        }
    }

    /**
     * The callback is tied to this activity's lifecycle and replaces default back handling, so
     * back never closes the screen directly. It opens the exit confirmation unless the custom
     * loader is visible.
     */
    fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            // ignore back while the loader is visible
            if (binding.customLoader.root.visibility != View.VISIBLE) {
                showBackConfirmDialog()
            }
        }
    }

    /**
     * Asks whether to leave verification. cancelButtonText is the exit action, while
     * confirmButtonText only closes the dialog and keeps the user on this screen.
     */
    fun showBackConfirmDialog() {
        Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            val binding = EmailPhoneDialogBinding.inflate(layoutInflater)
            setContentView(binding.root)

            binding.headerText.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                val margin = dimensions.dpToPxMargin(16)
                layoutParamsMargin.setMargins(margin, margin, margin, 0)
                this.layoutParams = layoutParamsMargin
            }
            binding.cardView.apply {
                val layoutParams = this.layoutParams
                layoutParams.width = dimensions.dpToPxHorizontal(280)
                this.layoutParams = layoutParams
                this.radius = dimensions.dpToPx(14).toFloat()
            }

            binding.headerText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(18).toFloat()
            )
            binding.subtitleText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(14).toFloat()
            )
            binding.confirmButtonText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            binding.cancelButtonText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dimensions.spToPx(16).toFloat()
            )
            binding.subtitleText.apply {
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                val margin = dimensions.dpToPxMargin(16)
                layoutParamsMargin.setMargins(margin, margin, margin, margin)
                this.layoutParams = layoutParamsMargin
            }
            binding.confirmButtonText.apply {
                val marginButton = dimensions.dpToPxMargin(12)
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(0, marginButton, 0, marginButton)
                this.layoutParams = layoutParamsMargin
            }
            binding.cancelButtonText.apply {
                val marginButton = dimensions.dpToPxMargin(12)
                val layoutParamsMargin =
                    this.layoutParams as LinearLayout.LayoutParams
                layoutParamsMargin.setMargins(
                    dimensions.dpToPxMargin(24),
                    marginButton,
                    dimensions.dpToPxMargin(16),
                    marginButton
                )
                this.layoutParams = layoutParamsMargin
            }
            binding.headerText.typeface =
                FontLoader.loadFont(applicationContext, SdkFontWeight.MEDIUM)
            binding.subtitleText.typeface =
                FontLoader.loadFont(applicationContext, SdkFontWeight.REGULAR)

            binding.headerText.text = getString(R.string.back_dialog_header)
            binding.subtitleText.text = getString(R.string.back_dialog_title)
            binding.cancelButtonText.setOnClickListener {
                dismiss()
                // Exit order: the host's callback receives NfcCancelled first, if one is set, then
                // the scan data is cleared and ScanSession closes this activity.
                VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.NfcCancelled)
                scanViewModel.clearScanData()
                ScanSession.getInstance().closeActivity(this@NfcActivity)
            }

            binding.confirmButtonText.setOnClickListener {
                dismiss()
            }

            show()
            setCancelable(false)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.attributes.windowAnimations = R.style.DialogAnimation
        }
    }

    /**
     * The lateinit check covers the case where no error sheet was built yet; only a sheet that is
     * showing is dismissed.
     */
    fun dismissErrorDialog() {
        if (::errorDialog.isInitialized && errorDialog.isShowing) errorDialog.dismiss()
    }

    fun dismissProgressDialog() {
        if (::progressDialog.isInitialized && progressDialog.isShowing) progressDialog.dismiss()
    }

    /**
     * A value of 0 is ignored here. Places that need a reset call updateProgress(0) directly, as
     * the retry button and the disabled prompt do.
     */
    fun setMRTDProgressBarPercentage(progress: Int) {
        Log.d("NfcActivity", "setMRTDProgressBarPercentage: $progress")
        if (progress != 0) {
            runOnUiThread { updateProgress(progress) }
        }
    }

    /**
     * Example: 45 sets the bar to 45 and the label to "45%". No clamping is done here.
     */
    private fun updateProgress(progress: Int) {
        if (progressBar != null && percentageText != null) {
            progressBar!!.progress = progress
            percentageText!!.text = "${progress}%"
        }
    }

    /**
     * Compresses the face to a file with ScanSession, wraps it as a multipart part named "file",
     * and uploads it as "nfcFaceImage" with the register token and app key. A null bitmap or a
     * null file uploads nothing, so the resultLiveData observer never finishes the screen. The
     * register token assertion depends on the companion caller having checked it first.
     */
    fun uploadNfcFaceImage(bitmap: Bitmap?) {
        if (bitmap != null) {
            val file = ScanSession.compressImageToFile(bitmap, applicationContext)
            val part = if (file != null) {
                val body = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                MultipartBody.Part.createFormData("file", file.name, body)
            } else {
                null
            }
            if (part != null) {
                sdkRepository.uploadArtifact(
                    SdkConfig.registerToken!!,
                    SdkConfig.appKey,
                    part,
                    "nfcFaceImage"
                )
            }
        }
    }

}
