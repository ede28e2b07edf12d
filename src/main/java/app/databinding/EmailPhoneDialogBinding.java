/*
 * Inflates the email/phone confirmation dialog layout and holds typed references to its two button
 * texts, card, header and subtitle, with the inflated LinearLayout as root. inflate looks each
 * required child up by ID in a fixed order. At the first child it cannot find, it leaves the
 * labelled block and throws a NullPointerException naming that ID. A caller therefore gets either
 * a binding with every field set or an exception. getRootLayout and getRoot return the same root
 * view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rentabex.verify.sdk.ui.theme.AppTextView;
import rentabex.verify.sdkNew.R;

public final class EmailPhoneDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final AppTextView confirmButtonText;

  public final AppTextView cancelButtonText;

  public final CardView cardView;

  public final AppTextView headerText;

  public final AppTextView subtitleText;

  public EmailPhoneDialogBinding(LinearLayout rootView,
      AppTextView confirmButtonText, AppTextView cancelButtonText,
      CardView cardView, AppTextView headerText,
      AppTextView subtitleText) {
    this.rootView = rootView;
    this.confirmButtonText = confirmButtonText;
    this.cancelButtonText = cancelButtonText;
    this.cardView = cardView;
    this.headerText = headerText;
    this.subtitleText = subtitleText;
  }

  /**
   * Inflates with a null parent and attachToParent false, so the root comes back detached and the
   * caller must put it into a dialog or window. Example: if R.id.dialog_header is absent, the
   * first three lookups succeed, id holds dialog_header when the block breaks, and the exception
   * message ends with that ID's resource name.
   */
  public static EmailPhoneDialogBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.dialog_email_phone_confirmation, null, false);
    int id;
    missingId: {
      id = R.id.btn_no;
      AppTextView confirmButtonText = ViewBindings.findChildViewById(root, id);
      if (confirmButtonText == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      AppTextView cancelButtonText = ViewBindings.findChildViewById(root, id);
      if (cancelButtonText == null) {
        break missingId;
      }

      id = R.id.card_confirmation;
      CardView cardView = ViewBindings.findChildViewById(root, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      AppTextView headerText = ViewBindings.findChildViewById(root, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.dialog_subtitle;
      AppTextView subtitleText = ViewBindings.findChildViewById(root, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Must be present in the layout, but is not kept as a field
      id = R.id.main_layouyt;
      LinearLayout mainLayouyt = ViewBindings.findChildViewById(root, id);
      if (mainLayouyt == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level view is a LinearLayout; any other root type fails
      // here with a ClassCastException.
      return new EmailPhoneDialogBinding((LinearLayout) root, confirmButtonText, cancelButtonText,
          cardView, headerText, subtitleText);
    }
    // id still holds the last ID tried, which is the one that failed, because each step assigns it
    // before its lookup.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRootLayout() {
    // Same view as getRoot, typed as LinearLayout so callers need no cast.
    return rootView;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
