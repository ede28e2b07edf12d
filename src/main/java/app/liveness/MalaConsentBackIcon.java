package app.liveness;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import rentabex.verify.sdk.utils.SdkConfig;
import rentabex.verify.sdkNew.R;

public final class MalaConsentBackIcon implements Function2 {
    public static final MalaConsentBackIcon INSTANCE = new MalaConsentBackIcon();

    @Override
    public final Object invoke(Object $this$composed, Object it) {
        Composer composer = (Composer) $this$composed;
        // Flags ending in binary 10 mean the inputs are unchanged; the body is skipped only if the
        // composer is also skipping.
        if ((((Number) it).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Key 885649679 pairs this trace with MalaConsentLambdas.lambda1.
                ComposerKt.traceEventStart(885649679, ((Number) it).intValue(), -1, "rentabex.verify.sdk.ui.ComposableSingletons$MalaConsentScreenKt.lambda-1.<anonymous> (MalaConsentScreen.kt:97)");
            }

            // The tint comes from the SDK theme's primary color, read during each composition.
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.back, composer, 0), "Back", null, SdkConfig.INSTANCE.getSdkAppTheme().getPrimaryColor_0d7_KjU(), composer, 48, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        return Unit.INSTANCE;
    }
}
