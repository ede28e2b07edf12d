package app.liveness;

import android.widget.Toast;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import rentabex.verify.sdk.ui.MainScreen;

/**
 * Renders the outcome of a permission request: navigation when every permission is granted,
 * otherwise a denial screen and a toast.
 */
public final class PermissionResultHandler implements Function2 {
    public final boolean granted;
    public final MainScreen screen;
    public final List permissions;

    public PermissionResultHandler(boolean allGranted, MainScreen mainScreen, List list) {
        this.granted = allGranted;
        this.screen = mainScreen;
        this.permissions = list;
    }

    public final void renderPermissionResult(Composer composer, int it) {
        if ((it & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(603201099, it, -1, "rentabex.verify.sdk.ui.MainScreen.requestAppPermissions.<no name provided>.onResult.<anonymous> (MainScreen.kt:50)");
            }

            if (this.granted) {
                // The two branches use distinct replace-group keys so Compose does not mix their
                // slot state when granted flips.
                composer.startReplaceGroup(594048821);
                // Key 2034794647 and its flags must stay in step with
                // MainScreenPermissionContent's trace key.
                this.screen.checkNfcAndNavigate(this.screen, ComposableLambdaKt.rememberComposableLambda(2034794647, true, new MainScreenPermissionContent(this.screen), composer, 54), composer, 48);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(594242602);
                this.screen.permissionDeniedScreen(composer, 0);
                // The toast is raised from composition, so it shows again on every recomposition
                // of this branch; 1 is the long duration.
                Toast.makeText(this.screen, "These permissions are denied: " + this.permissions, 1).show();
                composer.endReplaceGroup();
            }

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

    }

    @Override
    public final Object invoke(Object $this$composed, Object it) {
        this.renderPermissionResult((Composer) $this$composed, ((Number) it).intValue());
        return Unit.INSTANCE;
    }
}
