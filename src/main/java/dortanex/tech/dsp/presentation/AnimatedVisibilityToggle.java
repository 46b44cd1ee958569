/*
 * Flips a view between shown and hidden with animations loaded from resources on first use, while
 * the two listener classes update visible and animating when each animation starts and ends.
 * Because toggle() returns early while animating is true, a second call during an animation does
 * nothing.
 */
package dortanex.tech.dsp.presentation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import dortanex.tech.dsp.R;

public final class AnimatedVisibilityToggle {
  private final View view;
  private final Context context;
  /**
   * Set by the listeners when an animation ends, not by toggle() itself, so it flips only after
   * the animation finishes.
   */
  public boolean visible;
  public boolean animating = false;
  private Animation showAnimation;
  private Animation hideAnimation;

  public AnimatedVisibilityToggle(View view, Context context, boolean initialVisibility) {
    this.view = view;
    this.context = context;
    this.visible = initialVisibility;
  }

  private void hide() {
    if (hideAnimation == null) {
      hideAnimation = AnimationUtils.loadAnimation(context, R.anim.back);
      // Fill-after holds the view at the animation's final frame until the listener sets it
      // INVISIBLE.
      hideAnimation.setFillAfter(true);
      hideAnimation.setAnimationListener(new HideAnimationListener(this));
    }
    view.startAnimation(hideAnimation);
  }

  private void show() {
    if (showAnimation == null) {
      showAnimation = AnimationUtils.loadAnimation(context, R.anim.forward);
      showAnimation.setFillAfter(true);
      showAnimation.setAnimationListener(new ShowAnimationListener(this));
    }

    // Animations do not draw on a GONE view, so it becomes INVISIBLE first; ShowAnimationListener
    // then makes it VISIBLE when the animation starts.
    if (view.getVisibility() == View.GONE) {
      view.setVisibility(View.INVISIBLE);
    }
    view.startAnimation(showAnimation);
  }

  /**
   * Static accessor that gives the listeners the private view.
   */
  public static View getView(AnimatedVisibilityToggle toggle) {
    return toggle.view;
  }

  public void toggle() {
    if (animating) return;
    if (visible) {
      hide();
    } else {
      show();
    }
  }
}
