/*
 * Connects the host app's SDK calls to three injected view models and the shared SdkConfig object.
 * initialize clears config and observers, attaches an auth observer and sends the key pair; a
 * successful response copies the server's settings into SdkConfig. verify and
 * getVerificationResult share the single scanObserver slot on resultLiveData, so only one of them
 * has a pending callback at a time. Observers are attached with observeForever, which ties them to
 * no lifecycle, so each must be removed by hand. registerToken must be set before
 * getVerificationResult, submitVerification or failedArtifactsVerification is called, or the
 * non-null assertions throw.
 */
package rentabex.verify.sdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import app.nfc.passport.MessageLogger
import app.nfc.passport.ResultError
import app.nfc.passport.ResultSuccess
import app.nfc.passport.ApiResult
import app.nfc.passport.ScanSession

import app.cardreader.LocaleUtils
import app.cardreader.SupportedLocales
import app.cardreader.AppPreferences
import app.cardreader.DimensionConverter

import app.auth.AuthRequest
import app.fonts.FontLoader
import app.fonts.SdkFontWeight
import app.lifecycle.ActivityTracker

import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdk.ui.theme.AppTheme
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import app.auth2.AuthViewModel
import app.auth2.DocumentVerifyViewModel
import app.auth2.ScanDocumentViewModel

import app.databinding.NfcFailureDialogBinding

class VerifySDKImplementation : VerifySDKManager, KoinComponent {
	
	/**
	 * The setter logs both setting and clearing the listener, so a null assignment also shows up
	 * in the log.
	 */
	override var callback: VerifySDKCallback? = null
		set(listener) {
			field = listener
			logger.log("SDK callback listener has been ${if (listener != null) "set" else "cleared"}")
		}
	
	private val authViewModel: AuthViewModel by inject()
	/**
	 * This is the ScanDocumentViewModel that owns resultLiveData, shared by the verify and result
	 * observers.
	 */
	private val verificationViewModel: ScanDocumentViewModel by inject()
	/**
	 * This is the DocumentVerifyViewModel whose skipNfcLiveNessLiveData flags are set from the
	 * verify observer.
	 */
	private val scanSessionViewModel: DocumentVerifyViewModel by inject()
	private val context: Context by inject()
	private val logger = MessageLogger("VerifySDKManager")
	
	/**
	 * Observers are kept in fields because observeForever has no owner to detach them, so
	 * removeObserver needs the same instance.
	 */
	private var authObserver: Observer<ApiResult?>? = null
	private var scanObserver: Observer<ScanDocumentResult?>? = null
	
	override fun setEnvironment(env: VerifySdkEnvironment) {
		SdkConfig.selectedEnvironment = env
		SdkConfig.updateEnvironmentConfig(env)
		logger.log("Environment set to $env")
	}
	
	override fun initialize(
		sdkKey: String,
		sdkSecret: String,
		languageType: String,
		extra: ExtraData?,
		callback: AuthCallback
	) {
		// Reset runs before the new auth call, so a repeated initialize starts from cleared config
		// with no observers left from the previous run.
		SdkConfig.clear()
		authObserver?.let { authViewModel.liveData.removeObserver(it) }
		scanObserver?.let { verificationViewModel.resultLiveData.removeObserver(it) }
		authObserver = null
		scanObserver = null
		// LiveData hands its current value to a newly attached observer, so clearing both values
		// stops an old result from reaching the new observers; null falls into the empty else
		// branch.
		authViewModel.liveData.value = null
		verificationViewModel.resultLiveData.value = null
		verificationViewModel.resetArtifacts()
		scanSessionViewModel.observeScanResultsOnMainThread()
		logger.log("VerifySDKManager instance and observers have been reset.")
		logger.log("Starting initialization with SDK Keys")
		// On success the host callback runs first, with response?.message, which is null if the
		// data is not an AuthResponse. The config is written only when data.sdkConfig is present.
		authObserver = Observer<ApiResult?> { result ->
			when (result) {
				is ResultSuccess -> {
					val response = result.data as AuthResponse?
					logger.log("SDK initialization successful: $response")
					callback.initializeResponse(true, response?.message)
					response?.data?.sdkConfig?.let { sdkConfig ->
						val theme = AppTheme(
							primaryColorCode = sdkConfig.colorTheme.primaryColorCode,
							secondaryColorCode = sdkConfig.colorTheme.secondaryColorCode,
							backgroundColorCode = sdkConfig.colorTheme.backgroundColorCode,
							headerColorCode = "#000000"
						)
						// A missing nfcMaximumRetries becomes 0, and the theme's headerColorCode
						// is always fixed black, whatever the server sends.
						SdkConfig.updateConfig(
							sdkConfig.sandboxSdkKey,
							sdkConfig.sandboxSdkSecret,
							languageType,
							sdkConfig.name,
							sdkConfig.description,
							sdkConfig.isNfcScanningEnabled,
							sdkConfig.isFaceMatchingEnabled,
							sdkConfig.isActiveLivenessEnabled,
							sdkConfig.isPassiveLivenessEnabled,
							sdkConfig.isOcrEnabled,
							sdkConfig.isMrzEnabled,
							sdkConfig.callbackProtocol,
							sdkConfig.callbackHost,
							sdkConfig.showInstructions,
							sdkConfig.isNfcSkippable,
							sdkConfig.nfcMaximumRetries ?: 0,
							sdkConfig.nfcCountCancelAsRetry,
							theme,
							sdkConfig.fontFamily.name,
							extra,
							sdkConfig.isMala2aaCheckEnabled,
							sdkConfig.isSkippableConsentBehavior
						)
					}
					
				}
				
				is ResultError -> {
					logger.log("Initialization failed: ${result.message}")
					// Failure sets the status to FAILED, so a later verify call is turned away
					// until the status changes.
					SdkConfig.sdkStatus = SDKStatus.FAILED
					callback.initializeResponse(false, result.message)
				}
				
				else -> {}
			}
		}
		
		// The observer is attached before the request is sent, so the auth result is delivered to
		// it.
		authObserver?.let { authViewModel.liveData.observeForever(it) }
		authViewModel.callApi(AuthRequest(sdkKey, sdkSecret))
		
		// The chosen language is saved and applied to the injected context, whatever the auth
		// result turns out to be.
		val localeManager = AppPreferences(context)
		localeManager.saveLocale(languageType)
		SupportedLocales.locales
		LocaleUtils.applyLocale(context, languageType)
	}
	
