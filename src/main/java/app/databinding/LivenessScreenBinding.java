package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import rentabex.mv.liveness.CoverViews;
import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Typed view holder for the liveness screen; all fields are final and are set only by the
 * constructor.
 */
public final class LivenessScreenBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final BlurTarget blurTarget;

  public final CardView cardFirst;

  public final CardView cardSecond;

  public final CardView cardThird;

  public final LinearLayout layoutFirst;

  /**
   * Custom CoverViews from the liveness package, held as given.
   */
  public final CoverViews coverViews;

  public final ImageView imageFirst;

  public final LottieAnimationView animationFirst;

  public final ImageView imageSecond;

  public final ImageView imageThird;

  public final BlurView blurView;

  public final ImageView imageFourth;

  /**
   * Header and step indicator are nested bindings for included layouts, not plain views.
   */
  public final HeaderBinding header;

  public final StepIndicatorBinding stepIndicator;

  public final LottieAnimationView animationSecond;

  public final LinearLayout layoutSecond;

  public final FrameLayout frameLayout;

  public final LinearLayout layoutThird;

  public final LinearLayout layoutFourth;

  public final LinearLayout layoutFifth;

  public final LinearLayout layoutSixth;

  /**
   * CameraX PreviewView on this screen; unlike the scan screen, it has no SurfaceView.
   */
  public final PreviewView cameraPreview;

  public final AppTextView textFirst;

  public final AppTextView textSecond;

  public final AppTextView textThird;

  public final AppTextView textFourth;

  public final AppTextView textFifth;

  public final AppTextView textSixth;

  public final AppTextView textSeventh;

  public final AppTextView textEighth;

  public final AppTextView textNinth;

  public final AppTextView textTenth;

  public final AppTextView textEleventh;

  /**
   * Stores every argument as passed, with no null checks. Many parameters share a type, so a wrong
   * argument order still compiles and binds the wrong view.
   */
  public LivenessScreenBinding(RelativeLayout rootView, BlurTarget blurTarget,
      CardView cardFirst, CardView cardSecond, CardView cardThird,
      LinearLayout layoutFirst, CoverViews coverViews,
      ImageView imageFirst, LottieAnimationView animationFirst,
      ImageView imageSecond, ImageView imageThird, BlurView blurView,
      ImageView imageFourth, HeaderBinding header,
      StepIndicatorBinding stepIndicator, LottieAnimationView animationSecond,
      LinearLayout layoutSecond, FrameLayout frameLayout,
      LinearLayout layoutThird, LinearLayout layoutFourth,
      LinearLayout layoutFifth, LinearLayout layoutSixth,
      PreviewView cameraPreview, AppTextView textFirst,
      AppTextView textSecond, AppTextView textThird,
      AppTextView textFourth, AppTextView textFifth,
      AppTextView textSixth, AppTextView textSeventh,
      AppTextView textEighth, AppTextView textNinth,
      AppTextView textTenth, AppTextView textEleventh) {
    this.rootView = rootView;
    this.blurTarget = blurTarget;
    this.cardFirst = cardFirst;
    this.cardSecond = cardSecond;
    this.cardThird = cardThird;
    this.layoutFirst = layoutFirst;
    this.coverViews = coverViews;
    this.imageFirst = imageFirst;
    this.animationFirst = animationFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.blurView = blurView;
    this.imageFourth = imageFourth;
    this.header = header;
    this.stepIndicator = stepIndicator;
    this.animationSecond = animationSecond;
    this.layoutSecond = layoutSecond;
    this.frameLayout = frameLayout;
    this.layoutThird = layoutThird;
    this.layoutFourth = layoutFourth;
    this.layoutFifth = layoutFifth;
    this.layoutSixth = layoutSixth;
    this.cameraPreview = cameraPreview;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.textFifth = textFifth;
    this.textSixth = textSixth;
    this.textSeventh = textSeventh;
    this.textEighth = textEighth;
    this.textNinth = textNinth;
    this.textTenth = textTenth;
    this.textEleventh = textEleventh;
  }

  /**
   * Returns the top-level RelativeLayout to attach to the window.
   */
  @Override
  public final View getRoot() {
    return rootView;
  }
}
