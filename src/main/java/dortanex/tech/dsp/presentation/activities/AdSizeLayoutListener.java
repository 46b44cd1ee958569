/*
 * Sizes a target layout once, after its container has been laid out, to the ad's width and height
 * in pixels but no larger than the container's measured size.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import ads.core.AdResponse;

import utils.AndroidUtils;

public final class AdSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FullscreenAdActivity activity;
    final ConstraintLayout container;
    final AdResponse adInfo;
    final float density;
    final ConstraintLayout targetLayout;

    public AdSizeLayoutListener(FullscreenAdActivity activity, ConstraintLayout container,
                         AdResponse adInfo, float density, ConstraintLayout targetLayout) {
        this.activity = activity;
        this.container = container;
        this.adInfo = adInfo;
        this.density = density;
        this.targetLayout = targetLayout;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters first so the resize runs only once; setLayoutParams requests another layout
        // pass that would otherwise call this listener again.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int maxWidth = AndroidUtils.dpToPx(adInfo.getWidth(), density);
        int maxHeight = AndroidUtils.dpToPx(adInfo.getHeight(), density);
        // The ad size is capped by the container's measured size
        ViewGroup.LayoutParams layoutParams = targetLayout.getLayoutParams();
        // Each dimension is capped separately: a converted size of 640x960 px in a 720x800
        // container gives 640x800.
        layoutParams.width = Math.min(maxWidth, container.getMeasuredWidth());
        layoutParams.height = Math.min(maxHeight, container.getMeasuredHeight());
        targetLayout.setLayoutParams(layoutParams);
    }
}
