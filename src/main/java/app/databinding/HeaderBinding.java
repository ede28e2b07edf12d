/*
 * Binds a header view that was already inflated elsewhere, such as an include inside a screen
 * layout, to typed fields for its back image, inner header layout and help text. bind checks the
 * three children in order and throws a NullPointerException naming the first missing ID. The
 * getters give the screen stylers extra names, and two pairs of them return the same view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rentabex.verify.sdk.ui.theme.AppTextView;
import rentabex.verify.sdkNew.R;

public final class HeaderBinding implements ViewBinding {
  public final LinearLayout rootView;

  /**
   * Bound from R.id.img_back; getBackButton and getBackIcon both return it.
   */
  public final ImageView backImage;

  public final LinearLayout headerLayout;

  public final AppTextView helpText;

  public HeaderBinding(LinearLayout rootView, ImageView backImage,
      LinearLayout headerLayout, AppTextView helpText) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.headerLayout = headerLayout;
    this.helpText = helpText;
  }

  /**
   * Unlike the inflate factories, this takes a view someone else inflated. The final cast requires
   * that view to be a LinearLayout.
   */
  public static HeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.img_back;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.lyt_header_main;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.txt_help;
      AppTextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      return new HeaderBinding((LinearLayout) rootView, backImage, headerLayout, helpText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  // The names the screen stylers use for these views.
  public ImageView getBackButton() {
    return backImage;
  }

  public ImageView getBackIcon() {
    // Same ImageView as getBackButton, so styling through either name changes one view.
    return backImage;
  }

  public AppTextView getTitleText() {
    return helpText;
  }

  public LinearLayout getHeaderContent() {
    return headerLayout;
  }

  public LinearLayout getToolbarLayout() {
    // Returns headerLayout, the same view as getHeaderContent.
    return headerLayout;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
