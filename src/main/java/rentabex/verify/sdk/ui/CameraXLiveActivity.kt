/*
 * Runs the live document-scan screen. It binds the layout's views by hand into a
 * ScanScreenBinding, then passes that binding to ScanLayoutBinder for sizing and to
 * CameraXScanController for camera setup. Almost all later screen state comes from the fields of
 * the view model's cameraXLiveData: boolean fields switch view visibility or trigger controller
 * actions (capture, unbind, clear analyzer, pause timer), and string fields feed the text views. A
 * back press opens a dialog whose cancel button reports OcrCancelled through the SDK callback,
 * resets ScanSession and finishes the activity.
 */
package rentabex.verify.sdk.ui

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.SurfaceView
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.addCallback
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.auth2.OcrViewModel
import app.cardreader.AppSingleton
import app.cardreader.CameraXScanController
import app.cardreader.ConnectivityMonitor
import app.cardreader.DimensionConverter
import app.cardreader.ScanCaptureCallback
import app.cardreader.ScanLayoutBinder
import app.cardreader.SystemBarsHelper
import app.databinding.CustomLoaderBinding
import app.databinding.EmailPhoneDialogBinding
import app.databinding.HeaderBinding
import app.databinding.ScanScreenBinding
import app.databinding.StepIndicatorBinding
import app.fonts.FontLoader
import app.fonts.SdkFontWeight
import app.liveness.LiveDataObserver
import app.nfc.passport.ScanSession
import com.airbnb.lottie.LottieAnimationView
import eightbitlab.com.blurview.BlurTarget
import eightbitlab.com.blurview.BlurView
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also listens for item selection, which binds image analysis again when camera permission is
 * granted. The onCreate steps must run in their written order because later steps read the state
 * that earlier ones set.
 */
class CameraXLiveActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Koin-injected converter that turns dp and sp values into pixels; it is shared with the
     * layout binder and the controller and used for every size in the back dialog.
     */
    private val displayScaler by inject<DimensionConverter>()

    /**
     * Koin view model whose cameraXLiveData drives the scan UI through the observers in
     * observeViewModel.
     */
    private val viewModel: OcrViewModel by viewModel()
    /**
     * Assigned first in onCreate; every other method reads views through it.
     */
    private lateinit var binding: ScanScreenBinding
    /**
     * Set in initializeManagers; the observers, onItemSelected and onDestroy all dereference it,
     * so it must be assigned before observeViewModel attaches any observer.
     */
    private lateinit var cameraOverlayManager: CameraXScanController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before setContentView can use its root.
        binding = inflateBinding()
        setContentView(binding.root)
        logger.debug("View setting..")
        // Writes the document type and the initial texts into cameraXLiveData before any observer
        // is attached.
        setupDocumentTexts()
        configureUI()
        // Must come before observeViewModel, because observer bodies touch the lateinit controller
        // and reading it unassigned throws.
        initializeManagers()
        observeViewModel()
        registerBackHandler()
    }

    // Looks up a required child view and fails with the resource name when it is missing
    private fun <T : View> View.requireChild(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(id)))

    /**
     * Inflates the scan layout with no parent, looks up each child by id, and builds
     * ScanScreenBinding from positional arguments. A missing id throws from requireChild with the
     * resource name, so every id here must stay in the layout. Many arguments share a type
     * (LinearLayout, ImageView, AppTextView), so swapping two of them still compiles but wires the
     * wrong views.
     */
    private fun inflateBinding(): ScanScreenBinding {
        // With a null parent the root gets no parent layout params; it only becomes attached when
        // onCreate passes it to setContentView.
        val view: View =
            layoutInflater.inflate(R.layout.activity_camera_xlive_acitivity, null, false)
        val blurTarget: BlurTarget = view.requireChild(R.id.blurTarget)
        val btnRescanningDocuments: CardView = view.requireChild(R.id.btn_rescanning_documents)
        val cardInstruction: CardView = view.requireChild(R.id.card_instruction)
        // The loader's children are looked up inside the loader root, not the whole screen. The
        // same root is cast to FrameLayout and also passed again as the third argument.
        val customLoaderBinding: CustomLoaderBinding =
            view.requireChild<View>(R.id.custom_loader).let { rootView ->
                CustomLoaderBinding(
                    rootView as FrameLayout,
                    rootView.requireChild(R.id.img_loader),
                    rootView,
                    rootView.requireChild(R.id.txt_validating),
                )
            }
        // Required in the layout but not kept in the binding
        view.requireChild<ImageView>(R.id.gifView)
        val imgBackcrdScan: ImageView = view.requireChild(R.id.img_backcrd_scan)
        val imgBottom: ImageView = view.requireChild(R.id.img_bottom)
        val imgError1: ImageView = view.requireChild(R.id.img_error1)
        val imgError2: ImageView = view.requireChild(R.id.img_error2)
        val imgError3: ImageView = view.requireChild(R.id.img_error3)
        val imgOcrFaceArea: ImageView = view.requireChild(R.id.img_ocr_face_area)
        val imgScanComplete: LottieAnimationView = view.requireChild(R.id.img_scan_complete)
        val imgScanFail: ImageView = view.requireChild(R.id.img_scan_fail)
        val lastFrameBlurView: BlurView = view.requireChild(R.id.lastFrameBlurView)
        val lastFrameImageView: ImageView = view.requireChild(R.id.lastFrameImageView)
        // bind checks the header's own child views and fails if any are missing.
        val layoutHeader: HeaderBinding = HeaderBinding.bind(view.requireChild(R.id.layout_header))
        val layoutParentHeader: LinearLayout = view.requireChild(R.id.layout_parent_header)
        val layoutStep: StepIndicatorBinding =
            StepIndicatorBinding.bind(view.requireChild(R.id.layout_step_main))
        val lottieAnimationView: LottieAnimationView =
            view.requireChild(R.id.lottieAnimationView)
        val lytScanComplete: LinearLayout = view.requireChild(R.id.lyout_scan_complete)
        val lytScanFail: LinearLayout = view.requireChild(R.id.lyout_scan_fail)
        val lytBottom: LinearLayout = view.requireChild(R.id.lyt_bottom)
        val lytError1: LinearLayout = view.requireChild(R.id.lyt_error1)
        val lytError2: LinearLayout = view.requireChild(R.id.lyt_error2)
        val lytError3: LinearLayout = view.requireChild(R.id.lyt_error3)
        val lytGlare: RelativeLayout = view.requireChild(R.id.lyt_glare)
        val lytScanInstruction: LinearLayout = view.requireChild(R.id.lyt_scan_instruction)
        val lytTransparent: RelativeLayout = view.requireChild(R.id.lyt_transparent)
        val overlay: SurfaceView = view.requireChild(R.id.overlay)
        // The inflated root must be a RelativeLayout, or this cast throws.
        val parentLayout: RelativeLayout = view as RelativeLayout
        val previewView: PreviewView = view.requireChild(R.id.previewView)
        val scanLayout: LinearLayout = view.requireChild(R.id.scan)
        val statusTxt: AppTextView = view.requireChild(R.id.statusTxt)
        val statusTxtInstruction: AppTextView = view.requireChild(R.id.statusTxtInstruction)
        // Required in the layout but not kept in the binding
        view.requireChild<ImageView>(R.id.testimg)
        val testImg1: ImageView = view.requireChild(R.id.testimg1)
        val testImg2: ImageView = view.requireChild(R.id.testimg2)
        // Required in the layout but not kept in the binding
        view.requireChild<ImageView>(R.id.testimg3)
        val txtBottom: AppTextView = view.requireChild(R.id.txt_bottom)
        val txtError1: AppTextView = view.requireChild(R.id.txt_error1)
        val txtError2: AppTextView = view.requireChild(R.id.txt_error2)
        val txtError3: AppTextView = view.requireChild(R.id.txt_error3)
        val txtGlare: AppTextView = view.requireChild(R.id.txt_glare)
        val txtRescanningDocuments: AppTextView = view.requireChild(R.id.txt_rescanning_documents)
        val txtScanCompleted: AppTextView = view.requireChild(R.id.txt_scan_completed)
        val txtScanFail: AppTextView = view.requireChild(R.id.txt_scan_fail)
        val txtScanInstruction: AppTextView = view.requireChild(R.id.txt_scan_instruction)
        val txtTurnDoc: AppTextView = view.requireChild(R.id.txt_turn_doc)

        // Arguments are positional and must follow ScanScreenBinding's constructor order exactly.
        return ScanScreenBinding(
            parentLayout,
            blurTarget,
            btnRescanningDocuments,
            cardInstruction,
            customLoaderBinding,
            imgBackcrdScan,
            imgBottom,
            imgError1,
            imgError2,
            imgError3,
            imgOcrFaceArea,
            imgScanComplete,
            imgScanFail,
            lastFrameBlurView,
            lastFrameImageView,
            layoutHeader,
            layoutParentHeader,
            layoutStep,
            lottieAnimationView,
            lytScanComplete,
            lytScanFail,
            lytBottom,
            lytError1,
            lytError2,
            lytError3,
            lytGlare,
            lytScanInstruction,
            lytTransparent,
            overlay,
            previewView,
            scanLayout,
            statusTxt,
            statusTxtInstruction,
            testImg1,
            testImg2,
            txtBottom,
            txtError1,
            txtError2,
            txtError3,
            txtGlare,
            txtRescanningDocuments,
            txtScanCompleted,
            txtScanFail,
            txtScanInstruction,
            txtTurnDoc,
        )
    }

    /**
     * Colors the status bar with the theme background, applies window insets to the header
     * container, then lets ScanLayoutBinder apply its layout using the same binding and scaler.
     */
    private fun configureUI() {
        SystemBarsHelper.setStatusBarColor(this,SdkConfig.getSdkAppTheme().backgroundColorInt)
        SystemBarsHelper.applyWindowInsets(binding.layoutParentHeader)

        // Initialize and apply layout
        val layoutManager = ScanLayoutBinder(
            this@CameraXLiveActivity,
            binding,displayScaler
        )
        layoutManager.applyLayout()
    }

    /**
     * Builds the controller from the binding, scaler, storage, theme flag and logger, prepares the
     * scan screen, then records the current online state.
     */
    private fun initializeManagers() {
        cameraOverlayManager = CameraXScanController(
            this@CameraXLiveActivity,
            binding,displayScaler, storage, isThemeApplied, logger
        )
        cameraOverlayManager.setupScanScreen()
        // Seeds the online flag from the network state the connectivity monitor gave; a false value
        // makes the isOnline observer show the no-internet dialog.
        viewModel.cameraXLiveData.isOnline.value = isInternetAvailable
    }

    /**
     * Does nothing, and skips resetState, when the doc_key extra is absent or not a readable
     * string. Otherwise it resets the view model and stores the document type. A value equal to
     * the e_passport string, ignoring case, gets the passport texts; any other value gets the ID
     * texts. progress feeds statusTxt, errorCode feeds statusTxtInstruction and statusCode feeds
     * txtBottom.
     */
    private fun setupDocumentTexts() {
        if (!intent.hasExtra(getString(R.string.doc_key))) return
        val selectedDoc: String? = intent.getStringExtra(getString(R.string.doc_key))
        // A present extra can still read as null, for example when it is not a String, so this
        // check is needed as well as hasExtra.
        if (selectedDoc == null) return
        logger.debug("selectedDoc from activity x live: $selectedDoc")
        val ocrViewModel = viewModel
        val resources = resources
        // resetState runs before the writes below, so it cannot clear them.
        ocrViewModel.resetState()
        val cameraLiveData = ocrViewModel.cameraXLiveData
        cameraLiveData.documentType.value = selectedDoc

        if (selectedDoc.equals(resources.getString(R.string.e_passport), ignoreCase = true)) {
            cameraLiveData.progress.value = resources.getString(R.string.scan_passport_top_text)
            cameraLiveData.errorCode.value =
                resources.getString(R.string.scan_passport_top_instrcution)
            cameraLiveData.statusCode.value = resources.getString(R.string.scan_passport_bottom)
        } else {
            cameraLiveData.progress.value = resources.getString(R.string.scan_id_top_text)
            cameraLiveData.errorCode.value = resources.getString(R.string.scan_id_top_instrcution)
            cameraLiveData.statusCode.value = resources.getString(R.string.scan_id_bottom)
        }
    }

    /**
     * The callback is registered with this activity as its owner and replaces the default back
     * behaviour, so back never finishes the screen directly. The dialog opens only while the
     * loader root is not visible; once the loader shows, back does nothing.
     */
    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this@CameraXLiveActivity) {
            val toolbar = binding.toolbar.rootLayout
            if (toolbar.visibility != VISIBLE) showBackDialog()
        }
    }

    /**
     * Each block passes this activity as the owner. Several flags act only on true and ignore
     * false, so clearing such a flag does not undo its earlier action.
     */
    private fun observeViewModel() {
        val cameraLiveData = viewModel.cameraXLiveData

        // Only false acts. The second argument is true only while the activity is neither
        // finishing nor destroyed.
        LiveDataObserver.observeLiveData<Boolean>({
            if (!it) {
                ConnectivityMonitor.instance.showNoInternetDialog(
                    this@CameraXLiveActivity,
                    !isFinishing && !isDestroyed
                )
            }
        }, cameraLiveData.isOnline, this)

        // Closes the controller's latest held frame, if there is one.
        LiveDataObserver.observeLiveData<Boolean>({
            if (it) cameraOverlayManager.mLatest?.close()
        }, cameraLiveData.closeLatestFrame, this)

        // Starts a capture on the controller's executor, with results going to
        // ScanCaptureCallback; nothing happens while imageCapture is null.
        LiveDataObserver.observeLiveData<Boolean>({ capture ->
            if (!capture) return@observeLiveData
            cameraOverlayManager.logger.debug("capturing photo")
            cameraOverlayManager.imageCapture?.takePicture(
                cameraOverlayManager.executor,
                ScanCaptureCallback(cameraOverlayManager)
            )
        }, cameraLiveData.capturePhoto, this)

        // timerPaused follows every value, but only true cancels the timer. A false value does not
        // restart it here.
        LiveDataObserver.observeLiveData<Boolean>({
            cameraOverlayManager.timerPaused = it
            if (it) cameraOverlayManager.timer?.cancel()
        }, cameraLiveData.pauseTimer, this)

        // Clearing the analyzer stops frame delivery without unbinding the camera.
        LiveDataObserver.observeLiveData<Boolean>({
            if (it) cameraOverlayManager.imageAnalysis?.clearAnalyzer()
        }, cameraLiveData.stopAnalysis, this)

        // Only true acts, and nothing here hides the loader again. Once it shows, the back handler
        // stops opening the dialog.
        LiveDataObserver.observeLiveData<Boolean>({
            if (!it) return@observeLiveData
            val toolbar = binding.toolbar
            toolbar.rootLayout.visibility = VISIBLE
            toolbar.backgroundLayout.setBackgroundColor(Color.WHITE)

            val layoutParams = toolbar.imageView.layoutParams
            layoutParams.width =
                resources.getDimensionPixelSize(R.dimen.custom_loader_image_width)
            layoutParams.height =
                resources.getDimensionPixelSize(R.dimen.custom_loader_image_height)
            toolbar.imageView.layoutParams = layoutParams

            // The cast requires validatingText to sit inside a LinearLayout.
            val textParams = toolbar.validatingText.layoutParams as LinearLayout.LayoutParams
            textParams.setMargins(
                0,
                resources.getDimensionPixelSize(R.dimen.custom_loader_margin_top),
                0,
                0
            )
            toolbar.validatingText.layoutParams = textParams

            toolbar.validatingText.setTextColor(SdkConfig.getSdkAppTheme().headerColorInt)
            // The dimension is already in pixels, so the text size is applied in raw pixels to avoid
            // a second scaling.
            toolbar.validatingText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.custom_loader_text_size)
            )

            // fillAfter keeps the view at the animation's end state once it finishes.
            val animation = AnimationUtils.loadAnimation(this@CameraXLiveActivity, R.anim.rotate)
            animation.fillAfter = true
            toolbar.imageView.startAnimation(animation)
            toolbar.imageView.setColorFilter(SdkConfig.getSdkAppTheme().primaryColorInt)
        }, cameraLiveData.showLoading, this)

        // true unbinds every camera use case from the provider; false is ignored.
        LiveDataObserver.observeLiveData<Boolean>({
            if (!it) return@observeLiveData
            assert(cameraOverlayManager.cameraProvider != null)
            cameraOverlayManager.cameraProvider?.unbindAll()
        }, cameraLiveData.unbindCamera, this)

        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: overlay")
            binding.overlay.visibility = if (it) VISIBLE else GONE
        }, cameraLiveData.showScanFrame, this)

        // showCompletionAnimation toggles the transparent overlay layout.
        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: transparent")
            binding.lytTransparent.visibility = if (it) VISIBLE else GONE
        }, cameraLiveData.showCompletionAnimation, this)

        // showWarning is also set by the idMismatch observer, which reuses txtGlare for its
        // message.
        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: glare")
            binding.txtGlare.visibility = if (it) VISIBLE else GONE
        }, cameraLiveData.showWarning, this)

        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: bottom")
            binding.lytBottom.visibility = if (it) VISIBLE else GONE
        }, cameraLiveData.showTimeoutHint, this)

        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: scan")
            binding.scan.apply {
                // INVISIBLE keeps the scan area's space in the layout, unlike GONE.
                visibility = if (it) VISIBLE else INVISIBLE
            }
            // showInstructions also drives lytBottom, so whichever of showInstructions,
            // showTimeoutHint or showFailure fires last decides the bottom bar's visibility.
            binding.lytBottom.visibility = if (it) VISIBLE else GONE
        }, cameraLiveData.showInstructions, this)

        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: scan complete")
            binding.lyoutScanComplete.visibility = if (it) VISIBLE else GONE
        }, cameraLiveData.showCompletion, this)

        // true hides the scanning UI and stops the camera feed. Every false value, not only a
        // change from true, restores those views and resumes the feed.
        LiveDataObserver.observeLiveData<Boolean>({
            logger.debug("observeViewModel: scan fail")
            binding.lyoutScanFail.visibility = if (it) VISIBLE else GONE
            // Reads back the visibility just set, so this branch follows the flag.
            if (binding.lyoutScanFail.visibility == VISIBLE) {
                // lytBottom and the animation become INVISIBLE and keep their space, while the
                // frame and status texts become GONE.
                binding.lytBottom.visibility = INVISIBLE
                binding.lottieAnimationView.visibility = INVISIBLE
                binding.overlay.visibility = GONE
                binding.statusTxt.visibility = GONE
                binding.statusTxtInstruction.visibility = GONE
                cameraOverlayManager.stopCameraFeed()
                binding.imgOcrFaceArea.visibility = GONE
            } else {
                binding.lytBottom.visibility = VISIBLE
                binding.lottieAnimationView.visibility = VISIBLE
                binding.overlay.visibility = VISIBLE
                binding.statusTxt.visibility = VISIBLE
                binding.statusTxtInstruction.visibility = VISIBLE
                cameraOverlayManager.resumeCameraFeed()

                // The face-area guide comes back only when there is no ScanSession token and the
                // document type equals id_card, ignoring case. For a passport or a null type it
                // stays hidden.
                val selectedDoc = viewModel.cameraXLiveData.documentType.value
                if (ScanSession.getInstance().sessionToken == null &&
                    selectedDoc.equals(getString(R.string.id_card), ignoreCase = true)
                ) {
                    binding.imgOcrFaceArea.visibility = VISIBLE
                }
            }
        }, cameraLiveData.showFailure, this)

        LiveDataObserver.observeLiveData<Boolean>({
            // INVISIBLE rather than GONE, so the back-card hint keeps its space when hidden.
            binding.imgBackcrdScan.visibility = if (it) VISIBLE else INVISIBLE
        }, cameraLiveData.showPassportHint, this)

        LiveDataObserver.observeLiveData<String>({
            binding.statusTxt.text = it
        }, cameraLiveData.progress, this)

        LiveDataObserver.observeLiveData<String>({
            binding.statusTxtInstruction.text = it
        }, cameraLiveData.errorCode, this)

        LiveDataObserver.observeLiveData<String>({
            binding.txtGlare.text = it
        }, cameraLiveData.warningText, this)

        LiveDataObserver.observeLiveData<String>({
            binding.txtBottom.text = it
        }, cameraLiveData.statusCode, this)

        LiveDataObserver.observeLiveData<Boolean>({
            if (!it) return@observeLiveData
            logger.debug("ID number mismatch detected - showing error message")
            // A mismatch reuses the glare line: setting showWarning makes txtGlare visible, and
            // warningText replaces its text with the mismatch message.
            cameraOverlayManager.viewModel.value.cameraXLiveData.showWarning.value = true
            // The message string is read through the controller's activity reference.
            cameraOverlayManager.viewModel.value.cameraXLiveData.warningText.value =
                cameraOverlayManager.activity.getString(R.string.id_number_mismatch_error)
        }, cameraLiveData.idMismatch, this)
    }

    // Spinner callbacks
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Permission is checked against the controller's activity. If it is not granted the
        // selection does nothing, and no permission request is made.
        if (ContextCompat.checkSelfPermission(
                cameraOverlayManager.activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            cameraOverlayManager.bindImageAnalysis()
        }
    }

    /**
     * Required by the listener interface; an empty selection has no effect.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Clears the analyzer so no more frames reach it, then resets the cameraXLiveData values.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraOverlayManager.imageAnalysis?.clearAnalyzer()
        viewModel.cameraXLiveData.reset()
    }

    /**
     * Builds the back dialog by hand and scales every size with displayScaler: header margins are
     * 16dp on the left, top and right with 0 at the bottom, card width 280dp, corner radius 14dp,
     * and text sizes of 18, 14, 16 and 16 sp. Each size is converted to pixels and then applied as
     * COMPLEX_UNIT_PX so it is not scaled a second time.
     */
    private fun showBackDialog() {
        val backDialog = Dialog(this)
        backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Inflated with the dialog's own inflater before becoming its content.
        val dialogBinding = EmailPhoneDialogBinding.inflate(backDialog.layoutInflater)
        backDialog.setContentView(dialogBinding.rootLayout)

        val params = dialogBinding.headerText.layoutParams as LinearLayout.LayoutParams
        val margin = displayScaler.dpToPxMargin(16)
        params.setMargins(margin, margin, margin, 0)
        dialogBinding.headerText.layoutParams = params

        val cardParams = dialogBinding.cardView.layoutParams
        cardParams.width = displayScaler.dpToPxHorizontal(280)
        dialogBinding.cardView.layoutParams = cardParams
        dialogBinding.cardView.radius = displayScaler.dpToPx(14).toFloat()
        dialogBinding.headerText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            displayScaler.spToPx(18).toFloat()
        )
        dialogBinding.subtitleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            displayScaler.spToPx(14).toFloat()
        )
        dialogBinding.confirmButtonText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            displayScaler.spToPx(16).toFloat()
        )
        dialogBinding.cancelButtonText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            displayScaler.spToPx(16).toFloat()
        )

        val param = dialogBinding.subtitleText.layoutParams as LinearLayout.LayoutParams
        // The subtitle gets the 16dp margin on all four sides.
        param.setMargins(margin, margin, margin, margin)
        dialogBinding.subtitleText.layoutParams = param

        // Both buttons get 12dp above and below; the cancel button also gets 24dp on the left and
        // 16dp on the right.
        val margin2 = displayScaler.dpToPxMargin(12)
        var param2 = dialogBinding.confirmButtonText.layoutParams as LinearLayout.LayoutParams
        param2.setMargins(0, margin2, 0, margin2)
        dialogBinding.confirmButtonText.layoutParams = param2
        param2 = dialogBinding.cancelButtonText.layoutParams as LinearLayout.LayoutParams
        param2.setMargins(displayScaler.dpToPxMargin(24), margin2, displayScaler.dpToPxMargin(16), margin2)
        dialogBinding.cancelButtonText.layoutParams = param2

        dialogBinding.headerText.typeface =
            FontLoader.loadFont(applicationContext, SdkFontWeight.MEDIUM)
        dialogBinding.subtitleText.typeface =
            FontLoader.loadFont(applicationContext, SdkFontWeight.REGULAR)
        dialogBinding.headerText.text = getString(R.string.back_dialog_header)
        dialogBinding.subtitleText.text = getString(R.string.back_dialog_title)

        // Cancel leaves the flow: it dismisses the dialog, reports OcrCancelled if a callback is
        // set, resets ScanSession and finishes this activity.
        dialogBinding.cancelButtonText.setOnClickListener {
            backDialog.dismiss()
            VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.OcrCancelled)
            ScanSession.reset()
            this@CameraXLiveActivity.finish()
        }

        // Confirm only closes the dialog, and scanning carries on.
        dialogBinding.confirmButtonText.setOnClickListener {
            backDialog.dismiss()
        }

        backDialog.show()
        // Once the dialog is not cancelable, back presses and outside touches do not dismiss it,
        // so only the two buttons close it.
        backDialog.setCancelable(false)

        // The transparent window background lets the card's rounded corners show. The window is
        // read after show().
        backDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        backDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }
}
