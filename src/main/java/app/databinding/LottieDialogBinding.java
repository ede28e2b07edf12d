package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Only the root is kept; the card, animation, content layout and texts are accepted and then
 * dropped.
 */
public final class LottieDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public LottieDialogBinding(LinearLayout rootView, CardView cardView,
      LottieAnimationView lottieAnimationView, LinearLayout contentLayout,
      AppTextView titleText, AppTextView messageText) {
    // Child views must be found from the root, since no field holds them.
    this.rootView = rootView;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
