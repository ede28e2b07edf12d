/*
 * Inflates the activity_liveness layout and holds every view the liveness screen drives: camera
 * preview, blur target and blur view, cover views, three cards, Lottie animations, overlay layouts
 * and eleven AppTextViews, plus nested header and step-indicator bindings. inflate is the only
 * factory, and it fills the fields by position from findViewById, so a missing plain view is left
 * null. The two nested bind calls, by contrast, throw on a missing child. The getters map the
 * numbered field names to the names the screen styler uses, while views such as blurTarget,
 * coverViews and cameraPreview are reachable only through their public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import rentabex.verify.sdkNew.R;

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

public final class LivenessScreenBinding implements ViewBinding {
  public final RelativeLayout rootView;

  /**
   * Bound from R.id.blurTarget; no getter exposes it.
   */
  public final BlurTarget blurTarget;

  public final CardView cardFirst;

  public final CardView cardSecond;

  public final CardView cardThird;

  public final LinearLayout layoutFirst;

  /**
   * Bound from R.id.cover_views and typed as CoverViews, so the layout must declare that class at
   * that ID or the implicit cast in inflate fails.
   */
  public final CoverViews coverViews;

  public final ImageView imageFirst;

  public final LottieAnimationView animationFirst;

  public final ImageView imageSecond;

  /**
   * imageThird and imageFourth come from R.id.img_extra1 and R.id.img_extra2; neither has a
   * getter.
   */
  public final ImageView imageThird;

  /**
   * Bound from R.id.lastFrameBlurView.
   */
  public final BlurView blurView;

  public final ImageView imageFourth;

  public final HeaderBinding header;

  public final StepIndicatorBinding stepIndicator;

  /**
   * Bound from R.id.animation_scan, while animationFirst comes from R.id.animation_completed.
   */
  public final LottieAnimationView animationSecond;

  /**
   * layoutSecond is R.id.layout_status and layoutFifth is R.id.layout_completed; the styler
   * getters return neither of them.
   */
  public final LinearLayout layoutSecond;

  public final FrameLayout frameLayout;

  public final LinearLayout layoutThird;

  public final LinearLayout layoutFourth;

  public final LinearLayout layoutFifth;

  public final LinearLayout layoutSixth;

  /**
   * Bound from R.id.previewView, a CameraX PreviewView; no getter returns it.
   */
  public final PreviewView cameraPreview;

  /**
   * The eleven text fields follow the ID order txt_title, txt_subtitle, txt_instruction_title,
   * txt_instruction_message, txt_hint, txt_completed_title, txt_completed_message,
   * txt_status_title, txt_status_message, txt_footer, txt_action, and the getters below follow the
   * same order by name.
   */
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

  // The names the screen styler uses for these views.
  public AppTextView getTitleText() {
    return textFirst;
  }

  public AppTextView getSubtitleText() {
    return textSecond;
  }

  public AppTextView getInstructionTitleText() {
    return textThird;
  }

  public AppTextView getInstructionMessageText() {
    return textFourth;
  }

  public AppTextView getHintText() {
    return textFifth;
  }

  public AppTextView getCompletedTitleText() {
    return textSixth;
  }

  public AppTextView getCompletedMessageText() {
    return textSeventh;
  }

  public AppTextView getStatusTitleText() {
    return textEighth;
  }

  public AppTextView getStatusMessageText() {
    return textNinth;
  }

  public AppTextView getFooterText() {
    return textTenth;
  }

  public AppTextView getActionButtonText() {
    return textEleventh;
  }

  public CardView getInstructionCard() {
    return cardFirst;
  }

  public CardView getActionCard() {
    return cardSecond;
  }

  public CardView getHintCard() {
    return cardThird;
  }

  public ImageView getRecordButton() {
    return imageFirst;
  }

  public ImageView getStatusImage() {
    return imageSecond;
  }

  public LottieAnimationView getCompletedAnimation() {
    return animationFirst;
  }

  public LinearLayout getTopOverlay() {
    // Returns layoutFirst, bound from R.id.layout_top.
    return layoutFirst;
  }

  public LinearLayout getBottomOverlay() {
    return layoutThird;
  }

  public LinearLayout getPreviewOverlay() {
    // Returns layoutFourth, bound from R.id.layout_preview.
    return layoutFourth;
  }

  public LinearLayout getStatusIconLayout() {
    return layoutSixth;
  }

  public FrameLayout getFrameOverlay() {
    return frameLayout;
  }

  /**
   * Each findViewById result reaches the constructor by position, so the argument list must stay
   * in the same order as the parameters. Many neighbours share a type, as the eleven text views
   * do, so a swap still compiles and only shows up as the wrong text on screen.
   */
  public static LivenessScreenBinding inflate(LayoutInflater inflater) {
    // The root must be a RelativeLayout or the cast fails. A null parent with attach false means
    // the caller attaches the view, for example through setContentView.
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.activity_liveness, null, false);
    return new LivenessScreenBinding(root, root.findViewById(R.id.blurTarget), root.findViewById(R.id.card_instruction),
        root.findViewById(R.id.card_action), root.findViewById(R.id.card_hint), root.findViewById(R.id.layout_top),
        root.findViewById(R.id.cover_views), root.findViewById(R.id.img_record), root.findViewById(R.id.animation_completed),
        root.findViewById(R.id.img_status), root.findViewById(R.id.img_extra1), root.findViewById(R.id.lastFrameBlurView),
        root.findViewById(R.id.img_extra2), HeaderBinding.bind(root.findViewById(R.id.layout_header)),
        StepIndicatorBinding.bind(root.findViewById(R.id.layout_step_main)), root.findViewById(R.id.animation_scan),
        root.findViewById(R.id.layout_status), root.findViewById(R.id.frame_overlay), root.findViewById(R.id.layout_bottom),
        root.findViewById(R.id.layout_preview), root.findViewById(R.id.layout_completed), root.findViewById(R.id.layout_status_icon),
        root.findViewById(R.id.previewView), root.findViewById(R.id.txt_title), root.findViewById(R.id.txt_subtitle),
        root.findViewById(R.id.txt_instruction_title), root.findViewById(R.id.txt_instruction_message),
        root.findViewById(R.id.txt_hint), root.findViewById(R.id.txt_completed_title), root.findViewById(R.id.txt_completed_message),
        root.findViewById(R.id.txt_status_title), root.findViewById(R.id.txt_status_message), root.findViewById(R.id.txt_footer),
        root.findViewById(R.id.txt_action));
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
