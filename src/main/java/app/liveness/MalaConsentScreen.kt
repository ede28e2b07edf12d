/*
 * Draws a consent step of the verification flow in Compose and routes the user onward depending on
 * whether they agree or decline. MalaConsentScreen shows a header, a scrollable message and two
 * buttons. Agreeing records consent on the ScanSession singleton and navigates to the instruction
 * or scanning route. Declining opens MalaDeclineDialog, whose confirm callback supplies a latitude
 * and longitude; SdkConfig.isSkippableConsentBehavior() then decides whether the flow continues to
 * scanning or starts a location-based verification through the view model while LoadingOverlay
 * covers the screen. State is shared through the ScanSession, AppSingleton and VerifySDKManager
 * singletons plus two remembered Compose flags.
 */
package app.liveness

import android.app.Activity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import app.auth2.DocumentVerificationSubmitter
import app.auth2.DocumentVerifyViewModel
import app.cardreader.AppSingleton
import app.cardreader.SystemBarsHelper
import app.fonts.FontLoader
import app.nfc.passport.ScanSession
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

/**
 * MalaConsentScreen: Composable for the MALA consent step.
 *
 * Features:
 * - Header: Back button and title
 * - Consent message with the agree and MALA parts in bold
 * - Agree/Decline buttons; declining opens a confirmation dialog
 *
 * @param navController Navigation controller
 * @param viewModel DocumentVerifyViewModel for action handling
 */
