/*
 * Shows the verification steps a user will go through before document scanning starts.
 * InstructionScreen builds the step list from SdkConfig flags and hands it to InstructionPreview.
 * InstructionPreview lays out a header with a back button, a scrolling list drawn by stepItems and
 * StepListItem, and a NextButton. Back finishes the hosting Activity. Next navigates to
 * "document_scanning" and removes "instruction_screen" from the back stack.
 */
package app.liveness

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.fonts.FontLoader
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.cardreader.SystemBarsHelper

import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R
import java.util.Locale

/**
 * Lays out the whole screen: the header row, then the step list taking all spare height, then the
 * Next button. Next always goes to document scanning, and onBackClick is left to the caller.
 */
@RequiresApi(Build.VERSION_CODES.R)
@Composable
fun InstructionPreview(
    steps: List<Step>,
    navController: NavController,
    onBackClick: () -> Unit
) {
    // If the context is not an Activity, the function returns before drawing anything, so the
    // screen stays blank and the status bar is left unchanged.
    val context = LocalContext.current
    // Set status bar color to match theme

    val activity = context as? Activity ?: return
    // SideEffect runs after every successful composition, so the status bar color is applied again
    // on each recomposition.
    SideEffect {
        setStatusBarColor(activity)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SdkConfig.sdkAppTheme.backgroundColor)
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = dimensionResource(R.dimen.header_start_padding),
                        top = dimensionResource(R.dimen.header_top_padding),
                        end = dimensionResource(R.dimen.header_horizontal_padding)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBackClick) {
                    BackArrowIconLambda()
                }
                // As the only weighted child in the Row, the title takes the width left over after
                // the IconButton, then is pushed 70dp further right.
                Text(
                    text = stringResource(R.string.verification_steps),
                    fontSize = 18.sp,
                    fontFamily = FontLoader.createFontFamily(),
                    fontWeight = FontWeight.Bold,
                    color = SdkConfig.sdkAppTheme.headerColor,
                    modifier = Modifier
                        .weight(4f)
                        .padding(start = 70.dp)
                )
            }
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.header_bottom_spacing)))


            // weight(1f) gives the list only the height left after the header and button. Without
            // it, the list would claim the full height and push NextButton off screen.
            LazyColumn(modifier = Modifier.weight(1f).padding(dimensionResource(R.dimen.content_padding))) {
                // The LazyColumn content lambda's receiver is the LazyListScope, passed explicitly
                // so stepItems can add items to it.
                stepItems(steps,this)
            }

            NextButton {
                navigateToDocumentScanning(navController)
            }
        }
    }
}

@RequiresApi(Build.VERSION_CODES.R)
@Composable
fun StepListItem(step: Step) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = dimensionResource(R.dimen.list_item_vertical_padding)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Card(
            modifier = Modifier
                .size(dimensionResource(R.dimen.card_size))
                .padding(top = dimensionResource(R.dimen.card_top_padding)),
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.verification_step_bg))
        ) {
            StepIconComposable(step)
        }
        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.item_spacing)))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = dimensionResource(R.dimen.card_internal_padding)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Locale.ROOT makes the uppercase form the same on every device, whatever its language
            // setting.
            Text(
                text = step.title.uppercase(Locale.ROOT),
                fontSize = 18.sp,
                fontFamily = FontLoader.createFontFamily(),
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.black),
                modifier = Modifier.padding(bottom = dimensionResource(R.dimen.text_bottom_spacing))
            )
            Text(
                text = step.description,
                fontFamily = FontLoader.createFontFamily(),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = SdkConfig.sdkAppTheme.headerColor,
            )
        }
    }
}

/**
 * Builds a full-width clickable card in the theme's primary color with a centered white label. Any
 * tap on the card calls onNextClick.
 */
@Composable
fun NextButton(onNextClick: () -> Unit) {
    val shape = RoundedCornerShape(6.dp)
    val colors = CardDefaults.cardColors(containerColor = SdkConfig.sdkAppTheme.primaryColor)

    Card(
        onClick = onNextClick,
        modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.content_padding)),
        shape = shape,
        colors = colors
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = dimensionResource(R.dimen.button_internal_padding)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(R.string.next), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            // Center arrangement centers the text and this 8dp spacer as one group, so the label
            // sits 4dp left of the true center.
            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

/**
 * Builds the list of steps to show and wires back navigation to close the Activity.
 */
@RequiresApi(Build.VERSION_CODES.R)
@Composable
fun InstructionScreen(navController: NavController) {
    val context = LocalContext.current
    // The scan step is always first. Tap is added only when NFC scanning is on, and smile when
    // either liveness flag is on. For example, with NFC off and passive liveness on, the list is
    // [scan, smile], two items.
    val steps = buildList {
        add(Step(stringResource(R.string.scan), R.drawable.step1, stringResource(R.string.scan_desc)))
        if (SdkConfig.isNfcScanningEnabled) {
            add(Step(stringResource(R.string.tap), R.drawable.step2, stringResource(R.string.tap_desc)))}
        if (SdkConfig.isActiveLiveNessEnabled || SdkConfig.isPassiveLiveNessEnabled) {
            add(Step(stringResource(R.string.smile), R.drawable.step3, stringResource(R.string.smile_desc)))
        }
    }
    InstructionPreview(
        steps = steps,
        navController = navController) {
        // This trailing lambda is onBackClick, so pressing back closes the whole Activity rather
        // than popping a navigation entry.
        finishActivity(context)
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun stepItems(
    steps: List<Step>,
    lazyColumn: LazyListScope
) {
    // No key is given, so each list item is identified by its position in steps.
    lazyColumn.items(steps) { step ->
        StepListItem(step)
    }
}
/**
 * inclusive = true removes the "instruction_screen" entry itself, along with everything above it
 * on the back stack.
 */
fun NavOptionsBuilder.popUpToInstruction() {
    popUpTo("instruction_screen") {
        inclusive = true
    }
}

/**
 * After this call, system back from document scanning does not return to the instructions. The
 * navigation graph must declare the "document_scanning" route, or navigate throws
 * IllegalArgumentException.
 */
fun navigateToDocumentScanning(controller: NavController) {
    controller.navigate("document_scanning") {
        popUpToInstruction()
    }
}

/**
 * Uses the Int form of the theme background, the same color the screen's Box paints, so the status
 * bar blends into the screen.
 */
fun setStatusBarColor(activity: Activity) {
    SystemBarsHelper.setStatusBarColor(
        activity = activity,
        color = SdkConfig.sdkAppTheme.backgroundColorInt
    )
}

/**
 * Does nothing when the context is not an Activity instance.
 */
fun finishActivity(context: Context) {
    (context as? Activity)?.finish()
}
