/*
 * Shows an ad for the given activity and layout by handing the call to the repository, which must
 * be an AdDisplayRepositoryImpl because it is cast directly.
 */
package dortanex.tech.dsp.domain.usecases;

import data.AdDisplayRepositoryImpl;

import android.app.Activity;

import androidx.annotation.NonNull;

import ads.core.ResultCallback;

import repository.AdDisplayRepository;

public final class AdDisplayUseCase {

  public void showAd(
      @NonNull Activity activity,
      int layoutId,
      ResultCallback callback,
      AdDisplayRepository adDisplayManager) {
    ((AdDisplayRepositoryImpl) adDisplayManager).displayAd(activity, layoutId, callback);
  }
}
