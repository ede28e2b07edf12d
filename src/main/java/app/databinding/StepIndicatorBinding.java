/*
 * Binds a three-step progress indicator that was already inflated: three back images, three
 * foreground images, the row layout and two dividers. bind checks all nine children in order and
 * throws a NullPointerException naming the first missing ID. The screen bindings call it on their
 * layout_step_main include. The getters add many names for the same nine views, so distinct names
 * such as getStepThreeIcon, getThirdStepCircle and getNfcIcon all return backImageThird.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rentabex.verify.sdkNew.R;

public final class StepIndicatorBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final ImageView backImageFirst;

  public final ImageView backImageSecond;

  public final ImageView backImageThird;

  public final ImageView foregroundImageFirst;

  public final ImageView foregroundImageSecond;

  public final ImageView foregroundImageThird;

  public final LinearLayout stepLayout;

  /**
   * The dividers are plain Views found by R.id.view_step1_divider and R.id.view_step2_divider, so
   * any view type at those IDs is accepted.
   */
  public final View stepOneDivider;

  public final View stepTwoDivider;

  public StepIndicatorBinding(LinearLayout rootView, ImageView backImageFirst,
      ImageView backImageSecond, ImageView backImageThird,
      ImageView foregroundImageFirst, ImageView foregroundImageSecond,
      ImageView foregroundImageThird, LinearLayout stepLayout,
      View stepOneDivider, View stepTwoDivider) {
    this.rootView = rootView;
    this.backImageFirst = backImageFirst;
    this.backImageSecond = backImageSecond;
    this.backImageThird = backImageThird;
    this.foregroundImageFirst = foregroundImageFirst;
    this.foregroundImageSecond = foregroundImageSecond;
    this.foregroundImageThird = foregroundImageThird;
    this.stepLayout = stepLayout;
    this.stepOneDivider = stepOneDivider;
    this.stepTwoDivider = stepTwoDivider;
  }

  /**
   * The passed view must be a LinearLayout, as the final cast requires. Example: a layout lacking
   * R.id.view_step2_divider gets through the first eight lookups and then throws with that
   * divider's resource name.
   */
  public static StepIndicatorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.imgBack1;
      ImageView backImageFirst = ViewBindings.findChildViewById(rootView, id);
      if (backImageFirst == null) {
        break missingId;
      }

      id = R.id.imgBack2;
      ImageView backImageSecond = ViewBindings.findChildViewById(rootView, id);
      if (backImageSecond == null) {
        break missingId;
      }

      id = R.id.imgBack3;
      ImageView backImageThird = ViewBindings.findChildViewById(rootView, id);
      if (backImageThird == null) {
        break missingId;
      }

      id = R.id.imgForeground1;
      ImageView foregroundImageFirst = ViewBindings.findChildViewById(rootView, id);
      if (foregroundImageFirst == null) {
        break missingId;
      }

      id = R.id.imgForeground2;
      ImageView foregroundImageSecond = ViewBindings.findChildViewById(rootView, id);
      if (foregroundImageSecond == null) {
        break missingId;
      }

      id = R.id.imgForeground3;
      ImageView foregroundImageThird = ViewBindings.findChildViewById(rootView, id);
      if (foregroundImageThird == null) {
        break missingId;
      }

      id = R.id.lyt_step;
      LinearLayout stepLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepLayout == null) {
        break missingId;
      }

      id = R.id.view_step1_divider;
      View stepOneDivider = ViewBindings.findChildViewById(rootView, id);
      if (stepOneDivider == null) {
        break missingId;
      }

      id = R.id.view_step2_divider;
      View stepTwoDivider = ViewBindings.findChildViewById(rootView, id);
      if (stepTwoDivider == null) {
        break missingId;
      }

      return new StepIndicatorBinding((LinearLayout) rootView, backImageFirst, backImageSecond,
          backImageThird, foregroundImageFirst, foregroundImageSecond, foregroundImageThird,
          stepLayout, stepOneDivider, stepTwoDivider);
    }
    // id holds the ID whose lookup returned null, and getResourceName turns it into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public ImageView getNfcIcon() {
    // Also returned by getStepThreeIcon and getThirdStepCircle, so a visibility or tint change
    // made through one name shows through all three.
    return backImageThird;
  }

  public View getNfcDivider() {
    // getDottedLine and getGradientLine return this same stepTwoDivider.
    return stepTwoDivider;
  }

  public ImageView getNfcLabel() {
    // getThirdStepIcon and getHiddenStepView also return foregroundImageThird, so hiding it
    // through getHiddenStepView also hides what getNfcLabel returns.
    return foregroundImageThird;
  }

  // The names the screen stylers use for these views.
  public LinearLayout getStepsRow() {
    // getStepsLayout returns the same stepLayout.
    return stepLayout;
  }

  public LinearLayout getStepsLayout() {
    return stepLayout;
  }

  public ImageView getStepOneIcon() {
    // getFirstStepCircle returns this same backImageFirst.
    return backImageFirst;
  }

  public ImageView getStepTwoIcon() {
    // getSecondStepCircle returns this same backImageSecond.
    return backImageSecond;
  }

  public ImageView getStepThreeIcon() {
    return backImageThird;
  }

  public ImageView getFirstStepCircle() {
    return backImageFirst;
  }

  public ImageView getSecondStepCircle() {
    return backImageSecond;
  }

  public ImageView getThirdStepCircle() {
    return backImageThird;
  }

  public ImageView getStepOneDoneIcon() {
    // getFirstStepIcon returns the same foregroundImageFirst.
    return foregroundImageFirst;
  }

  public ImageView getFirstStepIcon() {
    return foregroundImageFirst;
  }

  public ImageView getSecondStepIcon() {
    // The only getter for foregroundImageSecond.
    return foregroundImageSecond;
  }

  public ImageView getThirdStepIcon() {
    return foregroundImageThird;
  }

  public ImageView getHiddenStepView() {
    return foregroundImageThird;
  }

  public View getProgressLine() {
    // getCompletedLine returns the same stepOneDivider.
    return stepOneDivider;
  }

  public View getCompletedLine() {
    return stepOneDivider;
  }

  public View getDottedLine() {
    return stepTwoDivider;
  }

  public View getGradientLine() {
    return stepTwoDivider;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
