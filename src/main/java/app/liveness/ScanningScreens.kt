/*
 * Builds the document-scan start screen in Jetpack Compose and decides which verification activity
 * opens when the user taps the start card. scanningScreen lays out a header with a back button, an
 * inflated step view, a Lottie animation chosen by SdkConfig.viewType, a description and the start
 * card, whose click calls launchVerification with the composition's Activity context.
 * launchVerification clears ScanSession and ScanDocument, then picks one route from the SdkConfig
 * flags: the camera flow when OCR or MRZ is enabled, otherwise NFC, otherwise liveness, otherwise
 * a toast. Every route that starts an activity puts a document label under the doc_key extra,
 * chosen from viewType. No state is kept here; every decision reads SdkConfig and the shared
 * singletons at call time.
 */
package app.liveness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import app.cardreader.AppSingleton
import app.cardreader.DimensionConverter
import app.cardreader.SystemBarsHelper
import app.fonts.FontLoader
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import java.util.Locale
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/**
 * Holds stateless screen functions; everything they show or decide comes from SdkConfig and the
 * ScanSession, ScanDocument and AppSingleton singletons, so the same call can behave differently
 * after those are changed elsewhere.
 */
object ScanningScreens {

    /**
     * Entry composable that wires the back action to finishing the current context, so a back tap
     * closes the host activity when that context is an Activity and does nothing otherwise.
     */
    @Composable
    fun startScanning(navController: NavController, textSizeConverter: DimensionConverter) {

        // Read during composition; the lambda below captures this instance, so finishActivity acts
        // on the context that was current when the screen was composed.
        val context = LocalContext.current
        scanningScreen(
            onBackClick = { finishActivity(context) },
            textSizeConverter = textSizeConverter
        )
    }

    /**
     * The as? cast yields null for a context that is not an Activity, and the ?. call is then
     * skipped, so no exception is thrown for such a context.
     */
    private fun finishActivity(context: Context) {
        (context as? Activity)?.finish()
    }