	override fun verify(
		documentType: DocumentType,
		callback: (ScanDocumentResult.ScanDocumentResponse) -> Unit
	) {
		// OTHER is rejected before the status check, with a localized message and an empty third
		// field.
		if (documentType == DocumentType.OTHER) {
			logger.log("Invalid document type: ${documentType.displayName}")
			val msg = context.getString(R.string.invalid_document_type)
			callback(ScanDocumentResult.ScanDocumentResponse(false, msg, ""))
			return
		}
		
		if (SdkConfig.sdkStatus != SDKStatus.INITIALIZED) {
			logger.log("Failed to initialize SDK")
			// Unlike the OTHER case, this message is a fixed English string, not a resource.
			callback(ScanDocumentResult.ScanDocumentResponse(false, "Failed to initialize SDK", ""))
			return
		}
		
		logger.log("scanDocument called with DocumentType: ${documentType.displayName}")
		// The chosen type is kept in SdkConfig for the screens started below.
		SdkConfig.viewType = documentType
		
		// An earlier verify's observer is detached, so only this call's callback gets the result.
		scanObserver?.let { verificationViewModel.resultLiveData.removeObserver(it) }
		// A failed response never reaches the host callback; it only sets scanFailed. The observer
		// stays attached, so a later successful response is still passed on. On success, the
		// callback runs before succeededLiveData is set.
		scanObserver = Observer<ScanDocumentResult?> { result ->
			when (result) {
				is ScanDocumentResult.ScanDocumentResponse -> {
					if (!result.result) {
						scanSessionViewModel.skipNfcLiveNessLiveData.scanFailed.value = true
						return@Observer
					}
					callback(result)
					scanSessionViewModel.skipNfcLiveNessLiveData.succeededLiveData.value = true
				}
				
				else -> {}
			}
		}
		
		scanObserver?.let { verificationViewModel.resultLiveData.observeForever(it) }
		
		// MainScreen starts if at least one of OCR, NFC, active liveness or passive liveness is
		// on. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
		// context such as the injected one.
		if (SdkConfig.isOcrEnabled || SdkConfig.isNfcScanningEnabled || SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) {
			val intent = Intent(context, MainScreen::class.java)
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			context.startActivity(intent)
		} else {
			// No verification step is enabled: tell the user on the current activity
			ActivityTracker.resumedActivity?.get()?.let(::showNoAccessDialog)
		}
	}
	
	override fun getVerificationResult(
		verificationId: String,
		callback: (ScanDocumentResult.GetScanResultResponse) -> Unit
	) {
		// This detaches any pending verify observer, so that verify callback gets nothing more
		// once a result fetch begins.
		scanObserver?.let { verificationViewModel.resultLiveData.removeObserver(it) }
		logger.log("getScanResult called with verificationId: $verificationId")
		// If the SDK is not initialized this only logs, and the callback is never called.
		if (SdkConfig.sdkStatus == SDKStatus.INITIALIZED) {
			verificationViewModel.getResult(
				SdkConfig.registerToken!!,
				ScanSession.getDeviceName(),
				SdkConfig.appKey,
				verificationId
			)
			// One-shot: on the first GetScanResultResponse the observer removes itself, clears the
			// field and then calls back. Other result types are ignored, so it stays attached
			// until that response arrives.
			scanObserver = Observer<ScanDocumentResult?> { result ->
				when (result) {
					is ScanDocumentResult.GetScanResultResponse -> {
						scanObserver?.let { verificationViewModel.resultLiveData.removeObserver(it) }
						scanObserver = null
						callback(result)
					}
					
					else -> {}
				}
			}
			scanObserver?.let { verificationViewModel.resultLiveData.observeForever(scanObserver!!) }
		} else {
			logger.log("SDK not initialized")
		}
	}
	
