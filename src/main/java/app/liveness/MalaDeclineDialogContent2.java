package app.liveness;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import rentabex.verify.sdk.utils.SdkConfig;

/**
 * Wraps the decline dialog content in a rounded surface sized from the given width.
 */
public final class MalaDeclineDialogContent2 implements Function2 {
    public final float width;
    public final FragmentActivity activity;
    public final Function2 content;
    public final Function0 onDismiss;

    public MalaDeclineDialogContent2(float width, FragmentActivity activity, Function2 function2, Function0 function0) {
        this.width = width;
        this.activity = activity;
        this.content = function2;
        this.onDismiss = function0;
    }

    @Override
    public final Object invoke(Object $this$composed, Object it) {
        Composer composer = (Composer) $this$composed;
        if ((((Number) it).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(147650816, ((Number) it).intValue(), -1, "rentabex.verify.sdk.ui.MalaDeclineDialog.<anonymous> (MalaConsentScreen.kt:322)");
            }

            // The surface is 90% of width, so a width of 400 gives a 360 dp surface; corners are
            // 16 dp and the background uses the SDK theme color. The inner lambda key -1402513147
            // must match the key MalaDeclineDialogContent traces.
            SurfaceKt.Surface_T9BRK9s(SizeKt.width_3ABfNKs(Modifier.Companion, Dp.constructor_impl(this.width * 0.9F)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16)), SdkConfig.INSTANCE.getSdkAppTheme().getBackgroundColor_0d7_KjU(), 0L, 0.0F, 0.0F, null, ComposableLambdaKt.rememberComposableLambda(-1402513147, true, new MalaDeclineDialogContent(this.activity, this.content, this.onDismiss), composer, 54), composer, 12582912, 120);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        return Unit.INSTANCE;
    }
}
