/*
 * Holds the scan screen's views: camera preview and overlay surface, blur target and blur view,
 * two cards, ten images, two Lottie animations, nine linear layouts, two relative containers,
 * twelve texts, and nested loader, header and step-indicator bindings. There is no inflate or bind
 * factory, so whoever builds it must pass all forty-five arguments in constructor order. The
 * getters give the scan activity and controller their own names, and several names return the same
 * field. For example, getTopGuide, getTopContainer and getLayoutParentHeader all give layoutFirst,
 * and three getters give animationSecond, so a change made through any alias affects one view.
 */
package app.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import rentabex.verify.sdk.ui.theme.AppTextView;

public final class ScanScreenBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final BlurTarget blurTarget;

  public final CardView cardMain;

  public final CardView cardSecondary;

  /**
   * This class has no getter for the nested loader binding, so callers use this field directly.
   */
  public final CustomLoaderBinding toolbar;

  public final ImageView imageFirst;

  public final ImageView imageSecond;

  public final ImageView imageThird;

  public final ImageView imageFourth;

  public final ImageView imageFifth;

  public final ImageView imageSixth;

  public final LottieAnimationView animationFirst;

  public final ImageView imageSeventh;

  public final BlurView blurView;

  public final ImageView imageEighth;

  public final HeaderBinding header;

  public final LinearLayout layoutFirst;

  public final StepIndicatorBinding stepIndicator;

  public final LottieAnimationView animationSecond;

  public final LinearLayout layoutSecond;

  public final LinearLayout layoutThird;

  public final LinearLayout layoutFourth;

  public final LinearLayout layoutFifth;

  public final LinearLayout layoutSixth;

  public final LinearLayout layoutSeventh;

  public final RelativeLayout containerLayout;

  public final LinearLayout layoutEighth;

  public final RelativeLayout containerSecond;

  public final SurfaceView cameraSurface;

  public final PreviewView cameraPreview;

  public final LinearLayout layoutNinth;

  public final AppTextView textFirst;

  public final AppTextView textSecond;

  public final ImageView imageNinth;

  public final ImageView imageTenth;

  public final AppTextView textThird;

  public final AppTextView textFourth;

  public final AppTextView textFifth;

  public final AppTextView textSixth;

  public final AppTextView textSeventh;

  public final AppTextView textEighth;

  public final AppTextView textNinth;

  public final AppTextView textTenth;

  public final AppTextView textEleventh;

  public final AppTextView textTwelfth;

  /**
   * Every argument is stored exactly as given, with no checks, so a null passed here only surfaces
   * when a caller dereferences that field or its getter.
   */
  public ScanScreenBinding(RelativeLayout rootView, BlurTarget blurTarget,
      CardView cardMain, CardView cardSecondary, CustomLoaderBinding toolbar,
      ImageView imageFirst, ImageView imageSecond, ImageView imageThird,
      ImageView imageFourth, ImageView imageFifth, ImageView imageSixth,
      LottieAnimationView animationFirst, ImageView imageSeventh,
      BlurView blurView, ImageView imageEighth, HeaderBinding header,
      LinearLayout layoutFirst, StepIndicatorBinding stepIndicator,
      LottieAnimationView animationSecond, LinearLayout layoutSecond,
      LinearLayout layoutThird, LinearLayout layoutFourth,
      LinearLayout layoutFifth, LinearLayout layoutSixth,
      LinearLayout layoutSeventh, RelativeLayout containerLayout,
      LinearLayout layoutEighth, RelativeLayout containerSecond,
      SurfaceView cameraSurface, PreviewView cameraPreview,
      LinearLayout layoutNinth, AppTextView textFirst,
      AppTextView textSecond, ImageView imageNinth, ImageView imageTenth,
      AppTextView textThird, AppTextView textFourth,
      AppTextView textFifth, AppTextView textSixth,
      AppTextView textSeventh, AppTextView textEighth,
      AppTextView textNinth, AppTextView textTenth,
      AppTextView textEleventh, AppTextView textTwelfth) {
    this.rootView = rootView;
    this.blurTarget = blurTarget;
    this.cardMain = cardMain;
    this.cardSecondary = cardSecondary;
    this.toolbar = toolbar;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.imageFifth = imageFifth;
    this.imageSixth = imageSixth;
    this.animationFirst = animationFirst;
    this.imageSeventh = imageSeventh;
    this.blurView = blurView;
    this.imageEighth = imageEighth;
    this.header = header;
    this.layoutFirst = layoutFirst;
    this.stepIndicator = stepIndicator;
    this.animationSecond = animationSecond;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.layoutFourth = layoutFourth;
    this.layoutFifth = layoutFifth;
    this.layoutSixth = layoutSixth;
    this.layoutSeventh = layoutSeventh;
    this.containerLayout = containerLayout;
    this.layoutEighth = layoutEighth;
    this.containerSecond = containerSecond;
    this.cameraSurface = cameraSurface;
    this.cameraPreview = cameraPreview;
    this.layoutNinth = layoutNinth;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
    this.imageNinth = imageNinth;
    this.imageTenth = imageTenth;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.textFifth = textFifth;
    this.textSixth = textSixth;
    this.textSeventh = textSeventh;
    this.textEighth = textEighth;
    this.textNinth = textNinth;
    this.textTenth = textTenth;
    this.textEleventh = textEleventh;
    this.textTwelfth = textTwelfth;
  }

  /**
   * Returns the top-level RelativeLayout; this is the view to hand to setContentView or a dialog.
   */
  // The names the scan activity and controller use for these views.
  public LinearLayout getLayoutParentHeader() {
    // getTopGuide and getTopContainer return this same layoutFirst.
    return layoutFirst;
  }

  public SurfaceView getOverlay() {
    // getOverlaySurface returns the same SurfaceView.
    return cameraSurface;
  }

  public RelativeLayout getLytTransparent() {
    return containerSecond;
  }

  public AppTextView getTxtGlare() {
    return textSeventh;
  }

  public LinearLayout getLytBottom() {
    return layoutFourth;
  }

  public LinearLayout getScan() {
    return layoutNinth;
  }

  public LinearLayout getLyoutScanComplete() {
    return layoutSecond;
  }

  public LinearLayout getLyoutScanFail() {
    return layoutThird;
  }

  public LottieAnimationView getLottieAnimationView() {
    // getAnimationScan and getCaptureAnimation also return animationSecond.
    return animationSecond;
  }

  public AppTextView getStatusTxt() {
    // Returns textFirst, while the similarly named getStatusText returns textTwelfth, so the two
    // names reach different views.
    return textFirst;
  }

  public AppTextView getStatusTxtInstruction() {
    return textSecond;
  }

  public ImageView getImgOcrFaceArea() {
    // getIdCardHint returns the same imageSixth.
    return imageSixth;
  }

  public ImageView getImgBackcrdScan() {
    // getCardFlipView returns the same imageFirst.
    return imageFirst;
  }

  public AppTextView getTxtBottom() {
    return textThird;
  }

  public SurfaceView getOverlaySurface() {
    return cameraSurface;
  }

  public PreviewView getPreviewView() {
    return cameraPreview;
  }

  public AppTextView getTextScanError() {
    return textTenth;
  }

  public AppTextView getTextRetry() {
    // getRetryButton returns this same textEighth, while getRetryContainer returns cardMain.
    return textEighth;
  }

  public AppTextView getRetryButton() {
    return textEighth;
  }

  public CardView getRetryContainer() {
    return cardMain;
  }

  public ImageView getIdCardHint() {
    return imageSixth;
  }

  public LottieAnimationView getAnimationScan() {
    return animationSecond;
  }

  public LottieAnimationView getCaptureAnimation() {
    return animationSecond;
  }

  public ImageView getLastFrameImageView() {
    // Returns imageEighth; the blur layer over the last frame is the separate blurView from
    // getLastFrameBlurView.
    return imageEighth;
  }

  public BlurView getLastFrameBlurView() {
    return blurView;
  }

  public AppTextView getStatusText() {
    return textTwelfth;
  }

  public ImageView getCardFlipView() {
    return imageFirst;
  }

  public StepIndicatorBinding getSteps() {
    // Returns the nested step-indicator binding, whose own getters reach the step icons and
    // dividers.
    return stepIndicator;
  }

  public LinearLayout getLayoutStatus() {
    return layoutEighth;
  }

  public LinearLayout getTopGuide() {
    return layoutFirst;
  }

  public LinearLayout getTopContainer() {
    return layoutFirst;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
