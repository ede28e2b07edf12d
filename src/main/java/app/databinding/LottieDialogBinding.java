/*
 * Has no inflate or bind factory, so the caller must find the views itself and pass them to the
 * constructor; getRoot returns the LinearLayout it was given.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Binding for the no-internet dialog: its retry card, failure animation and texts.
 */
public final class LottieDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final CardView btnRetry;

  public final LottieAnimationView imgScanFailure;

  public final AppTextView txtBtnRetry;

  public final AppTextView txtScanCompleted;

  /**
   * Arguments map to fields by position under new names: cardView becomes btnRetry, titleText
   * becomes txtBtnRetry and messageText becomes txtScanCompleted, so the retry label must come
   * before the message.
   */
  public LottieDialogBinding(LinearLayout rootView, CardView cardView,
      LottieAnimationView lottieAnimationView, LinearLayout contentLayout,
      AppTextView titleText, AppTextView messageText) {
    this.rootView = rootView;
    this.btnRetry = cardView;
    this.imgScanFailure = lottieAnimationView;
    this.txtBtnRetry = titleText;
    this.txtScanCompleted = messageText;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
