/*
 * Repeating timer that moves an interstitial pager forward one page on each repeat, running the
 * page change on the UI thread; the tick and finish callbacks do nothing.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.RepeatingTimer;

public final class InterstitialPagerTimer extends RepeatingTimer {
    final InterstitialAdActivity activity;

    public InterstitialPagerTimer(InterstitialAdActivity activity, long millisInFuture, long countDownInterval, boolean autoSkipEnabled) {
        super(millisInFuture, countDownInterval, autoSkipEnabled);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }

    /**
     * With three pages, item 1 moves to 2, and item 2 wraps to 0 with auto-skip turned off; with
     * no pages neither branch matches and nothing happens.
     */
    private void advancePage() {
        if (InterstitialAdActivity.getPager(activity).getCurrentItem() < InterstitialAdActivity.getPages(activity).size() - 1) {
            InterstitialAdActivity.getPager(activity).setCurrentItem(InterstitialAdActivity.getPager(activity).getCurrentItem() + 1, true);
            if (InterstitialAdActivity.isAutoSkipEnabled(activity)) {
                activity.notifyCurrentPage();
            }
        } else if (InterstitialAdActivity.getPager(activity).getCurrentItem() == InterstitialAdActivity.getPages(activity).size() - 1) {
            activity.setAutoSkipEnabled(false);
            InterstitialAdActivity.getPager(activity).setCurrentItem(0, true);
        }
    }

    @Override
    public void onRepeat() {
        // Posts the page change to the UI thread, since the pager is a view.
        activity.runOnUiThread(this::advancePage);
    }
}
