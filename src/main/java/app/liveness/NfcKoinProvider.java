/*
 * Gives NfcActivity on-demand access to DimensionConverter, fetched from the activity's Koin scope
 * at every invoke.
 */
package app.liveness;

import app.cardreader.DimensionConverter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.NfcActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class NfcKoinProvider implements Function0 {
    public final NfcActivity activity;

    public NfcKoinProvider(NfcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Returns whatever instance the Koin definition yields; that definition, not this code,
        // decides whether calls reuse one instance or create new ones.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(DimensionConverter.class), null, null);
    }
}
