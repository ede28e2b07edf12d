/*
 * Resolves OcrViewModel from the Koin scope of the held CameraXLiveActivity whenever it is
 * invoked, acting as a no-argument Kotlin function.
 */
package app.liveness;

import app.auth2.OcrViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.CameraXLiveActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class CameraXViewModelProvider implements Function0 {
    public final CameraXLiveActivity activity;

    public CameraXViewModelProvider(CameraXLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Nothing is cached here, so each call repeats the lookup; the null qualifier and null
        // parameters request the plain OcrViewModel definition.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(OcrViewModel.class), null, null);
    }
}
