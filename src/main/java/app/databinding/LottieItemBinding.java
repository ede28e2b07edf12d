package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Stores the root alone; the other three arguments are not kept.
 */
public final class LottieItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public LottieItemBinding(LinearLayout rootView,
      LottieAnimationView lottieAnimationView, LinearLayout contentLayout,
      AppTextView titleText) {
    this.rootView = rootView;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