	/**
	 * No status check is made here; the call is handed to the view model, and nothing in this
	 * class observes its outcome.
	 */
	override fun submitVerification(verification: DocumentVerification) {
		verificationViewModel.callApiSubmitVerification(
			SdkConfig.registerToken!!,
			ScanSession.getDeviceName(),
			SdkConfig.appKey,
			verification
		)
	}
	
	/**
	 * Same arguments as submitVerification, but routed to the view model's failed-submission call.
	 */
	override fun failedArtifactsVerification(verification: DocumentVerification) {
		verificationViewModel.callFailedApiSubmitVerification(
			SdkConfig.registerToken!!,
			ScanSession.getDeviceName(),
			SdkConfig.appKey,
			verification
		)
	}
	
	/**
	 * Reuses the NFC failure dialog layout: it hides the completion text, animation and first
	 * error block, shows the no-access message, and makes the retry button a plain dismiss. Sizes
	 * are converted from dp and sp with DimensionConverter.
	 */
	private fun showNoAccessDialog(activity: Activity) {
		// The delegate resolves the converter from Koin on first use inside this method.
		val dimensionConverter: DimensionConverter by inject()
		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		val dialogBinding = NfcFailureDialogBinding.inflate(dialog.layoutInflater)
		dialog.setContentView(dialogBinding.root)
		dialogBinding.scanCompletedText.visibility = View.GONE
		dialogBinding.nfcAnimation.visibility = View.GONE
		dialogBinding.infoImageFirst.visibility = View.GONE
		dialogBinding.errorLayoutFirst.visibility = View.GONE
		dialogBinding.scanNotCompleteDescFirst.text =
			context.getString(R.string.no_access_feature)
		dialogBinding.scanNotCompleteDescFirst.gravity = Gravity.CENTER
		dialogBinding.retryText.text =
			context.getString(R.string.btn_no_access_feature)
		val padding = dimensionConverter.dpToPxMargin(16)
		dialogBinding.errorLayoutSecond.setPadding(
			padding,
			padding,
			padding,
			padding
		)
		// The image is set to 56 by 56 dp, and the params are assigned back so the view applies
		// the new size.
		dialogBinding.scanFailureImage.layoutParams.apply {
			width = dimensionConverter.dpToPxHorizontal(56)
			height = dimensionConverter.dpToPxVertical(56)
		}.also { dialogBinding.scanFailureImage.layoutParams = it }
		(dialogBinding.scanFailureImage.layoutParams as LinearLayout.LayoutParams).apply {
			// The image gets an 8 dp top margin on top of the new size.
			setMargins(0, dimensionConverter.dpToPxMargin(8), 0, 0)
		}.also { dialogBinding.scanFailureImage.layoutParams = it }
		// sdkAppTheme supplies colors; the header color comes from the fixed black passed in
		// initialize when its config was applied.
		dialogBinding.scanNotCompleteDescFirst.setTextColor(SdkConfig.sdkAppTheme.headerColorInt)
		dialogBinding.scanNotCompleteDescFirst.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			dimensionConverter.spToPx(16).toFloat()
		)
		(dialogBinding.scanNotCompleteDescFirst.layoutParams as LinearLayout.LayoutParams).apply {
			setMargins(
				dimensionConverter.dpToPxMargin(6),
				dimensionConverter.dpToPxMargin(16),
				0,
				0
			)
		}.also { dialogBinding.scanNotCompleteDescFirst.layoutParams = it }
		(dialogBinding.retryCard.layoutParams as LinearLayout.LayoutParams).apply {
			setMargins(0, dimensionConverter.dpToPxMargin(16), 0, 0)
		}.also { dialogBinding.retryCard.layoutParams = it }
		// The button takes the primary color and its text the background color, so the label
		// contrasts with the card.
		dialogBinding.retryCard.setCardBackgroundColor(SdkConfig.sdkAppTheme.primaryColorInt)
		dialogBinding.retryText.typeface =
			FontLoader.loadFont(context, SdkFontWeight.MEDIUM)
		dialogBinding.retryText.setTextColor(SdkConfig.sdkAppTheme.backgroundColorInt)
		val verticalPadding = dimensionConverter.dpToPxMargin(12)
		dialogBinding.retryText.setPadding(
			0,
			verticalPadding,
			0,
			verticalPadding
		)
		dialogBinding.retryCard.radius = dimensionConverter.dpToPx(8).toFloat()
		dialogBinding.retryText.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			dimensionConverter.spToPx(16).toFloat()
		)
		// The button only closes the dialog; it starts no new attempt.
		dialogBinding.retryCard.setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
		// Once shown, the window is made full width and as tall as its content, with a transparent
		// background and bottom gravity, so the dialog sits at the bottom of the screen.
		dialog.window!!.setLayout(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// The entry and exit motion comes from the SDK's DialogAnimation style.
		dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
		dialog.window!!.setGravity(Gravity.BOTTOM)
	}
}
