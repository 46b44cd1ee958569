package data;

import android.app.Activity;

import ads.core.ResultCallback;
import repository.AdDisplayRepository;

/**
 * Inflates the ad's layout on the UI thread and hands the view on.
 */
public class AdDisplayRepositoryImpl implements AdDisplayRepository {
    public void displayAd(Activity activity, int layoutRes, ResultCallback callback) {
        // Inflated with no parent, so the root's layout attributes get no params. The receiver
        // attaches the view.
        activity.runOnUiThread(() -> callback.onResult(activity.getLayoutInflater().inflate(layoutRes, null)));
    }
}
