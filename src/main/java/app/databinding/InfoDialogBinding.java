package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Typed view holder for the info dialog layout. Fields are final and set only by the constructor.
 */
public final class InfoDialogBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final ImageView iconImage;

  public final CardView cardView;

  /**
   * Included loader layout kept as a nested binding.
   */
  public final CustomLoaderBinding toolbar;

  public final LottieAnimationView animationView;

  public final HeaderBinding header;

  public final RelativeLayout containerLayout;

  public final StepIndicatorBinding stepIndicator;

  public final ImageView imageView;

  public final AppTextView titleText;

  public final AppTextView subtitleText;

  public final AppTextView actionText;

  /**
   * Stores each argument as given, with no null checks.
   */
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

  @Override
  public final View getRoot() {
    return rootView;
  }
}
