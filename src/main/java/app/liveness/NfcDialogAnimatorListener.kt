/*
 * When a dialog's animation ends, tears down the NFC read (the dialog, the tag, and the error and
 * progress dialogs) and passes the read face image to NfcActivity.onScanDocumentResult.
 */
package app.liveness

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog

import app.nfc.passport.ScanSession
import app.nfc.passport.ScanState

import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R

internal class NfcDialogAnimatorListener(
    private val dialog: Dialog,
    private val owner: NfcActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        dialog.dismiss()
        TagProvider.closeTag()

        owner.dismissErrorDialog()
        owner.dismissProgressDialog()

        // documentType must hold a value or the !! throws. A type equal to the e_passport string,
        // ignoring case, takes the face from the passport data, which may be null; any other type
        // uses the ID-card face.
        if (owner.scanViewModelLazy.value.homeViewModel.documentType.value!!.equals(
                owner.getString(R.string.e_passport),
                ignoreCase = true
            )
        ) {
            NfcActivity.onScanDocumentResult(
                owner,
                ScanState.current.snapshot.passportData?.face
            )
        } else {
            NfcActivity.onScanDocumentResult(
                owner,
                ScanSession.getInstance().idCardFace
            )
        }
    }
}
