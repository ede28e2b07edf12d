package app.liveness;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import rentabex.verify.sdk.utils.SdkConfig;
import rentabex.verify.sdkNew.R;

public final class StartScanningBackIcon implements Function2 {
    public static final StartScanningBackIcon INSTANCE = new StartScanningBackIcon();

    @Override
    public final Object invoke(Object $this$composed, Object it) {
        Composer composer = (Composer) $this$composed;
        // Flags with low bits equal to 2 mean no inputs changed, so a skipping composer jumps past
        // this group.
        if ((((Number) it).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Key -614726185 ties this trace to StartScanningLambdas.lambda1.
                ComposerKt.traceEventStart(-614726185, ((Number) it).intValue(), -1, "rentabex.verify.sdk.ui.ComposableSingletons$StartScanningKt.lambda-1.<anonymous> (StartScanning.kt:101)");
            }

            // The tint is the primary color from the SDK theme, read at composition time.
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.back, composer, 0), "Back Arrow", null, SdkConfig.INSTANCE.getSdkAppTheme().getPrimaryColor_0d7_KjU(), composer, 48, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        return Unit.INSTANCE;
    }
}
