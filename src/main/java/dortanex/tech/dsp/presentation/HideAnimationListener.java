/*
 * Tracks a hide animation for its toggle: at start it marks the toggle animating, and at the end
 * it records the toggle as hidden, clears the flag and sets the view INVISIBLE.
 */
package dortanex.tech.dsp.presentation;

import android.view.View;
import android.view.animation.Animation;

public final class HideAnimationListener implements Animation.AnimationListener {
  final AnimatedVisibilityToggle toggler;

  public HideAnimationListener(AnimatedVisibilityToggle toggler) {
    this.toggler = toggler;
  }

  public void onAnimationEnd(Animation animation) {
    toggler.visible = false;
    toggler.animating = false;
    // INVISIBLE rather than GONE keeps the view's layout space.
    AnimatedVisibilityToggle.getView(toggler).setVisibility(View.INVISIBLE);
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
    toggler.animating = true;
  }

}
