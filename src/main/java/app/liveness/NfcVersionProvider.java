package app.liveness;

import app.auth2.ScanDocumentViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import rentabex.verify.sdk.ui.NfcActivity;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

/**
 * Despite its name, this returns ScanDocumentViewModel from the activity's Koin scope.
 */
public final class NfcVersionProvider implements Function0 {
    public final NfcActivity activity;

    public NfcVersionProvider(NfcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return AndroidKoinScopeExtKt.getKoinScope(this.activity)
                .get(Reflection.getOrCreateKotlinClass(ScanDocumentViewModel.class), null, null);
    }
}
