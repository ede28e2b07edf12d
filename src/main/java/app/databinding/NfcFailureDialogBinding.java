/*
 * Inflates the dialog_failure_nfc layout and binds its retry and skip cards, info images, failure
 * animation and image, two error rows and six texts. inflate checks each child by ID in a fixed
 * order and throws a NullPointerException naming the first one missing, so a returned binding has
 * every child set. The root itself serves as both rootView and mainLayout. errorLayoutFirst is the
 * one non-final field: the constructor leaves it null and inflate assigns it right after
 * construction, so a binding built directly through the constructor has it null until a caller
 * sets it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;
import rentabex.verify.sdkNew.R;

public final class NfcFailureDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final CardView retryCard;

  public final CardView skipCard;

  public final ImageView infoImageFirst;

  public final ImageView infoImageSecond;

  public final LottieAnimationView nfcAnimation;

  public final ImageView scanFailureImage;

  /**
   * The constructor does not set this field. inflate fills it from R.id.lyout_error1 after
   * building the object, and because it is not final, any holder of the binding can reassign it.
   */
  public LinearLayout errorLayoutFirst;

  public final LinearLayout errorLayoutSecond;

  /**
   * When built by inflate, this is the same object as rootView.
   */
  public final LinearLayout mainLayout;

  public final AppTextView retryText;

  public final AppTextView skipText;

  public final AppTextView nfcNotCompletedText;

  public final AppTextView scanCompletedText;

  public final AppTextView scanNotCompleteDescFirst;

  public final AppTextView scanNotCompleteDescSecond;

  public NfcFailureDialogBinding(LinearLayout rootView, CardView retryCard,
      CardView skipCard, ImageView infoImageFirst,
      ImageView infoImageSecond, LottieAnimationView nfcAnimation,
      ImageView scanFailureImage, LinearLayout errorLayoutSecond,
      LinearLayout mainLayout, AppTextView retryText,
      AppTextView skipText, AppTextView nfcNotCompletedText,
      AppTextView scanCompletedText, AppTextView scanNotCompleteDescFirst,
      AppTextView scanNotCompleteDescSecond) {
    this.rootView = rootView;
    this.retryCard = retryCard;
    this.skipCard = skipCard;
    this.infoImageFirst = infoImageFirst;
    this.infoImageSecond = infoImageSecond;
    this.nfcAnimation = nfcAnimation;
    this.scanFailureImage = scanFailureImage;
    this.errorLayoutSecond = errorLayoutSecond;
    this.mainLayout = mainLayout;
    this.retryText = retryText;
    this.skipText = skipText;
    this.nfcNotCompletedText = nfcNotCompletedText;
    this.scanCompletedText = scanCompletedText;
    this.scanNotCompleteDescFirst = scanNotCompleteDescFirst;
    this.scanNotCompleteDescSecond = scanNotCompleteDescSecond;
  }

  /**
   * Passes a null parent with attach false, so the returned root stays detached until the dialog
   * takes it.
   */
  public static NfcFailureDialogBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.dialog_failure_nfc, null, false);
    int id;
    missingId: {
      id = R.id.btn_retry;
      CardView retryCard = ViewBindings.findChildViewById(root, id);
      if (retryCard == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      CardView skipCard = ViewBindings.findChildViewById(root, id);
      if (skipCard == null) {
        break missingId;
      }

      id = R.id.img_info1;
      ImageView infoImageFirst = ViewBindings.findChildViewById(root, id);
      if (infoImageFirst == null) {
        break missingId;
      }

      id = R.id.img_info2;
      ImageView infoImageSecond = ViewBindings.findChildViewById(root, id);
      if (infoImageSecond == null) {
        break missingId;
      }

      id = R.id.img_nfc_failed;
      LottieAnimationView nfcAnimation = ViewBindings.findChildViewById(root, id);
      if (nfcAnimation == null) {
        break missingId;
      }

      id = R.id.img_scan_failure;
      ImageView scanFailureImage = ViewBindings.findChildViewById(root, id);
      if (scanFailureImage == null) {
        break missingId;
      }

      id = R.id.lyout_error1;
      LinearLayout errorLayoutFirst = ViewBindings.findChildViewById(root, id);
      if (errorLayoutFirst == null) {
        break missingId;
      }

      id = R.id.lyout_error2;
      LinearLayout errorLayoutSecond = ViewBindings.findChildViewById(root, id);
      if (errorLayoutSecond == null) {
        break missingId;
      }

      // The root needs no lookup because it is the view itself. The cast requires the layout root
      // to be a LinearLayout, and the result is passed twice, as rootView and as mainLayout.
      LinearLayout mainLayout = (LinearLayout) root;

      id = R.id.txt_btn_retry;
      AppTextView retryText = ViewBindings.findChildViewById(root, id);
      if (retryText == null) {
        break missingId;
      }

      id = R.id.txt_btn_skip;
      AppTextView skipText = ViewBindings.findChildViewById(root, id);
      if (skipText == null) {
        break missingId;
      }

      id = R.id.txt_nfc_not_completed;
      AppTextView nfcNotCompletedText = ViewBindings.findChildViewById(root, id);
      if (nfcNotCompletedText == null) {
        break missingId;
      }

      id = R.id.txt_scan_completed;
      AppTextView scanCompletedText = ViewBindings.findChildViewById(root, id);
      if (scanCompletedText == null) {
        break missingId;
      }

      id = R.id.txt_scan_not_complete_desc1;
      AppTextView scanNotCompleteDescFirst = ViewBindings.findChildViewById(root, id);
      if (scanNotCompleteDescFirst == null) {
        break missingId;
      }

      id = R.id.txt_scan_not_complete_desc2;
      AppTextView scanNotCompleteDescSecond = ViewBindings.findChildViewById(root, id);
      if (scanNotCompleteDescSecond == null) {
        break missingId;
      }

      // errorLayoutFirst is not among the constructor parameters, which is why it is assigned on
      // the next line before the binding is returned.
      NfcFailureDialogBinding binding = new NfcFailureDialogBinding(mainLayout, retryCard, skipCard, infoImageFirst,
          infoImageSecond, nfcAnimation, scanFailureImage, errorLayoutSecond, mainLayout,
          retryText, skipText, nfcNotCompletedText, scanCompletedText, scanNotCompleteDescFirst,
          scanNotCompleteDescSecond);
      binding.errorLayoutFirst = errorLayoutFirst;
      return binding;
    }
    // Reached only through a break, with id naming the lookup that returned null. Example: a
    // layout without R.id.img_info2 gets past the btn_retry, btn_skip and img_info1 lookups and
    // then throws with img_info2's resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRootLayout() {
    // Same view as getRoot, typed as LinearLayout.
    return rootView;
  }

  /** The second information row: the layout the description and buttons sit in. */
  public LinearLayout getInfoLayoutSecond() {
    // Returns errorLayoutSecond, bound from R.id.lyout_error2.
    return errorLayoutSecond;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
