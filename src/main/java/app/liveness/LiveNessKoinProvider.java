/*
 * Supplies DimensionConverter to LiveNessActivity, asking the activity's Koin scope for the bean
 * every time invoke is called.
 */
package app.liveness;

import app.cardreader.DimensionConverter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.LiveNessActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class LiveNessKoinProvider implements Function0 {
    public final LiveNessActivity activity;

    public LiveNessKoinProvider(LiveNessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The constructor only stores the activity, so a missing definition surfaces here at
        // invoke, not when the provider is built.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(DimensionConverter.class), null, null);
    }
}
