/*
 * Resolves DocumentVerifyViewModel for SkipNfcLiveNessActivity from that activity's Koin scope, as
 * a no-argument Kotlin function called on demand.
 */
package app.liveness;

import app.auth2.DocumentVerifyViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class SkipNfcBeanProvider implements Function0 {
    public final SkipNfcLiveNessActivity activity;

    public SkipNfcBeanProvider(SkipNfcLiveNessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The Java class literal is turned into a KClass through Reflection because Koin's get
        // takes a Kotlin class, not a Java Class.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(DocumentVerifyViewModel.class), null, null);
    }
}
