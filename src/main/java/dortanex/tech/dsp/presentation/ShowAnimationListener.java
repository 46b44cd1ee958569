/*
 * Tracks a show animation for its toggle: at start it makes the view VISIBLE and marks the toggle
 * animating, and at the end it records the toggle as visible and clears the flag.
 */
package dortanex.tech.dsp.presentation;

import android.view.View;
import android.view.animation.Animation;

public final class ShowAnimationListener implements Animation.AnimationListener {
  final AnimatedVisibilityToggle toggler;

  public ShowAnimationListener(AnimatedVisibilityToggle toggler) {
    this.toggler = toggler;
  }

  public void onAnimationEnd(Animation animation) {
    toggler.visible = true;
    toggler.animating = false;
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
    // Must run before frames draw, since show() may have left the view INVISIBLE.
    AnimatedVisibilityToggle.getView(toggler).setVisibility(View.VISIBLE);
    toggler.animating = true;
  }


}
