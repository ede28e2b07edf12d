/*
 * Resolves NfcDependency from the Koin scope of the held NfcActivity each time it is invoked, and
 * returns it untyped as Object.
 */
package app.liveness;

import app.auth2.NfcDependency;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.NfcActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class NfcBeanProvider implements Function0 {
    public final NfcActivity activity;

    public NfcBeanProvider(NfcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // With no qualifier and no parameters, only the default NfcDependency definition is
        // matched.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(NfcDependency.class), null, null);
    }
}
