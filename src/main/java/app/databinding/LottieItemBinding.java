/*
 * Inflates item_lottie and keeps its root LinearLayout, animation and text for the chip-read
 * dialog; getRootLayout and getRoot both return that root.
 */
package app.databinding;

import android.view.LayoutInflater;
import rentabex.verify.sdkNew.R;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Binding for the chip-read success dialog (item_lottie): its animation and text.
 */
public final class LottieItemBinding implements ViewBinding {
  public final LinearLayout rootView;
  public final LottieAnimationView imgScanComplete;
  public final AppTextView txtScanCompleted;

  public LottieItemBinding(LinearLayout rootView,
      LottieAnimationView lottieAnimationView, LinearLayout contentLayout,
      AppTextView titleText) {
    this.rootView = rootView;
    this.imgScanComplete = lottieAnimationView;
    this.txtScanCompleted = titleText;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static LottieItemBinding inflate(LayoutInflater inflater) {
    // Casts the inflated root to LinearLayout. Children are fetched with findViewById, so a
    // missing ID leaves its field null instead of throwing.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_lottie, null, false);
    // The fourth argument, txt_scan_completed, arrives as titleText and is stored in
    // txtScanCompleted.
    return new LottieItemBinding(root, root.findViewById(R.id.img_scan_complete), root.findViewById(R.id.content),
        root.findViewById(R.id.txt_scan_completed));
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
