/*
 * Supplies DimensionConverter for SkipNfcLiveNessActivity, looking it up in the activity's Koin
 * scope each time invoke runs.
 */
package app.liveness;

import app.cardreader.DimensionConverter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class SkipNfcKoinProvider implements Function0 {
    public final SkipNfcLiveNessActivity activity;

    public SkipNfcKoinProvider(SkipNfcLiveNessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // getKoinScope reads the scope from the activity at call time, and the null qualifier and
        // null parameters select the unqualified definition.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(DimensionConverter.class), null, null);
    }
}
