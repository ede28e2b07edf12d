/*
 * Supplies DimensionConverter for LivenessInstructionActivity by resolving it from that activity's
 * Koin scope on each invoke.
 */
package app.liveness;

import app.cardreader.DimensionConverter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.LivenessInstructionActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class LivenessInstructionKoinProvider implements Function0 {
    /**
     * The Koin scope of this stored reference is read at every invoke, and the activity stays
     * reachable for as long as the provider itself is.
     */
    public final LivenessInstructionActivity activity;

    public LivenessInstructionKoinProvider(LivenessInstructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(DimensionConverter.class), null, null);
    }
}
