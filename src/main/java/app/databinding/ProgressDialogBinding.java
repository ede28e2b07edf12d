package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Keeps only the root and the content layout; the card, progress bar and text arguments are
 * accepted but dropped.
 */
public final class ProgressDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LinearLayout contentLayout;

  /**
   * Parameter order must match the call site, since several arguments share the AppTextView type
   * and a swap would still compile.
   */
  public ProgressDialogBinding(LinearLayout rootView, CardView cardView,
      LinearLayout contentLayout, ProgressBar progressBar,
      AppTextView progressTitleText, AppTextView titleText,
      AppTextView progressDescriptionText, AppTextView messageText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
