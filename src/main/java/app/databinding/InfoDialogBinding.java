/*
 * Inflates the activity_waiting_for_nfc layout and gathers its views into one object rooted at a
 * RelativeLayout, including three nested bindings for the loader, header and step indicator.
 * inflate resolves plain views with findViewById and passes each result straight to the
 * constructor, so a missing plain view becomes a null field rather than an exception.
 * HeaderBinding.bind and StepIndicatorBinding.bind still throw if their own children are missing.
 * The getters re-expose some fields under the names the screen stylers use.
 */
package app.databinding;

import rentabex.verify.sdkNew.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

public final class InfoDialogBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final ImageView iconImage;

  public final CardView cardView;

  public final CustomLoaderBinding toolbar;

  public final LottieAnimationView animationView;

  public final HeaderBinding header;

  public final RelativeLayout containerLayout;

  public final StepIndicatorBinding stepIndicator;

  public final ImageView imageView;

  public final AppTextView titleText;

  public final AppTextView subtitleText;

  public final AppTextView actionText;

  public InfoDialogBinding(RelativeLayout rootView, ImageView iconImage,
      CardView cardView, CustomLoaderBinding toolbar,
      LottieAnimationView animationView, HeaderBinding header,
      RelativeLayout containerLayout, StepIndicatorBinding stepIndicator,
      ImageView imageView, AppTextView titleText,
      AppTextView subtitleText, AppTextView actionText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.cardView = cardView;
    this.toolbar = toolbar;
    this.animationView = animationView;
    this.header = header;
    this.containerLayout = containerLayout;
    this.stepIndicator = stepIndicator;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
  }

  /** The loader the NFC screen shows while it validates: the toolbar include. */
  public final CustomLoaderBinding getCustomLoader() {
    return toolbar;
  }

  public static InfoDialogBinding inflate(LayoutInflater inflater) {
    // The cast requires the layout root to be a RelativeLayout. A null parent with attach false
    // leaves the root detached until the caller shows it.
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.activity_waiting_for_nfc, null, false);
    // Arguments go in the constructor's parameter order. Reordering either side can silently swap
    // views of the same type, such as the ImageViews from img_icon and imageview.
    return new InfoDialogBinding(root, root.findViewById(R.id.img_icon), root.findViewById(R.id.card_view),
        CustomLoaderBinding.bind(root.findViewById(R.id.custom_loader)), root.findViewById(R.id.animation_view),
        HeaderBinding.bind(root.findViewById(R.id.layout_header)), root.findViewById(R.id.container_layout),
        StepIndicatorBinding.bind(root.findViewById(R.id.layout_step_main)), root.findViewById(R.id.imageview),
        root.findViewById(R.id.txt_title), root.findViewById(R.id.txt_subtitle), root.findViewById(R.id.txt_action));
  }

  // The names the screen stylers use for these views.
  public RelativeLayout getMainLayout() {
    return rootView;
  }

  public AppTextView getInstructionText() {
    // The instruction text is subtitleText, bound from R.id.txt_subtitle.
    return subtitleText;
  }

  public ImageView getLogoImage() {
    return iconImage;
  }

  public ImageView getBackArrowImage() {
    // imageView, bound from R.id.imageview.
    return imageView;
  }

  public LottieAnimationView getNfcAnimationView() {
    return animationView;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