    /**
     * Chooses the next activity from SdkConfig in a fixed priority order. For example, with OCR
     * off, MRZ off and NFC on, NfcActivity starts; with OCR on, CameraXLiveActivity starts
     * whatever the NFC and liveness flags say; with OCR, MRZ, NFC and both liveness flags off,
     * only a toast is shown and nothing is started.
     */
    fun launchVerification(context: Context) {

        // Both singletons are reset before any routing decision, so shouldSkipInstruction in the
        // liveness branch is read after this reset rather than from an earlier session.
        ScanSession.getInstance().resetSdkScope()
        ScanDocument.getInstance().reset()

        // Debug log only; it records the active theme and font name at launch and does not affect
        // routing.
        Log.d("TAG", "ScanningPreview: ${SdkConfig.sdkAppTheme}   ${SdkConfig.fontName}")

        // OCR and MRZ disabled
        if (!SdkConfig.isOcrEnabled && !SdkConfig.isMrzEnabled) {
            // Route to NFC if card scanning is enabled
            if (SdkConfig.isNfcScanningEnabled) {

                // The when maps each known DocumentType to its label string; any other type still
                // gets a doc_key extra carrying the error_unknown string, so the receiving
                // activity always finds the key present.
                val intent = Intent(context, NfcActivity::class.java).apply {
                    when(SdkConfig.viewType) {
                        DocumentType.E_PASSPORT -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
                        DocumentType.BAHRAIN_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
                        DocumentType.UAE_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
                        DocumentType.KSA_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
                        DocumentType.QATAR_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
                        DocumentType.KUWAIT_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
                        DocumentType.ID_CARD -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
                        else -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
                    }
                }
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
                // Activity; the current activity is not finished in this branch.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                // Otherwise check for Active/Passive liveness
            } else if (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) {

                // The instruction screen is chosen only when SdkConfig.showInstruction is true and
                // the session does not ask to skip it. For example, showInstruction true with
                // shouldSkipInstruction() true routes to SkipNfcLiveNessActivity, and
                // showInstruction false always does.
                val destination = if (SdkConfig.showInstruction &&
                    (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) &&
                    !ScanSession.getInstance().shouldSkipInstruction()
                ) {
                    LivenessInstructionActivity::class.java
                } else {
                    SkipNfcLiveNessActivity::class.java
                }
    
                // Unlike the NFC and camera branches, each known type here also stores the same
                // label in ScanSession.documentLabel; the else case sets only the extra and leaves
                // documentLabel as it is after the reset.
                val configIntent = Intent(context, destination).apply {
                    when(SdkConfig.viewType) {
                        DocumentType.E_PASSPORT -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.e_passport)
                        }
                        DocumentType.BAHRAIN_ID -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.bahrain_id)
                        }
                        DocumentType.UAE_ID -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.uae_id)
                        }
                        DocumentType.KSA_ID -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.ksa_id)
                        }
                        DocumentType.QATAR_ID -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.qatar_id)
                        }
                        DocumentType.KUWAIT_ID -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.kuwait_id)
                        }
                        DocumentType.ID_CARD -> {
                            putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
                            ScanSession.getInstance().documentLabel = context.getString(R.string.id_card)
                        }
                        else -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
                    }
                }

                // CLEAR_TASK combined with NEW_TASK clears the task that will host the destination
                // before starting it, so the back button from the liveness screen does not return
                // to this scanning screen.
                configIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(configIntent)

            } else {

                // No verification module is enabled
                Toast.makeText(context, context.getString(R.string.all_verification_processes_are_disabled), Toast.LENGTH_SHORT).show()
            }
        } else {
            // OCR or MRZ enabled: start the camera flow
            AppSingleton.getInstance().apply {
                // Consent fields are cleared only on the camera route, so CameraXLiveActivity
                // starts without consent data or a timestamp from an earlier run.
                consentData = null
                consentTimestamp = null
            }
            // Same type-to-label mapping as the NFC branch, with error_unknown for unrecognised
            // types.
            val intent = Intent(context, CameraXLiveActivity::class.java).apply {
                when(SdkConfig.viewType) {
                    DocumentType.E_PASSPORT -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
                    DocumentType.BAHRAIN_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
                    DocumentType.UAE_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
                    DocumentType.KSA_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
                    DocumentType.QATAR_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
                    DocumentType.KUWAIT_ID -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
                    DocumentType.ID_CARD -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
                    else -> putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
                }
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // This route runs only when context is an Activity; with any other context nothing is
            // started and no message is shown, unlike the disabled-modules case.
            val activity = context as? Activity
            activity?.let {
                // finish only marks the activity for removal after this call returns, so
                // startActivity on the next line still works through it; this screen is then gone
                // once the camera flow is up.
                it.finish()
                it.startActivity(intent)
            }
        }
    }

    /**
     * Applies the SDK background color to the status bar
     */
    private fun applyStatusBarColor(activity: Activity) {
        // Uses the integer form of the theme background so the status bar matches the Compose
        // background painted in scanningScreen.
        SystemBarsHelper.setStatusBarColor(activity, SdkConfig.sdkAppTheme.backgroundColorInt)
    }


    /**
     * Composable wrapper for the step view with dynamic theming
     */
    @Composable
    fun scanningScreen(
        onBackClick: () -> Unit,
        textSizeConverter: DimensionConverter
    ) {
        // Non-Activity contexts make the composable return before emitting anything, so the screen
        // is blank in that case; past this line the context is known to be an Activity.
        val context = androidx.compose.ui.platform.LocalContext.current
        val activity = context as? Activity ?: return

        // SideEffect runs after every successful composition, so the status bar colour is
        // reapplied on each recomposition and follows theme changes read from SdkConfig.
        SideEffect {
            applyStatusBarColor(activity)
        }

        // The background is applied before the system-bar insets padding, so the theme colour also
        // fills the area behind the status and navigation bars while the content sits inside them.
        val modifier = Modifier
            .fillMaxSize()
            .background(SdkConfig.sdkAppTheme.backgroundColor)
            .windowInsetsPadding(WindowInsets.systemBars)
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {

            // Top-arranged column; only the animation box below has a weight, so it alone absorbs
            // whatever height the fixed elements leave.
            Column(
                modifier = Modifier.fillMaxHeight()
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top
            ) {

                // Header with back button and title
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = dimensionResource(R.dimen.header_top_padding),
                            start = dimensionResource(R.dimen.header_start_padding),
                            end = dimensionResource(R.dimen.header_horizontal_padding)
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The back button calls onBackClick, which finishes the host activity.
                    IconButton(
                        onClick = onBackClick
                    ) {
                        BackArrowIconLambda()
                    }

                    // weight(4f) makes the title take the row width left after the icon button,
                    // and the 70dp start padding pushes it away from the back arrow.
                    androidx.compose.material3.Text(
                        text = stringResource(R.string.header_doc_scan),
                        modifier = Modifier
                            .weight(4f)
                            .padding(start = 70.dp),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = SdkConfig.sdkAppTheme.headerColor,
                        fontFamily = FontLoader.createFontFamily()
                    )
                }

                // Reuses the header top padding dimension as the gap between the header and the
                // step view that the following AndroidView inflates through createStepView.
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.header_top_padding)))

                // Step view
                AndroidView(
                    factory = { context -> createStepView(textSizeConverter, context) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = dimensionResource(R.dimen.content_padding),
                            vertical = 0.dp
                        )
                )

                // Spacing before description
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.scan_description_top_spacing)))

                // Locale.ROOT keeps the uppercasing independent of the device locale, so languages
                // with special case rules such as Turkish do not change the letters.
                Text(
                    text = stringResource(R.string.scan).uppercase(Locale.ROOT),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontLoader.createFontFamily(),
                    color = colorResource(R.color.black),
                    textAlign = TextAlign.Center
                )
                // Spacing before description
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.scan_title_spacing)))

                // Frame overlay that takes available space
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(
                            horizontal = dimensionResource(R.dimen.content_padding),
                            vertical = 0.dp
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The animation follows viewType: passport animation for E_PASSPORT, the ID
                    // animation for the six ID card types, and the failure animation for any other
                    // type; the enclosing box's weight(1f) gives it the leftover height.
                    when (SdkConfig.viewType) {
                        DocumentType.E_PASSPORT -> lottieAnimationScreen(R.raw.passportscan)
                        DocumentType.BAHRAIN_ID, DocumentType.UAE_ID, DocumentType.KSA_ID, DocumentType.QATAR_ID, DocumentType.KUWAIT_ID, DocumentType.ID_CARD -> lottieAnimationScreen(
                            R.raw.idscan
                        )
                        else -> lottieAnimationScreen(R.raw.failure)
                    }
                }

                // Scan button at the bottom with fixed spacing
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.scan_description_top_spacing)))

                // The context captured at the top of scanningScreen is already known to be an
                // Activity, so the camera route's Activity check in launchVerification passes when
                // called from here.
                startVerificationButton { launchVerification(context) }

                // Bottom spacing
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.content_padding)))
            }
        }
    }

    /**
     * Inflates the step view and applies its styling
     */
    private fun createStepView(textSizeConverter: DimensionConverter, context: Context): View {
        // Called as the AndroidView factory, so it runs when the view is first created rather than
        // on every recomposition.
        val layoutInflater = LayoutInflater.from(context)
        // Inflating with a null root and attachToRoot false returns the detached layout root;
        // AndroidView then attaches it and supplies the layout parameters from the modifier.
        val stepView = layoutInflater.inflate(R.layout.layout_step_view, null, false)
        // Styling is applied before the view is returned, so it is already styled when AndroidView
        // first attaches it.
        StepViewStyler.applyStepStyle(textSizeConverter, stepView, context)
        return stepView
    }

    /**
     * Simple Lottie animation composable wrapper
     */
    @Composable
    fun lottieAnimationScreen(rawRes: Int) {
        // rememberLottieComposition loads the raw resource asynchronously and caches it across
        // recompositions; composition stays null until loading finishes, and LottieAnimation draws
        // nothing until then.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(rawRes))

        // IterateForever loops the animation for as long as it stays in the composition.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.fillMaxWidth(),
            iterations = LottieConstants.IterateForever
        )
    }

    /**
     * Button to start the verification process using SDK theme colors.
     */
    @Composable
    fun startVerificationButton(
        startVerificationClick: () -> Unit
    ) {

        // Picks the description resource the same way the animation is picked: passport text,
        // shared ID text for the six ID card types, and the error_unknown string for any other
        // type.
        val docScanDesc: Int = when (SdkConfig.viewType) {
            DocumentType.E_PASSPORT -> R.string.pass_scan_desc
            DocumentType.BAHRAIN_ID, DocumentType.UAE_ID, DocumentType.KSA_ID, DocumentType.QATAR_ID, DocumentType.KUWAIT_ID, DocumentType.ID_CARD -> R.string.doc_scan_desc
            else -> R.string.error_unknown
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 86dp bottom padding plus the card's 16dp top padding leave 102dp between the
            // description and the start card.
            Text(
                text = stringResource(docScanDesc),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 32.dp,
                        top = 0.dp,
                        end = 32.dp,
                        bottom = 86.dp
                    ),
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontLoader.createFontFamily(),
                color = SdkConfig.sdkAppTheme.headerColor,
                textAlign = TextAlign.Center    // Center aligned
            )


            // The Card itself acts as the button, with the start label as its content.
            Card(
                shape = RoundedCornerShape(dimensionResource(R.dimen.figma_button_border_radius)),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(
                        horizontal = dimensionResource(R.dimen.figma_button_horizontal_margin),
                        vertical = 0.dp
                    )
                    .padding(top = 16.dp),  // Space from description
                colors = CardDefaults.cardColors(
                    containerColor = SdkConfig.sdkAppTheme.primaryColor
                ),
                onClick = startVerificationClick
            ) {
                // The Card receives startVerificationClick as its onClick, so the whole card
                // surface, not just its label, starts verification.
                with(StartButtonContent) { content() }
            }
        }
    }

}
