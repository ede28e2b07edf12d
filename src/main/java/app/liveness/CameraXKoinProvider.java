/*
 * A no-argument Kotlin function that looks up DimensionConverter in the Koin scope of the held
 * CameraXLiveActivity each time it is invoked.
 */
package app.liveness;

import app.cardreader.DimensionConverter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.CameraXLiveActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class CameraXKoinProvider implements Function0 {
    public final CameraXLiveActivity activity;

    public CameraXKoinProvider(CameraXLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The null qualifier and null parameters pick the unqualified definition, and the lookup
        // runs at each call rather than at construction.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(DimensionConverter.class), null, null);
    }
}
