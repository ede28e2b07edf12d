/*
 * Packages the ScanDocumentViewModel lookup for NfcActivity as a Kotlin Function0 that any code
 * taking a no-argument function can call.
 */
package app.liveness;

import app.auth2.ScanDocumentViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.NfcActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

/**
 * Resolves ScanDocumentViewModel from the NFC activity's Koin scope each time it is invoked.
 */
public final class NfcViewModelProvider implements Function0 {
    public final NfcActivity activity;

    public NfcViewModelProvider(NfcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The result is typed Object, so the caller must cast it, and a missing definition makes
        // Koin's get throw at this call.
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(ScanDocumentViewModel.class), null, null);
    }
}
