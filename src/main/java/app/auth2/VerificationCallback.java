/*
 * Single-method callback through which a DocumentVerification result is handed to an implementer.
 */
package app.auth2;

import rentabex.verify.sdk.model.DocumentVerification;

public interface VerificationCallback {
    void onDocumentVerified(DocumentVerification documentVerification);
}
