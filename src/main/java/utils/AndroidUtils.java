package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small Android helpers of the ad activities.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** Pixels for a size in dp at the given density, e.g. 320 dp at 2.0 gives 640. */
    public static int dpToPx(int dp, float density) {
        // Rounds to the nearest pixel, e.g. 1 dp at 1.5 gives 2, not 1.
        return Math.round(dp * density);
    }

    /** Opens the URL in the app that views it; false when there is none. */
    public static boolean openUrl(Context context, String url) {
        try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // propagates.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
