/*
 * Gets location by passing the context and callback to the WebView repository's setup; the method
 * returns nothing, so any result comes only through the callback.
 */
package dortanex.tech.dsp.domain.usecases;

import data.WebViewRepositoryImpl;

import android.content.Context;

import androidx.annotation.NonNull;

import ads.core.ResultCallback;

import repository.WebViewRepository;

public final class DeviceLocationProvider {

  public void fetchLocation(Context context, ResultCallback callback, @NonNull WebViewRepository adRepository) {
    ((WebViewRepositoryImpl) adRepository).setUpWebView(context, callback);
  }
}
