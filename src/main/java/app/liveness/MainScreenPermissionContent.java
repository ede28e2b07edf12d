package app.liveness;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import rentabex.verify.sdk.ui.MainScreen;

/**
 * This is the content passed into checkNfcAndNavigate once permissions are granted; it draws the
 * app navigation.
 */
public final class MainScreenPermissionContent implements Function2 {
    public final MainScreen screen;

    public MainScreenPermissionContent(MainScreen mainScreen) {
        this.screen = mainScreen;
    }

    @Override
    public final Object invoke(Object $this$composed, Object it) {
        Composer composer = (Composer) $this$composed;
        // When the low two bits equal 2 and the composer permits it, recomposition is skipped
        // because nothing changed.
        if ((((Number) it).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Key 2034794647 must match the rememberComposableLambda key used in
                // PermissionResultHandler.
                ComposerKt.traceEventStart(2034794647, ((Number) it).intValue(), -1, "rentabex.verify.sdk.ui.MainScreen.requestAppPermissions.<no name provided>.onResult.<anonymous>.<anonymous> (MainScreen.kt:52)");
            }

            this.screen.appNavigation(composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        return Unit.INSTANCE;
    }
}
