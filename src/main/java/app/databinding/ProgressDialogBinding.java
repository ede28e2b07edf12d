/*
 * inflate looks up each child of dialog_progress with findViewById and hands the results straight
 * to the constructor, so a missing ID leaves its field null instead of throwing. getRootLayout and
 * getRoot return the same LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import rentabex.verify.sdkNew.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Binding for the chip-reading progress dialog (dialog_progress): its bar, texts and cancel card.
 */
public final class ProgressDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LinearLayout contentLayout;

  public final CardView btnCancel;

  public final ProgressBar progressBar;

  public final AppTextView txtBtnCancel;

  public final AppTextView txtDialogDesc;

  public final AppTextView txtDialogPercentage;

  public final AppTextView txtScanning;

  /**
   * Parameters are matched by position and stored under new names. inflate passes btn_cancel,
   * content, progress_bar, txt_btn_cancel, txt_dialog_desc, txt_dialog_percentage and txt_scanning
   * in that order, which puts each view in the field named after its ID.
   */
  public ProgressDialogBinding(LinearLayout rootView, CardView cardView,
      LinearLayout contentLayout, ProgressBar progressBar,
      AppTextView progressTitleText, AppTextView titleText,
      AppTextView progressDescriptionText, AppTextView messageText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.btnCancel = cardView;
    this.progressBar = progressBar;
    this.txtBtnCancel = progressTitleText;
    this.txtDialogDesc = titleText;
    this.txtDialogPercentage = progressDescriptionText;
    this.txtScanning = messageText;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static ProgressDialogBinding inflate(LayoutInflater inflater) {
    // The cast requires the layout root to be a LinearLayout; the root is inflated detached.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_progress, null, false);
    return new ProgressDialogBinding(root, root.findViewById(R.id.btn_cancel), root.findViewById(R.id.content),
        root.findViewById(R.id.progress_bar), root.findViewById(R.id.txt_btn_cancel),
        root.findViewById(R.id.txt_dialog_desc), root.findViewById(R.id.txt_dialog_percentage),
        root.findViewById(R.id.txt_scanning));
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
