package app.liveness;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import rentabex.verify.sdk.utils.SdkConfig;
import rentabex.verify.sdkNew.R;

public final class BackArrowIconLambda implements Function2 {
    public static final BackArrowIconLambda INSTANCE = new BackArrowIconLambda();

    @Override
    public final Object invoke(Object $this$composed, Object it) {
        Composer composer = (Composer) $this$composed;
        // Bits 0-1 of the changed flags equal to 2 mean no inputs changed, so recomposition may be
        // skipped when the composer allows it.
        if ((((Number) it).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // The key -785369106 must match the one used in ComposableLambdas1.backArrowLambda
                // so traces line up with that lambda.
                ComposerKt.traceEventStart(-785369106, ((Number) it).intValue(), -1, "rentabex.verify.sdk.ui.ComposableSingletons$InstructionScreenKt.lambda-1.<anonymous> (InstructionScreen.kt:88)");
            }

            // The tint is read from the SDK theme at composition time, so a theme change shows on
            // the next recomposition.
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.back, composer, 0), "Back Arrow", null, SdkConfig.INSTANCE.getSdkAppTheme().getPrimaryColor_0d7_KjU(), composer, 48, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        return Unit.INSTANCE;
    }
}
