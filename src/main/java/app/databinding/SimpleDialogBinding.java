/*
 * Wraps a dialog's root LinearLayout as a ViewBinding. The constructor keeps only that root and
 * getRoot returns it, so callers find any child views from the root themselves.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import rentabex.verify.sdk.ui.theme.AppTextView;

public final class SimpleDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public SimpleDialogBinding(LinearLayout rootView, AppTextView titleText,
      AppTextView messageText, CardView cardView,
      AppTextView progressDescriptionText, AppTextView messageText1) {
    this.rootView = rootView;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