@Composable
fun MalaConsentScreen(navController: NavController, viewModel: DocumentVerifyViewModel) {
    // Decline dialog state
    var showDeclineDialog by remember { mutableStateOf(false) }
    // The activity is needed to finish the flow, colour the status bar and host the dialog.
    val context = LocalContext.current
    // When the context is not an Activity the composable returns before emitting anything, so the
    // screen stays blank rather than failing.
    val activity = context as? Activity ?: return

    // SideEffect runs after every successful recomposition, so the status bar colour is reapplied
    // each time and follows the current theme value.
    SideEffect {
        SystemBarsHelper.setStatusBarColor(
            activity,
            SdkConfig.sdkAppTheme.backgroundColorInt
        )
    }

    // Drives LoadingOverlay. Only the non-skippable branch of the decline confirmation sets it to
    // true.
    var isLoading by remember { mutableStateOf(false) }

    // Read once per composition and shared by the Agree card's fill and the Decline card's border.
    val primary = SdkConfig.sdkAppTheme.primaryColor

    // The Box stacks its children, so the overlay and the dialog declared after the Column draw on
    // top of it. The system bar insets keep the content clear of the status and navigation bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SdkConfig.sdkAppTheme.backgroundColor)
            .windowInsetsPadding(WindowInsets.systemBars),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {

            // Header: back button and title
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 5.dp, top = 10.dp, end = 25.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reports the same exit step as a declined consent to the host callback, if one is
                // registered (safe call), and then finishes the activity. No dialog is shown and
                // no request is made.
                IconButton(onClick = {
                    VerifySDKManager
                        .getInstance()
                        .callback
                        ?.onSDKExit(VerifySDKExitStep.MalaConsentDeclined)
                    activity.finish()
                }) {
                    Icon(
                        painter = painterResource(id = R.drawable.back_arrow),
                        contentDescription = "Back"
                    )
                }
                // Only this child has a weight, so it takes all the row width the IconButton
                // leaves. The 70dp start padding pushes the title away from the back arrow.
                Text(
                    text = stringResource(R.string.mala_consent_header_text),
                    modifier = Modifier
                        .weight(4f)
                        .padding(start = 70.dp),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontLoader.createFontFamily(),
                    color = SdkConfig.sdkAppTheme.headerColor
                )
            }

            // Message text with the agree and MALA parts in bold
            val agreeText = stringResource(R.string.agree)
            // Both fragments are passed into mala_consent_message as format arguments. They are
            // then searched for in the formatted result so they can be bolded.
            val detailsText = stringResource(R.string.mala)
            val consentMessage =
                stringResource(R.string.mala_consent_message, agreeText, detailsText)
            // The text is appended first so that addStyle can refer to character ranges inside it.
            // Each range is end-exclusive.
            val consentAnnotated = buildAnnotatedString {
                val text = consentMessage
                append(text)
                // indexOf finds only the first occurrence. For a message "Tap Agree to accept"
                // with agreeText "Agree", the span is 4 to 9. If the fragment is absent (-1), no
                // style is added.
                val idxAgree = text.indexOf(agreeText)
                if (idxAgree >= 0) {
                    addStyle(
                        SpanStyle(fontWeight = FontWeight.Bold),
                        idxAgree,
                        idxAgree + agreeText.length
                    )
                }
                // Found independently of the agree fragment, so overlapping or repeated matches
                // are not handled specially.
                val idxDetails = text.indexOf(detailsText)
                if (idxDetails >= 0) {
                    addStyle(
                        SpanStyle(fontWeight = FontWeight.Bold),
                        idxDetails,
                        idxDetails + detailsText.length
                    )
                }
            }
            // weight(1f) gives the message the height left between the header and the buttons.
            // verticalScroll lets long text scroll inside that space, so the buttons stay on
            // screen.
            Text(
                text = consentAnnotated,
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 26.dp, top = 30.dp, end = 18.dp, bottom = 20.dp),
                fontSize = 14.sp,
                textAlign = TextAlign.Left,
                fontWeight = FontWeight.Normal,
                color = SdkConfig.sdkAppTheme.headerColor,
                fontFamily = FontLoader.createFontFamily()
            )

            // Agree/Decline buttons
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The session flags are set before navigating so that the next screen sees the
                // consent already recorded.
                Card(
                    onClick = {
                        ScanSession.getInstance().apply {
                            isSkippableConsentBehavior = false
                            isConsentGiven = true
                        }
                        showDeclineDialog = false

                        if (SdkConfig.showInstruction) {
                            // SdkConfig.showInstruction chooses the next route. Popping
                            // mala_consent inclusively removes this screen from the back stack, so
                            // Back from the next screen does not return here.
                            navController.navigate("instruction_screen") {
                                popUpTo("mala_consent") { inclusive = true }
                            }
                        } else {
                            navController.navigate("document_scanning") {
                                popUpTo("mala_consent") { inclusive = true }
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            top = 10.dp,
                            end = 16.dp
                        ),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = primary),
                ) {
                    // The label colour is the theme background on a primary fill, an inverse of
                    // the Decline button.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.agree_and_proceed),
                            style = TextStyle(
                                color = SdkConfig.sdkAppTheme.backgroundColor,
                                fontWeight = FontWeight.Normal,
                                fontFamily = FontLoader.createFontFamily(),
                                lineHeight = 15.sp,
                                fontSize = 15.sp
                            )
                        )
                    }
                }

                // Consent is cleared as soon as Decline is tapped, before the user confirms. Going
                // back or dismissing the dialog leaves it false. The border uses the same 8dp
                // radius as the shape, so the outline follows the transparent card's corners.
                Card(
                    onClick = {
                        ScanSession.getInstance().isConsentGiven = false
                        showDeclineDialog = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            top = 10.dp,
                            end = 16.dp,
                            bottom = 16.dp
                        )
                        .border(
                            BorderStroke(2.dp, primary),
                            RoundedCornerShape(8.dp)
                        ),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                ) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.decline),
                            style = TextStyle(
                                color = SdkConfig.sdkAppTheme.primaryColor,
                                fontWeight = FontWeight.Normal,
                                fontFamily = FontLoader.createFontFamily(),
                                lineHeight = 15.sp,
                                fontSize = 15.sp
                            )
                        )
                    }
                }
            }
        }

        // Loading overlay shown while waiting on the API response.
        LoadingOverlay(isLoading)

        // Decline dialog, shown after the user taps Decline
        if (showDeclineDialog) {
            // Composed only while showDeclineDialog is true. The activity is passed on as a
            // FragmentActivity for the dialog content.
            MalaDeclineDialog(
            activity as FragmentActivity,
            onDismiss = {
                showDeclineDialog = false
            },
            onConfirmDecline = { latitude, longitude ->
                ScanSession.getInstance().isConsentGiven = false

                if (SdkConfig.isSkippableConsentBehavior()) {
                    // In the skippable case the coordinates are ignored and no request is made.
                    // The flow goes to the same routes as Agree, but with isConsentGiven left
                    // false.
                    ScanSession.getInstance().isSkippableConsentBehavior = false
                    isLoading = false
                    showDeclineDialog = false

                    if (SdkConfig.showInstruction) {
                        navController.navigate("instruction_screen") {
                            popUpTo("mala_consent") { inclusive = true }
                        }
                    } else {
                        navController.navigate("document_scanning") {
                            popUpTo("mala_consent") { inclusive = true }
                        }
                    }
                } else {
                    // In the non-skippable case the session flags and the loader are set before
                    // the request starts, so the backdrop and the overlay appear while it runs.
                    ScanSession.getInstance().isSkippableConsentBehavior = true
                    isLoading = true
                    showDeclineDialog = false
                    ScanSession.getInstance().apply {
                        showBackdrop = true
                        showVerifyBeginLoader = true
                        isGlobalErrState = true
                    }

                    // Clears any earlier error in AppSingleton so that a previous failure is not
                    // shown for this request.
                    AppSingleton.getInstance().apply {
                        errorMessage = null
                        errorCode = null
                    }

                    // Starts verification with the confirmed coordinates. The submitter wraps the
                    // same view model that performs the call.
                    viewModel.verifyWithLocation(
                        latitude,
                        longitude,
                        DocumentVerificationSubmitter( viewModel)
                    )

                    // The SDK callback is replaced only after the request has been started. Any
                    // exit reported afterwards goes through an ActivityExitCallback built on this
                    // activity, which hands it on to the host's callback.
                    VerifySDKManager
                        .getInstance()
                        .callback = ActivityExitCallback(activity, VerifySDKManager.getInstance().callback)
                }
                                 },
            onGoBack = {
                ScanSession.getInstance().isConsentGiven = false
                showDeclineDialog = false
             }
            )
        }
    }
}

// ==================== Decline Dialog composable ====================

@Composable
fun MalaDeclineDialog(
    activity: FragmentActivity,
    onDismiss: () -> Unit,
    onConfirmDecline: (Double, Double) -> Unit,
    onGoBack: () -> Unit
) {

    // screenWidthDp is in dp, so the dialog is 90% of the screen width. For example, 400 gives
    // 360dp. usePlatformDefaultWidth = false lets this width override the platform dialog width.
    var dialogWidth = LocalConfiguration.current.screenWidthDp

    // Tapping outside does not close the dialog. Back press calls onDismiss, which only hides the
    // dialog and does not restore consent.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = Modifier.width((dialogWidth * 0.9f).dp),
            shape = RoundedCornerShape(16.dp),
            color = SdkConfig.sdkAppTheme.backgroundColor
        ) {
            // A new MalaDeclineDialogContent is built on each composition from the activity and
            // the confirm and go-back callbacks. Its content() draws the dialog body.
            MalaDeclineDialogContent(activity, onConfirmDecline, onGoBack).content()
        }
    }
}

/* -------------------- Loading Animation -------------------- */
@Composable
fun LoadingOverlay(
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    backgroundColor: Color = SdkConfig.sdkAppTheme.backgroundColor
) {
    // When isVisible is false nothing is emitted and the remembered animation state is discarded.
    // Showing the overlay again starts the rotation from 0.
    if (isVisible) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Rotation animation for loader icon
                val rotation = remember { Animatable(0f) }

                // Keyed on Unit, so the effect starts once when the overlay enters composition and
                // is cancelled when it leaves. Each 900ms linear cycle goes from 0 to 360 degrees
                // and then restarts at 0, which looks continuous because 360 and 0 are the same
                // angle.
                LaunchedEffect(Unit) {
                    rotation.animateTo(
                        targetValue = 360f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(900, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        )
                    )
                }

                // Loader Icon in center of screen
                Image(
                    painter = painterResource(R.drawable.loader),
                    contentDescription = "Loading",
                    modifier = Modifier
                        .size(24.dp)
                        .graphicsLayer {
                            // Reading rotation.value inside the graphicsLayer block updates only
                            // the layer on each frame, not the composition. The origin (0.5, 0.5)
                            // rotates the icon about its centre.
                            this.rotationZ = rotation.value
                            transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0.5f, 0.5f)
                        }
                )

                // Validating text below loader
                Text(
                    text = stringResource(R.string.validating),
                    modifier = Modifier.padding(top = 12.dp),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontLoader.createFontFamily(),
                    color = SdkConfig.sdkAppTheme.headerColor
                )
            }
        }
    }
}
